/*
 * Skin configuration bean of strings with getters and setters: app language, brand, app ID and
 * key, navigation bar value, and a nested Common group of shared control skins. Common is created
 * with the Theme and has no setter, so callers fill it in through getCommon.
 */
package com.ixralin.std.entity;

/**
 * 皮肤配置（assets/CleanTheme.xml）
 */
public class Theme {
	private String applanguage;
	private String brand;
	private String appid;
	private String appkey;
	/**
	 * The activities here treat a value ending in png as an image name and any other value as a
	 * colour string.
	 */
	private String navigationbar;
	/**
	 * Created eagerly, so getCommon never returns null.
	 */
	private Common common = new Common();

	public String getApplanguage() {
		return applanguage;
	}

	public void setApplanguage(String applanguage) {
		this.applanguage = applanguage;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getNavigationbar() {
		return navigationbar;
	}

	public void setNavigationbar(String navigationbar) {
		this.navigationbar = navigationbar;
	}

	/**
	 * Returns the nested instance itself, so setters called on it change this Theme.
	 */
	public Common getCommon() {
		return common;
	}

	/**
	 * 公共控件皮肤（common节点）
	 */
	public static class Common {
		private String commonbutton;
		/**
		 * Button text colour, which the activities turn into a colour with StringUtils.transfer.
		 */
		private String commonbuttoncolor;
		private String commonauthcodebutton;
		/**
		 * Input frame background, which the activities apply through SkinUtil with
		 * default_login_input_background.
		 */
		private String commoninputframebg;
		private String commonpasswordeyesnormal;
		private String commonpasswordeyeschecked;
		private String commonchecked;
		private String commonnormal;

		public String getCommonbutton() {
			return commonbutton;
		}

		public void setCommonbutton(String commonbutton) {
			this.commonbutton = commonbutton;
		}

		public String getCommonbuttoncolor() {
			return commonbuttoncolor;
		}

		public void setCommonbuttoncolor(String commonbuttoncolor) {
			this.commonbuttoncolor = commonbuttoncolor;
		}

		public String getCommonauthcodebutton() {
			return commonauthcodebutton;
		}

		public void setCommonauthcodebutton(String commonauthcodebutton) {
			this.commonauthcodebutton = commonauthcodebutton;
		}

		public String getCommoninputframebg() {
			return commoninputframebg;
		}

		public void setCommoninputframebg(String commoninputframebg) {
			this.commoninputframebg = commoninputframebg;
		}

		public String getCommonpasswordeyesnormal() {
			return commonpasswordeyesnormal;
		}

		public void setCommonpasswordeyesnormal(String commonpasswordeyesnormal) {
			this.commonpasswordeyesnormal = commonpasswordeyesnormal;
		}

		public String getCommonpasswordeyeschecked() {
			return commonpasswordeyeschecked;
		}

		public void setCommonpasswordeyeschecked(String commonpasswordeyeschecked) {
			this.commonpasswordeyeschecked = commonpasswordeyeschecked;
		}

		public String getCommonchecked() {
			return commonchecked;
		}

		public void setCommonchecked(String commonchecked) {
			this.commonchecked = commonchecked;
		}

		public String getCommonnormal() {
			return commonnormal;
		}

		public void setCommonnormal(String commonnormal) {
			this.commonnormal = commonnormal;
		}
	}
}
