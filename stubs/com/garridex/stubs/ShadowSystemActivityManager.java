/*
 * Stands in for the system's activity manager where the app reaches it through the hidden
 * ActivityManagerNative.getDefault() (utils/locale/LocaleUtils.updateLocale). Under Robolectric that
 * call answers a proxy whose every method gives null, so getConfiguration() gives null. This one
 * keeps the device's global configuration and, on updateConfiguration, applies the change as the
 * system would: the process's default locale, the system's and the app's resources, then (posted, as
 * the system schedules it) the relaunch of each running activity that does not handle the change.
 * Its other methods answer as Robolectric's proxy does.
 */
package com.garridex.stubs;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.ActivityThread;
import android.app.Application;
import android.app.IActivityManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.LocaleList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;

@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowSystemActivityManager {

	private static final IActivityManager others = ReflectionHelpers.createNullProxy(IActivityManager.class);
	private static Configuration global;

	@Implementation
	protected static IActivityManager getDefault() {
		return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
				new Class<?>[] { IActivityManager.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getConfiguration":
						return new Configuration(global());
					case "updateConfiguration":
						return update((Configuration) args[0]);
					default:
						return method.invoke(others, args);
					}
				});
	}

	private static Configuration global() {
		if (global == null) {
			global = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		}
		return global;
	}

	private static boolean update(Configuration values) {
		Configuration config = global();
		final int changes = config.updateFrom(values);
		if (changes == 0) {
			return true;
		}
		// What each process's ActivityThread does with the new global configuration.
		LocaleList.setDefault(config.getLocales());
		Resources.getSystem().updateConfiguration(config, null);
		Application app = RuntimeEnvironment.getApplication();
		app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());

		final Configuration relaunch = new Configuration(config);
		Map<?, ?> records = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mActivities");
		for (Object record : new ArrayList<Object>(records.values())) {
			final Activity activity = ReflectionHelpers.getField(record, "activity");
			final ActivityController<?> controller = ReflectionHelpers.getField(Shadow.extract(activity), "controller");
			if (controller != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!activity.isDestroyed()) {
							activity.getResources().updateConfiguration(relaunch, activity.getResources().getDisplayMetrics());
							if ((changes & ~handledChanges(activity)) != 0) {
								controller.recreate();
							} else {
								activity.onConfigurationChanged(relaunch);
							}
						}
					}
				});
			}
		}
		return true;
	}

	private static int handledChanges(Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).configChanges;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	@Resetter
	public static void reset() {
		global = null;
	}
}
