/*
 * Callback interface reporting update availability, download start, progress, cancellation,
 * processing outcome and error codes to an implementer.
 */
package com.garridex.setupwizard.views.listeners;

public interface OTAListener {
    void onUpdateAvailable(int updateType);
    void onDownloadProgress(long totalSize, int percentage);
    void onDownloadBegin(long fileSize, boolean isRebootRequired);
    void onDownloadCancel();
    void onDownloadProcess(boolean isDownloadUpdateNecessary, boolean noReboot);
    void onError(int errorCode);
}
