/*
 * Holds details of one APK file: icon, label, package name, version name and code, size and path.
 * Plain getters and setters do no checking, and every field stays null or zero until it is set.
 */
package com.telnovel.palmplay.model;

import android.graphics.drawable.Drawable;

public class ApkDateInfo {

	/** APK Icon. */
	private Drawable appIcon = null;
	/** APK name. */
	private String appName = null;
	/** APK package name. */
	private String appPackage = null;
	/** APK Version */
	private String appVersion = null;
	/** APK VersionCode */
	private String appVersionCode = null;
	/** APK SIZE. */
	private long appSize = 0;
	/** APK PATH. */
	private String apkPath = null;

	public String getApkPath() {
		return apkPath;
	}

	public long getAppSzie() {
		return appSize;
	}

	public Drawable getAppicon() {
		return appIcon;
	}

	public String getAppname() {
		return appName;
	}

	public String getApppackage() {
		return appPackage;
	}

	public String getAppversion() {
		return appVersion;
	}

	public String getAppversionCode() {
		return appVersionCode;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public void setAppSzie(long appSize) {
		this.appSize = appSize;
	}

	public void setAppicon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public void setAppname(String appName) {
		this.appName = appName;
	}

	public void setApppackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public void setAppversion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * The version code is kept as a String, like the version name, so callers convert it
	 * themselves if they need a number.
	 */
	public void setAppversionCode(String versionCode) {
		this.appVersionCode = versionCode;
	}
}
