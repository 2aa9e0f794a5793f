/*
 * Holds the result returned by WebRequester's device upgrade check: a release note URL, an upgrade
 * URL and an integer upgrade type, with one getter and setter each.
 */
package com.garridex.webrequest.config;

public class DeviceUpgradeInfo {
    public static String RELEASE_NOTE_URL = "ReleaseNoteURL";
    public static String UPGRADE_TYPE = "UpgradeType";
    public static String UPGRADE_URL = "UpgradeURL";

    private String mReleaseNoteUrl;
    /**
     * Primitive int, so it reads 0 until setUpgradeType is called, and a stored 0 looks the same.
     */
    private int mUpgradeType;
    private String mUpgradeUrl;

    public String getReleaseNoteUrl() {
	return mReleaseNoteUrl;
    }

    public void setReleaseNoteUrl(String releaseNoteUrl) {
	this.mReleaseNoteUrl = releaseNoteUrl;
    }

    public int getUpgradeType() {
	return mUpgradeType;
    }

    public void setUpgradeType(int upgradeType) {
	this.mUpgradeType = upgradeType;
    }

    public String getUpgradeUrl() {
	return mUpgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
	this.mUpgradeUrl = upgradeUrl;
    }

}
