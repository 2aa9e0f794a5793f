/*
 * Shows a no-connection message as a dialog body and maps the dialog's two buttons to step
 * outcomes. The owner passes in the dialog and its buttons. OK dismisses the dialog and reports
 * completion, and cancel dismisses it and reports failure; either report is sent only when a
 * listener is set.
 */
package com.garridex.setupwizard.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;

public class NoWiFiView extends LinearLayout {
	private static final String TAG = "NoWiFiView";
	private Button mOkButton;
	private Button mCancelButton;
	private HeaderViewDialog mHeaderView;
	private AlertDialog mDialog;
	public NoWiFiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}
	
	public NoWiFiView(Context context) {
		super(context);
		setup(context);
	}
	

	/**
	 * Optional; when null, the buttons only close the dialog.
	 */
	private StepCompleteListener mListener;
	public void setListener(StepCompleteListener listener){
		mListener = listener;
	}
	
	private void setup(Context context) {
		inflate(context, R.layout.no_wifi, this);
		mHeaderView = (HeaderViewDialog) findViewById(R.id.no_wifi_header);
		mHeaderView.setTitle(context.getString(R.string.no_connection_title));
	}
	
	public void setOkButtonFromDialog(Button okButton) {
		this.mOkButton = okButton;	
		
		this.mOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setDownloadAlertDialog must have been called before any click, since both
				// handlers dismiss mDialog directly.
				mDialog.dismiss();
				if (mListener != null) {
					mListener.onStepComplete();
				}
			}
		});
	}
	
	public void setCancelButtonFromDialog(Button cancelButton) {
		this.mCancelButton = cancelButton;
		
		this.mCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (mListener != null) {
					mListener.onStepFail();
				}
			}
		});
	}
	
	public void setDownloadAlertDialog(AlertDialog ad) {
		mDialog = ad;
	}
}
