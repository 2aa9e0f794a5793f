/*
 * Lets a view report, as a boolean, whether it is complete.
 */
package com.garridex.setupwizard.views.listeners;

public interface ViewWithCompletionStatus {
	boolean isComplete();
}
