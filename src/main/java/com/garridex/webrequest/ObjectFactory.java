/*
 * Maps an API version number to a factory that builds the matching Sender and response reader for
 * WebRequester. getInstance picks one of three nested subclasses. Each subclass overrides
 * createSender and only the reader methods its version serves, so every other create method falls
 * back to the base class and returns null. Callers must therefore select a version that serves a
 * reader before asking for it, which WebRequester does by calling setApiVersion at the start of
 * each request method.
 */
package com.garridex.webrequest;

import com.garridex.webrequest.responsereader.AffiliateReader;
import com.garridex.webrequest.responsereader.ConfigurationReader;
import com.garridex.webrequest.responsereader.DeviceConfigurationReader;
import com.garridex.webrequest.responsereader.DeviceUpgradeInfoReader;
import com.garridex.webrequest.sender.Sender;

/**
 * ObjectFactory to anchor specific implementation for specific version of
 * protocol and contract. Readers not supported by a version return null.
 */
abstract class ObjectFactory {

	/**
	 * Version this factory was built for, set once by the subclass constructor; WebRequester
	 * compares it to decide whether a new factory is needed.
	 */
	int mApiVer;

	/**
	 * Return ObjectFactory instance with respect to specified apiVersion.
	 * 
	 * @param apiVer
	 *            one of {@link WebRequester#MOBILE_API_VER_40},
	 *            {@link WebRequester#MOBILE_API_VER_50} or
	 *            {@link WebRequester#MOBILE_API_VER_NEW_UPGRADE_SERVICE}.
	 * @return the matching factory, or null for an unknown version.
	 */
	public static ObjectFactory getInstance(int apiVer) {
		// The version constants are read from WebRequester at call time; any value matching none
		// of the three, such as 0, yields null rather than a default factory.
		return apiVer == WebRequester.MOBILE_API_VER_40 ? new MobileApi40Factory()
				: apiVer == WebRequester.MOBILE_API_VER_50 ? new MobileApi50Factory()
						: apiVer == WebRequester.MOBILE_API_VER_NEW_UPGRADE_SERVICE ? new MobileNewUpgradeServiceFactory()
								: null;

	}

	/**
	 * Private, so only the nested subclasses below can extend this class, and each fixes its own
	 * version number.
	 */
	private ObjectFactory(int apiVer) {
		mApiVer = apiVer;
	}

	public int getApiVer() {
		return mApiVer;
	}

	/**
	 * Base readers return null; only MobileApi40Factory overrides this one and the affiliate
	 * reader.
	 */
	public ConfigurationReader createConfigurationReader() {
		return null;
	}

	public DeviceConfigurationReader createDeviceConfigurationReader() {
		return null;
	}

	public AffiliateReader createAffiliateReader() {
		return null;
	}

	public DeviceUpgradeInfoReader createDeviceUpgradeReader() {
		return null;
	}

	/**
	 * Used in every version, currently.
	 */
	public abstract Sender createSender();

	/** 4.0 API, XML based. */
	static class MobileApi40Factory extends ObjectFactory {

		public MobileApi40Factory() {
			super(WebRequester.MOBILE_API_VER_40);
		}

		@Override
		public Sender createSender() {
			// Builds a fresh sender on every call; WebRequester asks for one per request.
			return new Sender.HttpXmlSender();
		}

		@Override
		public ConfigurationReader createConfigurationReader() {
			return new ConfigurationReader.XmlConfigurationReader();
		}

		@Override
		public AffiliateReader createAffiliateReader() {
			return new AffiliateReader.XmlAffiliateReader();
		}

	}

	/**
	 * 5.0 API, JSON based device configuration.
	 */
	static class MobileApi50Factory extends ObjectFactory {

		public MobileApi50Factory() {
			super(WebRequester.MOBILE_API_VER_50);
		}

		@Override
		public Sender createSender() {
			return new Sender.HttpJsonSender();
		}

		@Override
		public DeviceConfigurationReader createDeviceConfigurationReader() {
			// The only factory whose device configuration reader is non-null.
			return new DeviceConfigurationReader.JsonConfigurationReader();
		}
	}

	static class MobileNewUpgradeServiceFactory extends ObjectFactory {

		public MobileNewUpgradeServiceFactory() {
			super(WebRequester.MOBILE_API_VER_NEW_UPGRADE_SERVICE);
		}

		@Override
		public Sender createSender() {
			return new Sender.HttpSender();
		}

		@Override
		public DeviceUpgradeInfoReader createDeviceUpgradeReader() {
			// The only factory whose upgrade reader is non-null, so upgrade checks depend on this
			// version being selected.
			return new DeviceUpgradeInfoReader.JsonDeviceUpgradeInfoReader();
		}
	}
}
