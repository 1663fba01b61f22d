/*
 * Serializable base record shared by smart devices and their appliances, holding identity, type,
 * version, ownership and online fields. stringToObject reads only devParent and devSerial from
 * JSON text, and a missing key keeps the current value.
 */
package com.ixralin.Device;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 设备基类（智能设备与其下的家电共用）
 */
public class BaseDeviceObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public String devParent = "";		// 所属设备串号（家电用）
	public String devSerial = "";		// 串号
	public String devName = "";
	public int devType;
	public int devSubType;
	public String devVersion = "";
	public String proVersion = "";		// 协议版本
	public String sftVersion = "";		// 软件版本
	public String hdwVersion = "";		// 硬件版本
	public int devBelong;
	public int onLine;
	public String devBrand = "";

	/**
	 * 由字符串还原对象，格式为JSON：{"devParent":"...","devSerial":"..."}
	 */
	public void stringToObject(String text) {
		try {
			JSONObject json = new JSONObject(text);
			devParent = json.optString("devParent", devParent);
			devSerial = json.optString("devSerial", devSerial);
		} catch (JSONException e) {
			// Malformed JSON is printed and ignored, which leaves every field unchanged.
			e.printStackTrace();
		}
	}
}
