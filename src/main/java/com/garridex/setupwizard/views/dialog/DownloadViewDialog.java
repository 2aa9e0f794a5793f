/*
 * Shows a DownloadUpdateView inside an AlertDialog while an update check runs, and records a
 * "/OOB/Update/Check" page view each time the dialog is created. The builder declares only an OK
 * button with no click listener. Once the dialog is shown, its positive and negative buttons, the
 * dialog itself and the DownloadCompleteListener are all handed to the view. getDialog returns the
 * cached AlertDialog, first putting the view back into its waiting state unless the static
 * DownloadUpdateView.didDownloadBegin flag is set. cleanup forwards to the view.
 */
package com.garridex.setupwizard.views.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.garridex.et.Analytics;
import com.garridex.setupwizard.utils.Util;
import com.garridex.setupwizard.views.DownloadUpdateView;
import com.garridex.setupwizard.views.listeners.DownloadCompleteListener;

@SuppressLint("ValidFragment")
public class DownloadViewDialog extends DialogFragment {
    private DownloadUpdateView downloadUpdateView;
    private DownloadCompleteListener _listener;
    private AlertDialog ad;
    private Context context;

    public DownloadViewDialog(Context context, DownloadCompleteListener listener) {
        _listener = listener;
        downloadUpdateView = new DownloadUpdateView(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Analytics.trackPageView(context, "/OOB/Update/Check");

        // The view is put into its waiting-for-update state before it is attached, so the dialog
        // opens showing the progress bar.
        downloadUpdateView.showWaitingForUpdateProgressbar();
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setView(downloadUpdateView);
        ad.setTitle("");
        // A null listener means the builder adds no behaviour of its own; what the button does is
        // left to the view it is handed to in onShow.
        ad.setPositiveButton(android.R.string.ok, null);
        // The local builder shadows the field name; the created dialog is kept in the field so
        // that onShow and getDialog use the same instance.
        this.ad = ad.create();
        this.ad.setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialog) {
                Button okButton = DownloadViewDialog.this.ad.getButton(AlertDialog.BUTTON_POSITIVE);
                Button cancelButton = DownloadViewDialog.this.ad.getButton(AlertDialog.BUTTON_NEGATIVE);

                Util.setupDialogButton(okButton);
                Util.setupDialogButton(cancelButton);
                downloadUpdateView.setOkButtonFromDialog(okButton);
                downloadUpdateView.setCancelButtonFromDialog(cancelButton);
                // The view receives the dialog itself as well as the buttons and the completion
                // listener.
                downloadUpdateView.setDownloadAlertDialog(DownloadViewDialog.this.ad);
                downloadUpdateView.setDownloadCompleteListener(_listener);
            }
        });

        return this.ad;
    }

    @Override
    public Dialog getDialog() {
        // The static flag is shared by every DownloadUpdateView. Once any download has begun, the
        // view is left as it is instead of being reset to waiting.
        if (!DownloadUpdateView.didDownloadBegin) {
            downloadUpdateView.showWaitingForUpdateProgressbar();
        }
        return ad;
    }

    public void cleanup() {
        downloadUpdateView.cleanup();
    }
}
