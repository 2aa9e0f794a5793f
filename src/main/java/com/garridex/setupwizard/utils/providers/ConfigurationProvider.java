/*
 * Builds the sign-in URL that the setup wizard loads, and holds the identity values the sign-in
 * flow sends on. One shared instance is created on first use. Every getInstance call refreshes the
 * affiliate, platform and locale fields, so buildURL and getAffiliateName use the values current
 * at that call. getSaltedDeviceId is used both in the URL and in the login broadcast. The email is
 * only stored here, and it stays null until the sign-in handler sets it.
 */
package com.garridex.setupwizard.utils.providers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garridex.Salt;
import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.util.Utils;
import com.garridex.webrequest.config.Configuration;

import java.util.Locale;

public class ConfigurationProvider {
	
	private static final String DEFAULT_VERSION = "4.3";
	private static final String READING_APP_PACKAGE_NAME = "com.kobobooks.android";
	
	private String platformWebstoreVersion;
	private String platformVersion;
	private String platformID;
	private String affiliateName;
	private String locale;
	private String email;
	
	private static ConfigurationProvider instance;
	private Configuration configuration;
	
	private ConfigurationProvider() {
		configuration = new Configuration();
	}
	
	/**
	 * Appends the salt to the device id and hashes the result. An empty hash is treated as fatal,
	 * so callers either get a non-empty id or an unchecked exception.
	 */
	public String getSaltedDeviceId() {
		String ssid = Utils.getDeviceId() + Salt.getSalt();
		String secureDeviceId = Utils.getHashedKey(ssid);
		if(TextUtils.isEmpty(secureDeviceId)) {
			throw new RuntimeException("Can not create secure device id");
		}
		return secureDeviceId;
	}
	
	/**
	 * Refills the fields on every call, not only when the instance is created.
	 */
	public static ConfigurationProvider getInstance() {
		if(instance == null) {
			instance = new ConfigurationProvider();
		}
		
		instance.fillInValues();
		return instance;
	}
	
	public void fillInValues() {
		affiliateName = Persistence.getInstance().getAffiliateName();
		platformWebstoreVersion = "1.5";
		platformVersion =  ""+Build.DISPLAY;
		platformID = Utils.getAppPlatformID();
		// Changes the Java locale form to a hyphenated tag, for example en_US becomes en-US, for
		// the wslang parameter.
		locale = Locale.getDefault().toString().replace("_", "-");
	}
	
	public Configuration getConfiguration() {
		return configuration;
	} 
	
	public String getAffiliateName() {
		return affiliateName;
	}
	
	/**
	 * Returns null when no first-time UX URL is stored. Otherwise it keeps everything up to the
	 * first "ftux" in that URL and replaces the rest with "ftux" plus a fresh query built from the
	 * current field values.
	 */
	public String buildURL(Context ctx)  {
		
		String version = DEFAULT_VERSION;
        try {
			version = ctx.getPackageManager().getPackageInfo(READING_APP_PACKAGE_NAME, 0).versionName;
			// The installed version is looked up but the default is always reported
			version = DEFAULT_VERSION;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		StringBuffer sb = new StringBuffer(); 
		
		String ftux = Persistence.getInstance().getFirstTimeUxUrl();
		String result = null;
		
		if(!TextUtils.isEmpty(ftux)) {
		
			// The text before the first "ftux" is kept as the base, so any query or path after it
			// in the stored URL is dropped.
			int ftuxIndex = ftux.indexOf("ftux");
				
			sb.append(ftux.substring(0, ftuxIndex)).append("ftux")
			.append("?wsa=").append(Uri.encode(affiliateName))
			.append("&wscfv=").append(platformWebstoreVersion)
			.append("&pwsav=").append(version)
			.append("&pwsdm=").append(Uri.encode(Utils.getDeviceModel()))
			.append("&pwspid=").append(platformID)
			.append("&pwsdid=").append(getSaltedDeviceId())
			.append("&pwspov=").append(Uri.encode(platformVersion))
			.append("&wslang=").append(locale);
			
			result = sb.toString();
		}
		
        return result;
	}
	
    /**
     * Returns the same value as buildURL, so it is null in the same cases.
     */
    public String getSigninURL(Context ctx) {
        return buildURL(ctx);
    }
    
    public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
