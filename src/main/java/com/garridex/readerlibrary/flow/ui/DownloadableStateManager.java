/*
 * Drives a tile's download indicator and cover dimming from a volume's download status and
 * progress. setVolumeInfo and setDownloadViews have to come first, because every refresh reads
 * mVolumeId and mContext, and setCoverView reads mContext. A refresh either queries
 * BookDataContentResolver itself or takes values from a DownloadInfoCache entry. All paths
 * converge on the three-argument updateDownloadStatus, which picks one of three view states: an
 * in-progress bar, a paused or failed bar, or everything hidden.
 */
package com.garridex.readerlibrary.flow.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.garridex.readerlibrary.R;
import com.garridex.readerlibrary.content.DownloadProgress;
import com.garridex.readerlibrary.content.DownloadStatus;
import com.garridex.readerlibrary.download.DownloadInfoCache;
import com.garridex.readerlibrary.external.BookDataContentResolver;
import com.garridex.readerlibrary.view.ProgressButton;

public class DownloadableStateManager {
    private String mVolumeId;
    /**
     * Only when this is true is the openable flag from the resolver used; otherwise isOpenable
     * stays false, which keeps the cover dimmed during an active download.
     */
    private boolean mIsMagazine;

    private PorterDuffColorFilter mCoverColorFilter;
    private Context mContext;
    private ProgressButton mDownloadProgress;
    private View mOverlay;
    private ImageView mCoverView;

    public void setVolumeInfo(String volumeId, boolean isMagazine) {
        mVolumeId = volumeId;
        mIsMagazine = isMagazine;
    }

    public String getBookId() {
        return mVolumeId;
    }

    /**
     * volumeID is not checked against mVolumeId; only the status is forwarded.
     */
    public void onDownloadStatusChanged(String volumeID, DownloadStatus newStatus) {
        updateDownloadStatus(newStatus);
    }

    public void setDownloadViews(ProgressButton downloadProgress, View overlay) {
        mContext     = downloadProgress.getContext();
        mDownloadProgress  = downloadProgress;
        mOverlay     = overlay;
    }

    public void setCoverView(ImageView coverView) {
        mCoverView = coverView;

        // Needs mContext, so setDownloadViews must already have been called.
        int coverColorFilter = mContext.getResources().getColor(R.color.arl__cover_download_overlay_color);
        // SRC_ATOP tints only the cover's drawn pixels and leaves transparent areas untouched.
        mCoverColorFilter = new PorterDuffColorFilter(coverColorFilter, PorterDuff.Mode.SRC_ATOP);
    }

    public DownloadStatus updateDownloadStatus() {
        DownloadStatus downloadStatus = new BookDataContentResolver(mContext).getDownloadStatus(mVolumeId);
        updateDownloadStatus(downloadStatus);
        return downloadStatus;
    }

    public void updateDownloadStatus(DownloadStatus status) {
        // Progress is fetched fresh here even though the status is passed in. A null pair leaves
        // progress null and isOpenable false.
        Pair<DownloadProgress, Boolean> downloadProgress = new BookDataContentResolver(mContext).getDownloadProgress(mVolumeId);
        DownloadProgress downloadProgressValues = null;
        boolean isOpenable = false;
        if (downloadProgress != null) {
            downloadProgressValues = downloadProgress.first;
            if (mIsMagazine) {
                isOpenable = downloadProgress.second;
            }
        }
        updateDownloadStatus(status, downloadProgressValues, isOpenable);
    }

    /**
     * Main entry point for the library UI to change views based on a rich
     * download info object.
     *
     * @param downloadInfo download info object from which status combinations
     *                     and progress info can be extracted
     */
    public void updateDownloadStatus(DownloadInfoCache.DownloadInfo downloadInfo) {
        updateDownloadStatus(downloadInfo.downloadStatus, downloadInfo.downloadProgress, downloadInfo.isOpenable);
    }

    /**
     * Change the views based on the specified status and progress.
     * This method call should be preceded by a status and progress fetch from the content resolver.
     * @param status the download status for which the views will be changed.
     * @param downloadProgress the download progress.
     * @param isOpenable true if partly downloaded book is openable.
     */
    public void updateDownloadStatus(DownloadStatus status, DownloadProgress downloadProgress, boolean isOpenable) {
        // show/hide views and do other UI tweaks here.
        status = status == null ? DownloadStatus.NOT_IN_QUEUE : status;
        downloadProgress = downloadProgress == null ? new DownloadProgress(0, 1) : downloadProgress;

        // A missing status is treated as NOT_IN_QUEUE, which falls through to hiding the views. A
        // missing progress, as before the resolver has a progress row, shows as 0 of 1, an empty
        // bar.
        if (status == DownloadStatus.ACTIVE || status.isWaiting()) {
            if (mDownloadProgress != null) {
                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgress.setMax(downloadProgress.getLength());
                mDownloadProgress.setProgress(downloadProgress.getProgress());
                // Active or waiting downloads use level 1 on the button; resumable or failed ones
                // use level 0.
                mDownloadProgress.setLevel(ProgressButton.DOWNLOADING); // Set the level of progress on the progress bar
            }
            // The cover stays dimmed until the partial content is openable.
            setCoverOverlayVisibility(!isOpenable);
        }
        else if(status.isResumable() || status.isUnableToDownload()) {
            if(mDownloadProgress != null) {
                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgress.setMax(downloadProgress.getLength());
                mDownloadProgress.setProgress(downloadProgress.getProgress());
                mDownloadProgress.setLevel(ProgressButton.PAUSED);
            }
            // Paused or failed downloads always show an undimmed cover.
            setCoverOverlayVisibility(false);
        } else {
            hideViews();
        }
    }

    /**
     * Hide the views that are incompatible with the normal state of an item.
     * Visibility without download progress etc.
     */
    public void hideViews() {
        setCoverOverlayVisibility(false);
        setViewVisibility(mDownloadProgress,        View.GONE);
    }

    /**
     * Set cover overlay visibility.
     * @param visible true to show the cover overlay, false to hide.
     */
    private void setCoverOverlayVisibility(boolean visible) {
        // A cover view, once set, takes priority: dimming is done with the color filter, and
        // mOverlay is never touched.
        if(mCoverView != null) {
            mCoverView.setColorFilter(visible ? mCoverColorFilter : null);
        } else {
            setViewVisibility(mOverlay, visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Safe set the visibility of the specified view.
     * @param view the View whose visibility will be set.
     * @param visibility  One of VISIBLE, INVISIBLE or GONE.
     */
    private void setViewVisibility(View view, int visibility) {
        if(view != null) {
            view.setVisibility(visibility);
        }
    }
}
