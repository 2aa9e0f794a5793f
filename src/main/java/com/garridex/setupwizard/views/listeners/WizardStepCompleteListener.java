/*
 * Callback that is told, by number, which wizard step completed.
 */
package com.garridex.setupwizard.views.listeners;

public interface WizardStepCompleteListener {
	public void onWizardStepComplete(int step);
}
