/*
 * Callbacks reporting a step's success or failure, navigation-bar toggling and back-button events.
 */
package com.garridex.setupwizard.views.listeners;

public interface StepCompleteListener {
	void onStepComplete();
	void onStepFail();
	void onNavigationBarDisabled(boolean disable);
	void onBackButtonEvent();
}
