/*
 * Callback through which a LAN scan hands over a found SmartDevice.
 */
package com.ixralin.DeLanSDK;

import com.ixralin.Device.SmartDevice;

/**
 * 局域网扫描到设备的回调
 */
public interface ResponseDevice {
	public void onScanning(SmartDevice device);
}
