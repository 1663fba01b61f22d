/*
 * Bean for one sharing entry: the user it is shared with, the share type and the share ID, all
 * strings that start as null.
 */
package com.ixralin.std.entity;

/**
 * 设备共享的用户
 */
public class UserShare {
	/** 被共享的用户名 **/
	private String destUser;
	/** 共享类型 **/
	private String shareType;
	/** 共享ID **/
	private String sid;

	public String getDestUser() {
		return destUser;
	}

	public void setDestUser(String destUser) {
		this.destUser = destUser;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
