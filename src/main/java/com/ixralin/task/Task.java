/*
 * Base class for background work run by TaskManager. Higher priority runs first, and order, set at
 * submission, breaks ties.
 */
package com.ixralin.task;

/**
 * 交给TaskManager在后台线程执行的任务，优先级高的先执行
 */
public abstract class Task {

	public static final int TASK_PRIORITY_HEIGHT = 10;

	int priority;
	// 提交顺序，同优先级先提交先执行
	long order;

	public Task(int priority) {
		this.priority = priority;
	}

	protected abstract void doTask();
}
