/*
 * Runs submitted tasks one at a time on a single daemon thread, started when the singleton is
 * first created. Tasks wait in a priority queue ordered by priority, then by submission order.
 */
package com.ixralin.task;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 任务管理：一个后台线程按优先级（同级按提交顺序）逐个执行任务
 */
public class TaskManager {

	private static TaskManager instance;

	private long submitted = 0;
	private final PriorityBlockingQueue<Task> queue = new PriorityBlockingQueue<Task>(11, new Comparator<Task>() {
		@Override
		public int compare(Task a, Task b) {
			// Higher priority sorts first; equal priorities compare by order. Priorities 10 and 5
			// run 10 first, and two tasks at 10 run in submission order.
			if (a.priority != b.priority)
				return a.priority > b.priority ? -1 : 1;
			return Long.compare(a.order, b.order);
		}
	});

	private TaskManager() {
		Thread worker = new Thread("TaskManager") {
			@Override
			public void run() {
				while (true) {
					try {
						// take() blocks while the queue is empty. Catching Throwable keeps the
						// worker alive after a failing task.
						queue.take().doTask();
					} catch (Throwable e) {
						// 单个任务出错不影响后面的任务
						e.printStackTrace();
					}
				}
			}
		};
		// A daemon thread, so it does not keep the process alive.
		worker.setDaemon(true);
		worker.start();
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null)
			instance = new TaskManager();
		return instance;
	}

	public void submit(Task task) {
		synchronized (this) {
			// The counter is guarded by this, so each task gets a distinct order. put() on the
			// unbounded queue never blocks.
			task.order = submitted++;
		}
		queue.put(task);
	}
}
