/*
 * Base activity that fixes screen orientation during onCreate, choosing portrait or landscape from
 * the portraitMode boolean resource before a subclass's own onCreate code runs.
 */
package com.garridex.setupwizard;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class KoboRootSetupWizardActivity extends FragmentActivity {


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupOrientation();
	}

	private void setupOrientation() {
		boolean isPortrait = getResources().getBoolean(R.bool.portraitMode);
		setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
}
