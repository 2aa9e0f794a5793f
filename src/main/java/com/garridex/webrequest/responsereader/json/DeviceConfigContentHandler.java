/*
 * Builds a DeviceConfiguration from a parsed JSON object. getResult requires a non-empty
 * affiliate, then copies the optional country, every configuration option (with the extras entry
 * expanded key by key through parseExtras) and each affiliate application into the config field.
 * Because config is created once per handler and only added to, one handler instance should parse
 * one response.
 */
package com.garridex.webrequest.responsereader.json;

import android.text.TextUtils;
import android.util.Log;

import com.garridex.webrequest.RequestException;
import com.garridex.webrequest.config.Application;
import com.garridex.webrequest.config.DeviceConfiguration;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceConfigContentHandler implements IJsonResponseHandler<DeviceConfiguration> {

    private static final String TAG = "DeviceConfigContentHandler";
	
    /**
     * Filled in place by getResult and parseExtras; a second getResult call on the same handler
     * adds to the options, extras and apps already there.
     */
    public DeviceConfiguration config = new DeviceConfiguration();
	
	@Override
	public DeviceConfiguration getResult(JSONObject jsonResult) throws RequestException {
		
		JSONObject configOptions = null;
		JSONArray affiliateApps = null;
		
		String affiliate = null;
		String country = null;
		
		// A missing affiliate is swallowed here and left null, so the check below rejects it.
		try {
			affiliate = jsonResult.getString(DeviceConfiguration.AFFILIATE);
		} catch (JSONException e) {
			
		}
		
		try {
			
			if(TextUtils.isEmpty(affiliate)) {
				// This RequestException is not a JSONException, so it passes the outer catch and
				// leaves the method directly.
				throw new RequestException("no affilate");
			}
			
			try {
				country = jsonResult.getString(DeviceConfiguration.COUNTRY);
			} catch (JSONException e) {
				
			}
			
			try {
				configOptions = jsonResult.getJSONObject(DeviceConfiguration.CONFIGURATION_OPTIONS);
			} catch (JSONException e) {
			}
			
			try {
				affiliateApps = jsonResult.getJSONArray(DeviceConfiguration.AFFILIATE_APPLICATIONS);
			} catch (JSONException e) {
				
			}
			
			
			config.setAffiliate(affiliate);
			config.setCountry(country);
			if (configOptions != null) {
				Iterator<String> keysIterator = configOptions.keys();
				while (keysIterator.hasNext()) {
					String optionKey = keysIterator.next();
					// The extras entry must itself be an object; if getJSONObject fails, the outer
					// catch turns the whole parse into a RequestException.
					if (DeviceConfiguration.EXTRAS.equals(optionKey)) {
						JSONObject option = configOptions.getJSONObject(optionKey);
						parseExtras(option);
					} else {
						// Every other option is stored as a string; a value getString cannot read
						// aborts the whole parse the same way.
						String option = configOptions.getString(optionKey);
						config.addConfigurationOption(optionKey, option);
					}
				}
			}
			if (affiliateApps != null) {
				for (int i = 0; i < affiliateApps.length(); i++) {
					// Each array element must be an object, but every field inside it is optional
					// and stays null when missing or unreadable.
					JSONObject affiliateApp = affiliateApps.getJSONObject(i);
					Application application = new Application();
					
					String appName = null;
					String downloadURL = null;
					String maximumRequiredVersion = null;
					String packageName = null;
					String version = null;
					// Boxed Long so a missing size stays null instead of becoming 0.
					Long sizeInBytes = null;
					
					try {
						appName = affiliateApp.getString(Application.APP_NAME);
					} catch (JSONException e) {
						
					}
					
					try {
						downloadURL = affiliateApp.getString(Application.DOWNLOAD_URL);
					} catch (JSONException e) {
						
					}
					
					try {
						maximumRequiredVersion = affiliateApp.getString(Application.MAXIMUM_REQUIRED_VERSION);
					} catch (JSONException e) {
						
					}
					
					try {
						packageName = affiliateApp.getString(Application.PACKAGE_NAME);
					} catch (JSONException e) {
						
					}
					
					try {
						version = affiliateApp.getString(Application.VERSION);
					} catch (JSONException e) {
						
					}
					
					try {
						sizeInBytes = affiliateApp.getLong(Application.SIZE_IN_BYTES);
					} catch (JSONException e) {
						
					}
					
					application.setAppName(appName);
					application.setDownloadURL(downloadURL);
					application.setMaximumRequiredVersion(maximumRequiredVersion);
					application.setPackageName(packageName);
					application.setVersion(version);
					application.setSizeInBytes(sizeInBytes);
					
					config.addAffiliateApp(application);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "Can't parse JSON response", e);
			throw new RequestException(e.getMessage());
		}
		return config;
	}

	private void parseExtras(JSONObject option) {
		// Unlike the options loop, a bad extra value is skipped on its own without failing the
		// response.
		if (option != null) {
			Iterator<String> keyIterator = option.keys();
			while (keyIterator.hasNext()) {
				String extraKey = keyIterator.next();
				try {
					String extraValue = option.getString(extraKey);
					config.addExtra(extraKey, extraValue);
				} catch (JSONException e) {
				}
			}
		}
		
	}
}
