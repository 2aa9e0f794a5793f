/*
 * Records the Context for Persistence when the app starts, then checks whether the package runs
 * under the system shared user id and keeps that answer in a static flag read by isSystemUser.
 */
package com.garridex.setupwizard;

import android.app.Application;
import android.content.pm.PackageManager;

import com.garridex.setupwizard.utils.data.Persistence;

public class KoboApp extends Application {

    /**
     * Starts as true and keeps that value when the package lookup below fails, since the catch
     * returns without assigning it.
     */
    private static boolean IS_SYSTEM_USER = true;

    @Override
    public void onCreate() {
        super.onCreate();
        Persistence.setContext(this);

        try {
            String sharedUserId = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).sharedUserId;
            // Calling equals on the literal yields false when sharedUserId is null, which is the
            // case for a package that declares no shared user id.
            IS_SYSTEM_USER = "android.uid.system".equals(sharedUserId);
        } catch (final PackageManager.NameNotFoundException e) {
            // SWALLOWING EXCEPTION
            return;
        }
    }

    public static boolean isSystemUser() {
        return IS_SYSTEM_USER;
    }


}
