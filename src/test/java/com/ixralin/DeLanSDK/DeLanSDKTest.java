package com.ixralin.DeLanSDK;

import static org.junit.Assert.assertEquals;

import com.ixralin.BasicSDK.Cloud;
import com.ixralin.Device.SmartDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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
}
