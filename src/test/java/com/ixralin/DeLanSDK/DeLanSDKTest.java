/*
 * Checks that DeLanSDK calls always finish through their ResponseMethod, whether the native
 * callback replies at once or AsyncReply delays it. AsyncReply lets callbacks through unchanged
 * until async is set. After that it drops error callbacks and hands each success callback to a new
 * thread. That thread holds the worker thread's monitor and delivers only once the worker is
 * blocked on it. The tests reuse NewDeLanSDKTest.Answer to wait up to five seconds for each
 * result.
 */
package com.ixralin.DeLanSDK;

import static org.junit.Assert.assertEquals;

import com.ixralin.BasicSDK.Cloud;
import com.ixralin.Device.SmartDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DeLanSDKTest {

	@Test
	public void callsEndInResponseMethod() throws InterruptedException {
		Cloud.reset();
		DeLanSDK sdk = new DeLanSDK(RuntimeEnvironment.getApplication());
		NewDeLanSDKTest.Answer<Object> connect = NewDeLanSDKTest.answer();
		assertEquals(0, sdk.connect("http://app.appliance-cloud.example:8188", "appId", "appKey", connect));
		assertEquals(0, connect.await().code);

		// 读取回复的调用：回复经receive_callback唤醒工作线程
		DeLanSDK other = new DeLanSDK(RuntimeEnvironment.getApplication());
		NewDeLanSDKTest.Answer<List<SmartDevice>> list = NewDeLanSDKTest.answer();
		other.obtainDeviceList(list);
		assertEquals(-100, list.await().code);
	}

	// 原生库异步回复：出错的调用没有回复，成功的回复在原生调用返回后由另一线程送到
	public static class AsyncReply extends DeLanSDK {
		volatile boolean async;
		volatile Thread worker;

		public AsyncReply() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public int receive_callback(final int errCode, final int cmd, final byte[] data, final long userData) {
			// Records the thread the native layer calls back on so the test can join it before the
			// next step.
			worker = Thread.currentThread();
			if (!async) return super.receive_callback(errCode, cmd, data, userData);
			if (errCode != 0) return 0;
			final Thread w = worker;
			// receive_callback returns only after the delivering thread owns the worker's monitor,
			// so the worker cannot enter it first.
			final CountDownLatch held = new CountDownLatch(1);
			new Thread() {
				public void run() {
					// 持有工作线程的锁，等它停在waitResult的锁前再送回复
					synchronized (w) {
						held.countDown();
						while (w.getState() != Thread.State.BLOCKED && w.isAlive()) Thread.yield();
						AsyncReply.super.receive_callback(errCode, cmd, data, userData);
					}
				}
			}.start();
			try {
				held.await();
			} catch (InterruptedException e) {
			}
			return 0;
		}
	}

	@Test
	public void asyncRepliesEndInResponseMethod() throws InterruptedException {
		Cloud.reset();
		AsyncReply sdk = new AsyncReply();
		NewDeLanSDKTest.Answer<Object> connect = NewDeLanSDKTest.answer();
		sdk.connect("http://app.appliance-cloud.example:8188", "appId", "appKey", connect);
		assertEquals(0, connect.await().code);
		// Joins the thread from connect so async is switched on only after that callback has
		// finished; otherwise it could run in async mode.
		sdk.worker.join();
		sdk.async = true;

		// 回复在原生调用返回之后、工作线程进锁之前送到，不能丢
		NewDeLanSDKTest.Answer<ResponseObject> common = NewDeLanSDKTest.answer();
		sdk.commonSendUnLogin("/service/pub", "ping", "", new HashMap<String, Object>(), common);
		assertEquals(0, common.await().code);
		sdk.worker.join();

		// 未登录发送失败，没有回复也没有数据：不等待，报告失败
		NewDeLanSDKTest.Answer<ResponseObject> send = NewDeLanSDKTest.answer();
		sdk.send(1, "on".getBytes(), "devSN=SN1", send);
		assertEquals(-100, send.await().code);
	}
}
