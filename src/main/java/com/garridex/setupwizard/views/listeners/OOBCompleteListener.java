/*
 * Single no-argument callback for reporting that work has completed.
 */
package com.garridex.setupwizard.views.listeners;

public interface OOBCompleteListener {
	void complete();
}
