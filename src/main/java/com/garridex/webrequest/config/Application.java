/*
 * Plain holder for one application's name, package, version strings, download URL and size.
 * DeviceConfiguration keeps a list of these as its affiliate applications. The static strings are
 * key names for the fields; this class itself never reads them.
 */
package com.garridex.webrequest.config;

public class Application {
	public static String APP_NAME = "AppName";
	public static String PACKAGE_NAME = "PackageName";
	public static String VERSION = "Version";
	public static String MAXIMUM_REQUIRED_VERSION = "MaximumRequiredVersion";
	public static String DOWNLOAD_URL = "DownloadURL";
	public static String SIZE_IN_BYTES = "SizeInBytes";

	private String mAppName;
	private String mPackageName;
	/**
	 * Versions are kept as strings; nothing here compares them.
	 */
	private String mVersion;
	private String mMaximumRequiredVersion;
	private String mDownloadURL;
	/**
	 * Boxed, so it stays null until set; unboxing it into a long before a value is set throws
	 * NullPointerException.
	 */
	private Long mSizeInBytes;
	
	public String getAppName() {
		return mAppName;
	}
	public void setAppName(String appName) {
		this.mAppName = appName;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
	
	public String getVersion() {
		return mVersion;
	}
	public void setVersion(String version) {
		this.mVersion = version;
	}
	
	public String getMaximumRequiredVersion() {
		return mMaximumRequiredVersion;
	}
	public void setMaximumRequiredVersion(String maximumRequiredVersion) {
		this.mMaximumRequiredVersion = maximumRequiredVersion;
	}
	
	public String getDownloadURL() {
		return mDownloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.mDownloadURL = downloadURL;
	}
	
	public Long getSizeInBytes() {
		return mSizeInBytes;
	}
	public void setSizeInBytes(Long sizeInBytes) {
		this.mSizeInBytes = sizeInBytes;
	}
	
	@Override
	public String toString() {
		// Includes every field; an unset one prints as "null".
		return "Application [mAppName=" + mAppName + ", mPackageName=" + mPackageName + ", mVersion=" + mVersion + ", mMaximumRequiredVersion="
				+ mMaximumRequiredVersion + ", mDownloadURL=" + mDownloadURL + ", mSizeInBytes=" + mSizeInBytes + "]";
	}
	
	
	
}
