/*
 * Single-method callback through which a dialog signals it has closed.
 */
package com.garridex.setupwizard.views.listeners;

public interface WifiDialogDismissListener{
    public void DialogClosed();
}
