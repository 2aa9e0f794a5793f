/*
 * Stores setup-wizard state in one private SharedPreferences file through a lazily created
 * singleton. setContext must run before the first getInstance, because the constructor reads the
 * static context to open the file and its editor. Every typed setter writes through that one
 * shared editor and commits synchronously, and every getter reads straight from the preferences
 * with a fixed default. saveBundle and getBundle move String, int and boolean entries between a
 * Bundle and the same file.
 */
package com.garridex.setupwizard.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garridex.util.Utils;

import java.util.Map;
import java.util.Set;

public class Persistence {
	/**
	 * Opening the file here ties every later read and write to the context set before the first
	 * getInstance; a null context throws NullPointerException at this point.
	 */
	private Persistence() {
		_sharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		_editor = _sharedPreferences.edit();
	}
	
	/**
	 * Built on the first call and reused afterwards; the static preferences and editor are
	 * assigned only by that construction.
	 */
	public static Persistence getInstance() {
		if (_instance == null) {
			_instance = new Persistence();
		}
		return _instance;
	}
	
	public static void setContext(final Context cx) {
		context = cx;
	}
	
	/**
	 * Copies only String, Integer and Boolean values onto the shared editor; values of other types
	 * and null values are skipped. Nothing is committed here, so these entries reach the file with
	 * the next commit made by any setter, for example a following setCurrentScreen call.
	 */
	public void saveBundle(final Bundle bundle) {
		final Set<String> keys = bundle.keySet();
		for (String key : keys) {
			final Object o = bundle.get(key);
			if (o instanceof String) {
				_editor.putString(key, (String) o);
			} else if (o instanceof Integer) {
				_editor.putInt(key, (Integer) o);
			} else if (o instanceof Boolean) {
				_editor.putBoolean(key, (Boolean) o);
			}
		}
	}
	
	/**
	 * Rebuilds a Bundle from every stored String, int or boolean entry, including the keys the
	 * typed setters use; long, float and string-set entries are left out.
	 */
	public Bundle getBundle() {
		final Bundle b = new Bundle();
		final Map<String, ?> map = _sharedPreferences.getAll();
		final Set<String> keys = map.keySet();
		for (String key : keys) {
			final Object o = map.get(key);
			if (o instanceof String) {
				b.putString(key, (String) o);
			} else if (o instanceof Integer) {
				b.putInt(key, (Integer) o);
			} else if (o instanceof Boolean) {
				b.putBoolean(key, (Boolean) o);
			}
		}
		return b;
	}
	
	public void setPasswordUrl(final String url) {
		_editor.putString(PASSWORD_URL_KEY, url);
		_editor.commit();
	}
	
	public String getPasswordUrl() {
		return _sharedPreferences.getString(PASSWORD_URL_KEY, null);
	}
	
	public void setFirstTimeUxUrl(final String url) {
		_editor.putString(FIRST_TIME_UX_URL_KEY, url);
		_editor.commit();
	}
	
	public String getFirstTimeUxUrl() {
		return _sharedPreferences.getString(FIRST_TIME_UX_URL_KEY, null);
	}
	
	public void setCurrentScreen(final int value) {
		_editor.putInt(SCREEN_KEY, value);
		_editor.commit();
	}
	
	/**
	 * Returns 0 when no screen was ever saved or after removeScreen.
	 */
	public int getCurrentScreen() {
		return _sharedPreferences.getInt(SCREEN_KEY, 0);
	}
	
	public void removeScreen() {
		_editor.remove(SCREEN_KEY);
		_editor.commit();
	}
	
	public void setSigninEmail(final String email) {
		_editor.putString(EMAIL_KEY, email);
		_editor.commit();
	}
	
	public String getSigninEmail() {
		return _sharedPreferences.getString(EMAIL_KEY, null);
	}
	
	public void setDiscoveryUrl(final String url) {
		_editor.putString(DISCOVERY_URL_KEY, url);
		_editor.commit();
	}
	
	public String getDiscoveryUrl() {
		return _sharedPreferences.getString(DISCOVERY_URL_KEY, DEFAULT_DISCOVERY_URL);
	}
	
	public void setNewUser(final boolean isNewUser) {
		_editor.putBoolean(NEW_USER_KEY, isNewUser);
		_editor.commit();
	}
	
	public boolean isNewUser() {
		return _sharedPreferences.getBoolean(NEW_USER_KEY, false);
	}
	
	public void setAffiliateName(final String affiliateName) {
		_editor.putString(AFFILIATE_NAME_KEY, affiliateName);
		_editor.commit();
	}
	
	public String getAffiliateName() {
		return _sharedPreferences.getString(AFFILIATE_NAME_KEY, DEFAULT_AFFILIATE_NAME);
	}
	
	public void setHasDisplayedTZ(final boolean isSelected) {
		_editor.putBoolean(HAS_DISPLAYED_TZ_KEY, isSelected);
		_editor.commit();
	}
	
	public boolean hasDisplayedTZ() {
		return _sharedPreferences.getBoolean(HAS_DISPLAYED_TZ_KEY, false);
	}
	
	public void setHasDateTimeView(final boolean exist) {
		_editor.putBoolean(HAS_DATETIME_VIEW_KEY, exist);
		_editor.commit();
	}
	
	/**
	 * Defaults to true, unlike the other boolean flags here, which default to false.
	 */
	public boolean hasDateTimeView() {
		return _sharedPreferences.getBoolean(HAS_DATETIME_VIEW_KEY, true);
	}
	
	public void setTimeZoneId(final String tzId) {
		_editor.putString(TIMEZONE_ID_KEY, tzId);
		_editor.commit();
	}
	
	public String getTimeZoneId() {
		return _sharedPreferences.getString(TIMEZONE_ID_KEY, null);
	}
	
	/**
	 * Besides being saved locally, the country is passed on to Utils.setCountry with the context's
	 * content resolver, after the commit.
	 */
	public void setCountry(final String country) {
		_editor.putString(COUNTRY_KEY, country);
		_editor.commit();
		Utils.setCountry(context.getContentResolver(), country);
	}
	
	public String getCountry() {
		return _sharedPreferences.getString(COUNTRY_KEY, null);
	}
	
	public void setFingerprint(final String fingerprint) {
		_editor.putString(OS_FINGERPRINT_KEY, fingerprint);
		_editor.commit();
	}
	
	public String getFingerprint() {
		return _sharedPreferences.getString(OS_FINGERPRINT_KEY, null);
	}
	
	public static enum UpdateStatus {
		NOT_CHECKED,
		NONE,
		NOT_DOWNLOADED,
		APP_ONLY_UPDATE,
		SYSTEM_UPDATE
	}
	
	/**
	 * The status is stored as the enum constant's name, so with nothing saved this yields
	 * NOT_CHECKED; a stored string that names no constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	public UpdateStatus getUpdateStatus() {
		return UpdateStatus.valueOf(_sharedPreferences.getString(UPDATE_STATUS_KEY,
				UpdateStatus.NOT_CHECKED.toString()));
	}
	
	public void setUpdateStatus(final UpdateStatus updateStatus) {
		_editor.putString(UPDATE_STATUS_KEY, updateStatus.toString());
		_editor.commit();
	}
	
	private static Persistence _instance = null;
	
	private static Context context;
	
	/**
	 * These are static, so every setter shares this single editor, and entries staged by
	 * saveBundle go out with whichever commit comes next.
	 */
	private static SharedPreferences _sharedPreferences;
	private static SharedPreferences.Editor _editor;
	
	/**
	 * Name of the preferences file, which is opened in private mode.
	 */
	private static final String FILE = "KOBOOOB";
	
	private static final String SCREEN_KEY = "com.garridex.setupwizard.utils.currentscreen";
	private static final String PASSWORD_URL_KEY = "com.garridex.setupwizard.utils.passwordUrl";
	private static final String FIRST_TIME_UX_URL_KEY = "com.garridex.setupwizard.utils.firstTimeUxUrl";
	private static final String EMAIL_KEY = "com.garridex.setupwizard.utils.email";
	private static final String COUNTRY_KEY = "com.garridex.setupwizard.utils.country";
	private static final String OS_FINGERPRINT_KEY = "com.garridex.setupwizard.utils.fingerprint";
	private static final String NEW_USER_KEY = "com.garridex.setupwizard.utils.newUser";
	private static final String AFFILIATE_NAME_KEY = "com.garridex.setupwizard.utils.affiliateName";
	private static final String HAS_DISPLAYED_TZ_KEY = "com.garridex.setupwizard.utils.hasDisplayedTZ";
	private static final String HAS_DATETIME_VIEW_KEY = "com.garridex.setupwizard.utils.hasDateTimeView";
	private static final String TIMEZONE_ID_KEY = "com.garridex.setupwizard.utils.timezoneId";
	private static final String UPDATE_STATUS_KEY = "com.garridex.setupwizard.utils.updatestatus";
	private static final String DISCOVERY_URL_KEY = "com.garridex.persistence.discoveryurl";
	@SuppressWarnings("unused")
	private static final String UPDATE_NECESSARY_KEY = "com.garridex.setupwizard.utils.updateNecessary";
	
	private static final String DEFAULT_DISCOVERY_URL = "https://discovery.vendor.example/";
	private static final String DEFAULT_AFFILIATE_NAME = "Kobo";
	
}
