/*
 * Callback interface with two no-argument methods, one for a successful sign-in and one for
 * sign-in being unavailable.
 */
package com.garridex.setupwizard.utils.signin.listeners;

public interface SignInListener {
    public void onSignInSuccessful();
    public void onSignInUnavailable();
}
