/*
 * Holds an affiliate's name and package URL, as parsed by the affiliate reader. WebRequester may
 * cache an instance and return it to every later caller, so a setter call changes what those
 * callers see.
 */
package com.garridex.webrequest.config;

public class Affiliate {
	/**
	 * Key names; they are public and not final, so they can be reassigned.
	 */
	public static String AFFILIATE_NAME = "AffiliateName";
	public static String PACKAGE_URL = "PackageURL";

	private String mAffiliateName;
	private String mPackageUrl;
	
	public String getAffiliateName(){
		return mAffiliateName;
	}
	public void setAffiliateName(String affiliateName) {
		this.mAffiliateName = affiliateName;
	}
	
	public String getPackageUrl() {
		return mPackageUrl;
	}
	public void setPackageUrl(String packageUrl) {
		this.mPackageUrl = packageUrl;
	}
	@Override
	public String toString() {
		return "Affiliate [mAffiliateName=" + mAffiliateName + ", mPackageUrl=" + mPackageUrl + "]";
	}
	
	
	
}
