/*
 * Appliance record under a smart device, adding its index, model and appliance version.
 */
package com.ixralin.Device;

/**
 * 家电（挂在智能设备下，devParent为设备串号）
 */
public class SmartAppliance extends BaseDeviceObject {

	private static final long serialVersionUID = 1L;

	public int idx;				// 在设备下的序号
	public String devModel = "";
	public String devApcVer = "";
}
