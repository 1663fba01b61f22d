/*
 * Smart device record that adds an IP address, the list of appliances under it and a map of every
 * attribute from a LAN scan.
 */
package com.ixralin.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 智能设备（WiFi模块），下挂家电
 */
public class SmartDevice extends BaseDeviceObject {

	private static final long serialVersionUID = 1L;

	public String devIPAddress = "";
	public List<SmartAppliance> subDeviceList = new ArrayList<SmartAppliance>();
	// 局域网扫描返回的全部属性
	public HashMap<String, Object> devOthersParams = new HashMap<String, Object>();
}
