/*
 * Constructor-filled holder of one cloud reply's command, return code and raw data bytes; the
 * fields stay public.
 */
package com.ixralin.DeLanSDK;

/**
 * 云端返回的数据包
 */
public class ResponseObject {
	public int retCmd;
	public int retCode;
	public byte[] retData;

	public ResponseObject(int retCmd, int retCode, byte[] retData) {
		this.retCmd = retCmd;
		this.retCode = retCode;
		this.retData = retData;
	}
}
