/*
 * Holds a device's affiliate, country, string option and extra maps, and a list of affiliate
 * Application entries. The add methods fill the collections one entry at a time. The getters
 * return the live collections rather than copies, so changes made through them are seen by every
 * holder of this object.
 */
package com.garridex.webrequest.config;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Device Configuration data.
 * 
 */
public class DeviceConfiguration {
	public static String AFFILIATE = "Affiliate";
	public static String COUNTRY = "Country";
	public static String CONFIGURATION_OPTIONS = "ConfigurationOptions";
	public static String EXTRAS = "Extras";
	public static String AFFILIATE_APPLICATIONS = "AffiliateApplications";

	// keys of ConfigurationOptions
	public static String CO_TAPESTRY_CONFIGURATION_URL = "TapestryConfigurationURL";
	/**
	 * Option values are strings, so a flag such as HasVolumeLimit is left for the caller to parse.
	 */
	public static String CO_HAS_VOLUME_LIMIT = "HasVolumeLimit";
	public static String CO_SHOW_POCKET_TAPESTRY = "ShowPocketTapestry";
	public static String CO_AUTO_DISABLE_TOUCH_PANEL = "TouchPanelAutoDisable";
	
	private String mAffiliate;
	private String mCountry;
	private HashMap<String, String> mConfigurationOptions = new HashMap<String, String>();
	private HashMap<String, String> mExtras = new HashMap<String, String>();
	/**
	 * A Vector, so single add and get calls are synchronized; the two HashMaps have no such
	 * locking.
	 */
	private List<Application> mAffiliateApps = new Vector<Application>();

	public String getAffiliate() {
		return mAffiliate;
	}

	public void setAffiliate(String affiliate) {
		this.mAffiliate = affiliate;
	}
	
	public String getCountry(){
		return mCountry;
	}
	public void setCountry(String country) {
		this.mCountry = country;
	}
	
	public HashMap<String, String> getConfigurationOptions() {
		return mConfigurationOptions;
	}
	
	public void addConfigurationOption(String key, String value) {
		// A repeated key replaces the earlier value; the same holds for addExtra.
		mConfigurationOptions.put(key, value);
	}
	
	public HashMap<String, String> getExtras() {
		return mExtras;
	}
	public void addExtra(String key, String value) {
		mExtras.put(key, value);
	}
	
	public List<Application> getAffiliateApps() {
		return mAffiliateApps;
	}
	
	public void addAffiliateApp(Application app) {
		// Duplicates are allowed; entries keep insertion order.
		mAffiliateApps.add(app);
	}
	@Override
	public String toString() {
		// Prints only the affiliate and country; options, extras and apps are left out.
		return "DeviceConfiguration [mAffiliate=" + mAffiliate + ", mCountry=" + mCountry + "]";
	}
	
	
	
}
