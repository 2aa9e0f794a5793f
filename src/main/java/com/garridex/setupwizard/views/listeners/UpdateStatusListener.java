/*
 * Single no-argument callback raised for the optional-update case.
 */
package com.garridex.setupwizard.views.listeners;

public interface UpdateStatusListener {
	
	void onOptionalUpdate();
	
}
