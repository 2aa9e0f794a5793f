/*
 * Stands in for the system's user service where the wizard renames a user through the hidden
 * UserManager.setUserName(int, String) (the primary user's localized owner name): Robolectric's
 * ShadowUserManager keeps the users' records but renames only through the public setUserName(String),
 * and the hidden form goes to a service that is not there. This one renames the user with that id in
 * the shadow's own records, as the service would.
 */
package com.garridex.stubs;

import android.content.pm.UserInfo;
import android.os.UserManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUserManager;

@Implements(UserManager.class)
public class ShadowSystemUserManager extends ShadowUserManager {

	@Implementation
	protected void setUserName(int userId, String name) {
		UserInfo user = getUserInfo(userId);
		if (user != null) {
			user.name = name;
		}
	}
}
