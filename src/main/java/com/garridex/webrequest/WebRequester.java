/*
 * Turns a request object into a parsed result. Each make...Request method first switches the held
 * ObjectFactory to the API version that serves that request. It then sends through that factory's
 * Sender and parses the HttpResponse with the factory's reader. Affiliate and configuration
 * results are also cached in static maps shared by every instance and guarded by one static lock;
 * device configuration and upgrade checks always go to the network.
 */
package com.garridex.webrequest;

import android.content.Context;

import com.garridex.webrequest.config.Affiliate;
import com.garridex.webrequest.config.Configuration;
import com.garridex.webrequest.config.DeviceConfiguration;
import com.garridex.webrequest.config.DeviceUpgradeInfo;
import com.garridex.webrequest.request.AffiliateRequest;
import com.garridex.webrequest.request.ConfigurationRequest;
import com.garridex.webrequest.request.DeviceConfigurationRequest;
import com.garridex.webrequest.request.DeviceUpgradeCheckRequest;
import com.garridex.webrequest.request.Request;

import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * Entry point for web requests. The ObjectFactory shifts between the specific
 * version implementation required by each request.
 */
public class WebRequester {

	public static int MOBILE_API_VER_40 = 1;
	public static int MOBILE_API_VER_50 = 2;
	public static int MOBILE_API_VER_NEW_UPGRADE_SERVICE = 3;
	/**
	 * Starts as the 4.0 factory and is replaced by setApiVersion; held per instance, not shared.
	 */
	private ObjectFactory mObjectFactory;

	/**
	 * Keyed by the request object, so cache hits depend on the request classes' equals and
	 * hashCode; entries stay until clearCache.
	 */
	private static HashMap<AffiliateRequest, Affiliate> sAffiliateCache = new HashMap<AffiliateRequest, Affiliate>();
	private static HashMap<ConfigurationRequest, Configuration> sConfigurationCache = new HashMap<ConfigurationRequest, Configuration>();
	private static Object sCacheLock = new Object();

	private WebRequester() {
		mObjectFactory = ObjectFactory.getInstance(MOBILE_API_VER_40);
	}

	public static WebRequester getInstance() {
		// Each call builds a new requester; only the caches and their lock are shared between
		// instances.
		return new WebRequester();
	}

	public void setApiVersion(int apiVer) {
		// Skips rebuilding when the version already matches; for example, two affiliate requests
		// in a row keep the same 4.0 factory.
		if (mObjectFactory.getApiVer() != apiVer) {
			mObjectFactory = ObjectFactory.getInstance(apiVer);
		}
	}

	public Affiliate makeAffiliateRequest(AffiliateRequest req) throws RequestException {
		// in memory caching ahead, apply cache lock first.
		synchronized (sCacheLock) {
			Affiliate cached = sAffiliateCache.get(req);
			if (cached != null) {
				return cached;
			}
		}
		// Must come before the read below, because only the 4.0 factory returns a non-null
		// affiliate reader.
		setApiVersion(MOBILE_API_VER_40);
		// The lock is not held during the network call, so two concurrent misses for one request
		// both send, and the later put replaces the earlier result.
		HttpResponse response = makeRequest(null, req);
		Affiliate result = mObjectFactory.createAffiliateReader().read(response);

		// A null result is not cached, so the next call with this request tries the server again.
		if (result != null) {
			synchronized (sCacheLock) {
				sAffiliateCache.put(req, result);
			}
		}
		return result;
	}

	public Configuration makeConfigurationRequest(ConfigurationRequest req) throws RequestException {
		// in memory caching ahead, apply cache lock first.
		synchronized (sCacheLock) {
			Configuration cached = sConfigurationCache.get(req);
			if (cached != null) {
				return cached;
			}
		}
		setApiVersion(MOBILE_API_VER_40);
		HttpResponse response = makeRequest(null, req);
		Configuration result = mObjectFactory.createConfigurationReader().read(response);

		if (result != null) {
			synchronized (sCacheLock) {
				sConfigurationCache.put(req, result);
			}
		}
		return result;
	}

	public DeviceConfiguration makeDeviceConfigurationRequest(DeviceConfigurationRequest req) throws RequestException {
		setApiVersion(MOBILE_API_VER_50);
		HttpResponse response = makeRequest(null, req);
		return mObjectFactory.createDeviceConfigurationReader().read(response);
	}

	public DeviceUpgradeInfo makeDeviceUpgradeCheckRequest(Context context, DeviceUpgradeCheckRequest req) throws RequestException {
		setApiVersion(MOBILE_API_VER_NEW_UPGRADE_SERVICE);
		// Only this request passes a Context to the sender; the others pass null.
		HttpResponse response = makeRequest(context, req);
		return mObjectFactory.createDeviceUpgradeReader().read(response);
	}

	public void clearCache() {
		synchronized (sCacheLock) {
			// Clears the entries for every instance at once, since the maps are static.
			sAffiliateCache.clear();
			sConfigurationCache.clear();
		}
	}

	private HttpResponse makeRequest(Context context, Request req) throws RequestException {
		return mObjectFactory.createSender().send(context, req);
	}
}
