/*
 * Stores configuration values in a private Android Bundle, with a typed getter and setter per key.
 * Each accessor reads or writes the Bundle entry named by the matching constant, so a value is
 * present only if it was stored under that exact key. Missing values come back as the Bundle
 * defaults: null for strings, 0 for ints and longs, false for booleans. putAll merges a whole
 * Bundle in, and getBundle hands out a copy so callers do not reach the internal one.
 */
package com.garridex.webrequest.config;

import android.os.Bundle;

/**
 * Configuration data, held in an Android Bundle.
 */
public class Configuration {
	/**
	 * These strings are the Bundle keys; changing one means entries stored under the old name are
	 * no longer found.
	 */
	public final static String CONFIGURATION_TIMESTAMP = "ConfigurationTimestamp";
	public static final String CONTACT_US_URL = "ContactUsURL";
	public static final String EULA_URL = "EulaURL";
	public static final String IMAGE_HANDLER_URL = "ImageHandlerURL";
	public static final String PASSWORD_RETRIEVAL_URL = "PasswordRetrievalURL";
	public static final String PURCHASE_URL = "PurchaseURL";
	public static final String REGISTRATION_URL = "RegistrationPageURL";
	public static final String REQUEST_URL = "RequestURL";
	public static final String UPDATE_IMAGE_URL = "UpdateImageURL";
	public static final String UPDATE_URL = "UpdateURL";
	public static final String VERSION = "Version";
	public static final String WEBSTORE_URL = "WebstoreURL";
	public static final String DOWNLOAD_SIZE_IN_BYTES = "DownloadSizeInBytes";
	public static final String PARTNER_PROXY_HANDLER_URL = "PartnerProxyHandlerURL";
	public static final String APPLICATION_UPGRADE_NAME = "ApplicationUpgradeName";
	public static final String APPLICATION_UPGRADE_VERSION = "ApplicationUpgradeVersion";
	public static final String SOCIAL_URL="SocialURL";
	public static final String WEBSITE_URL="WebsiteURL";
	public static final String APPLICATION_SUPPORT_STATUS="ApplicationSupportStatus";
	public static final String FIRST_TIME_UX_URL="FirstTimeUXURL";
	public static final String CURRENCY="Currency";
	public static final String DEVICE_ATTRIBUTES="DeviceAttributes";
	public static final String WEBSTORE_PROXY_URL="WebstoreProxyURL";
	public static final String SOCIAL_DISCOVERY_URL="SocialDiscoveryURL";
	public static final String SOCIAL_AUTHORIZATION_URL="SocialAuthorizationURL";
	public static final String THANK_YOU_URL="ThankYouURL";
	public static final String HASBILLINGINFO = "HasBillingInfo";
	

	/**
	 * SPACE_PERCENTAGE and STATIC_SPACE_PERCENTAGE below hold the same string, so both name one
	 * entry.
	 */
	public static final String DISPLAY_TITLE = "DisplayTitle";
	public static final String KEY = "Key";
	public static final String VALUE = "Value";
	public static final String MAX_SIZE = "MaxSize";
	public static final String NAME = "Name";
	public static final String IMAGE_ID = "ImageID";
	public static final String NUM_TO_DOWNLOAD = "NumToDownload";
	public static final String UPDATE_FREQUENCY_MIN = "UpdateFrequencyMin";
	public static final String PARAMETER = "Parameter";
	public static final String CONFIGURATION_SET = "ConfigurationSet";
	public static final String TAB = "Tab";
	public static final String SPACE_PERCENTAGE = "StaticSpacePercentage";
	public static final String IS_DEFAULT = "IsDefault";
	public static final String IS_CONTENT_PUSHED_BY_USED= "IsContentPushedByUser";
	public static final String TOTAL_RESULTS= "TotalResults";
	public static final String STATIC_SPACE_PERCENTAGE="StaticSpacePercentage";
	public static final String WIPE_ALL_DATA="WipeAllData";
	
	/**
	 * Never null, because both constructors create it before any access.
	 */
	private Bundle bundle;

	public Configuration() {
		bundle = new Bundle();
	}

	/**
	 * Copies the entries of the given Bundle into a new one, so adding or removing keys on the
	 * argument later does not affect this object.
	 */
	public Configuration(Bundle bundle) {
		this();
		this.bundle.putAll(bundle);
	}

	public int getApplicationSupportStatus() {
		// Returns 0 when the key is absent; Bundle also returns the default when the entry holds
		// another type.
		return this.bundle.getInt(APPLICATION_SUPPORT_STATUS);
	}

	public String getContactUsUrl() {
		return this.bundle.getString(CONTACT_US_URL);
	}

	public String getCurrency(){
		return this.bundle.getString(CURRENCY);
	}
	
	public String getDeviceAttributes(){
		return this.bundle.getString(DEVICE_ATTRIBUTES);
	}
	
	public String getEulaUrl() {
		return this.bundle.getString(EULA_URL);
	}

	public String getFirstTimeUXUrl() {
		return this.bundle.getString(FIRST_TIME_UX_URL);
	}

	public String getImageHandlerUrl() {
		return this.bundle.getString(IMAGE_HANDLER_URL);
	}

	public String getPartnerProxyHandlerUrl() {
		return this.bundle.getString(PARTNER_PROXY_HANDLER_URL);
	}

	/**
	 * Reads the same key that setPasswordRetrivalUrl writes.
	 */
	public String getPasswordUrl() {
		return this.bundle.getString(PASSWORD_RETRIEVAL_URL);
	}

	public String getPurchaseUrl() {
		return this.bundle.getString(PURCHASE_URL);
	}

	public String getRegistrationUrl() {
		return this.bundle.getString(REGISTRATION_URL);
	}

	public String getApplicationUpgradeName() {
		return this.bundle.getString(APPLICATION_UPGRADE_NAME);
	}

	public String getApplicationUpgradeVersion() {
		return this.bundle.getString(APPLICATION_UPGRADE_VERSION);
	}
	
	public String getRequestUrl() {
		return this.bundle.getString(REQUEST_URL);
	}

	public String getSocialAuthorizationUrl() {
		return this.bundle.getString(SOCIAL_AUTHORIZATION_URL);
	}

	public String getSocialDiscoveryUrl() {
		return this.bundle.getString(SOCIAL_DISCOVERY_URL);
	}
	
	public String getSocialUrl() {
		return this.bundle.getString(SOCIAL_URL);
	}
	
	public String getThankYouUrl() {
		return this.bundle.getString(THANK_YOU_URL);
	}
	public String getUpdateImageURL() {
		return this.bundle.getString(UPDATE_IMAGE_URL);
	}

	public String getUpdateUrl() {
		return this.bundle.getString(UPDATE_URL);
	}

	public String getVersion() {
		return this.bundle.getString(VERSION);
	}

	public String getWebsiteUrl() {
		return this.bundle.getString(WEBSITE_URL);
	}

	public String getWebstoreProxyUrl() {
		return this.bundle.getString(WEBSTORE_PROXY_URL);
	}
	
	public String getWebStoreUrl() {
		return this.bundle.getString(WEBSTORE_URL);
	}

	public boolean isBillingInfoAvailable(){
		// Returns false when never set, so an absent flag reads as no billing info.
		return this.bundle.getBoolean(HASBILLINGINFO);
	}
	
	/**
	 * Keys already present are overwritten by the argument's values; keys missing from the
	 * argument are kept.
	 */
	public  void putAll(Bundle bundle){
		this.bundle.putAll(bundle);
	}
	
	public  Bundle getBundle() {
		// Bundle.clone makes a shallow copy: adding or removing keys on the result leaves this
		// object alone, but mutable values stored inside are shared.
		return (Bundle) this.bundle.clone();
	}

	public Long getDownloadSizeInBytes() {
		// getLong gives 0 for a missing key, so the boxed result is never null, and 0 cannot be
		// told apart from an unset size.
		return this.bundle.getLong(DOWNLOAD_SIZE_IN_BYTES);
	}
	

	/**
	 * Setters change this object in place; a Configuration taken from WebRequester's cache is the
	 * same instance later callers receive.
	 */
	public void setApplicationSupportStatus(int applicationSupportStatus) {
		// Stored as an int, so it must be read back with getApplicationSupportStatus; reading this
		// key as a string yields null.
		this.bundle.putInt(APPLICATION_SUPPORT_STATUS, applicationSupportStatus);
	}

	public void setApplicationUpgradeName(String applicationUpgradeName) {
		this.bundle.putString(APPLICATION_UPGRADE_NAME, applicationUpgradeName);
	}

	public void setApplicationUpgradeVersion(String applicationUpgradeVersion) {
		this.bundle.putString(APPLICATION_UPGRADE_VERSION, applicationUpgradeVersion);
	}
	
	public void setBillingInfoAvailable(boolean billingInfoAvailable){
		this.bundle.putBoolean(HASBILLINGINFO, billingInfoAvailable);
	}
	public void setContactUsUrl(String value) {
		// A null value is stored as an entry holding null, so getContactUsUrl then returns null,
		// the same as if it had never been set.
		this.bundle.putString(CONTACT_US_URL, value);
	}
	
	public void setCurrency(String currency){
		this.bundle.putString(CURRENCY, currency);
	}
	
	public void setDeviceAttributes(String deviceAttributes){
		this.bundle.putString(DEVICE_ATTRIBUTES, deviceAttributes);
	}
	
	public void setEulaUrl(String eulaUrl) {
		this.bundle.putString(EULA_URL, eulaUrl);
	}

	public void setFirstTimeUXUrl(String url) {
		this.bundle.putString(FIRST_TIME_UX_URL, url);
	}
	public void setImageHandlerUrl(String url) {
		this.bundle.putString(IMAGE_HANDLER_URL, url);
	}
	
	public void setPartnerProxyHandlerUrl(String partnerProxyHandlerUrl) {
		this.bundle.putString(PARTNER_PROXY_HANDLER_URL, partnerProxyHandlerUrl);
	}

	/**
	 * Writes PASSWORD_RETRIEVAL_URL, the key getPasswordUrl reads.
	 */
	public void setPasswordRetrivalUrl(String url) {
		this.bundle.putString(PASSWORD_RETRIEVAL_URL,url);
	}
	
	public void setPurchaseUrl(String url) {
		this.bundle.putString(PURCHASE_URL,url);
	}

	public void setRegistrationUrl(String url) {
		this.bundle.putString(REGISTRATION_URL,url);
	}
	
	public void setRequestUrl(String requestUrl) {
		this.bundle.putString(REQUEST_URL,requestUrl);
	}


		
	public void setSocialAuthorizationUrl(String url) {
		this.bundle.putString(SOCIAL_AUTHORIZATION_URL,url);
	}

	public void setSocialDiscoveryUrl(String url) {
		this.bundle.putString(SOCIAL_DISCOVERY_URL,url);
	}
	
	public void setSocialUrl(String url) {
		this.bundle.putString(SOCIAL_URL,url);
	}

	public void setThankYouUrl(String thankYouUrl) {
		this.bundle.putString(THANK_YOU_URL, thankYouUrl);
	}
	public void setUpdateImageURL(String updateImageURL) {
		this.bundle.putString(UPDATE_IMAGE_URL, updateImageURL);
	}

	public void setUpdateUrl(String updateUrl) {
		this.bundle.putString(UPDATE_URL, updateUrl);
	}

	public void setVersion(String value) {
		this.bundle.putString(VERSION, value);
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.bundle.putString(WEBSITE_URL, websiteUrl);
	}
	
	public void setWebstoreProxyUrl(String url) {
		this.bundle.putString(WEBSTORE_PROXY_URL, url);
	}
	
	public void setWebStoreUrl(String webStoreUrl) {
		this.bundle.putString(WEBSTORE_URL, webStoreUrl);
	}


	public void setDownloadSizeInBytes(long downloadSizeInBytes) {
		// Takes a primitive, so unlike the getter's Long the stored value is never null.
		this.bundle.putLong(DOWNLOAD_SIZE_IN_BYTES, downloadSizeInBytes);
	}
	

	@Override
	public String toString() {
		// Delegates to the Bundle's own toString, prefixed with a label.
		return "Configuration :" + this.bundle.toString();
	}

}
