package com.garridex.setupwizard.views.listeners;

/**
 * Callbacks reporting an available update, download progress, cancellation and errors.
 */
public interface OTAListener {
    void onUpdateAvailable(int newVersion);
    void onDownloadProgress(long uid, int percentage);
    void onDownloadBegin(long fileSize, boolean isResume);
    void onDownloadCancel();
    void onDownloadProcess(boolean received, boolean finished);
    void onError(int errorCode);
}
