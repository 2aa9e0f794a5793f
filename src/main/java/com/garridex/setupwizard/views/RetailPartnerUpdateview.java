/*
 * Dialog body for the retail-partner step. OK records acceptance, dismisses the dialog and reports
 * completion. Cancel records refusal, swaps the buttons for a progress bar, sets the default time
 * zone and starts a background task. The task installs each APK and extracts each ZIP found in two
 * affiliate folders on external storage. It then dismisses the dialog and reports failure. A
 * partial wake lock is held from the start of the task until it ends.
 */
package com.garridex.setupwizard.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.analytics.AnalyticsHelper;
import com.garridex.setupwizard.utils.locale.LocaleUtils;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;
import com.garridex.util.Utils;
import com.garridex.util.zip.ZipUtils;

import java.io.File;
import java.io.FileFilter;

public class RetailPartnerUpdateview extends LinearLayout {
	private static final String TAG = "RetailPartnerUpdateview";
	
	/**
	 * Both are resolved under the external storage root; the demo folder sits inside the first,
	 * but listFiles keeps only plain files, so each folder's contents are handled once.
	 */
	private static final String AFFILIATE_APP_FOLDER = "/affiliates/";
	private static final String AFFILIATE_DEMO_APP_FOLDER = "/affiliates/demo/";
	
	private Button mOkButton;
	private Button mCancelButton;
	private TextView mText;
	private ProgressBar mProgressBar;
	private HeaderViewDialog mHeaderView;
	private AlertDialog mDialog;
	
	private PowerManager.WakeLock wakeLock;
	
	public RetailPartnerUpdateview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}
	
	public RetailPartnerUpdateview(Context context) {
		super(context);
		setup(context);
	}
	
	private StepCompleteListener mListener;
	public void setListener(StepCompleteListener listener){
		mListener = listener;
	}
	
	private void setup(Context context) {
		PowerManager pMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RetailPartnerUpdateView");
		// Not reference counted, so the single release in onPostExecute frees it however many
		// acquires occurred.
		wakeLock.setReferenceCounted(false);
		inflate(context, R.layout.demo_update, this);
		
		mHeaderView = (HeaderViewDialog) findViewById(R.id.demoHeader);
		mHeaderView.setTitle(context.getString(R.string.retail_partner_title));
		
		mText = (TextView) this.findViewById(R.id.demo_update_text);
		mText.setText(R.string.retail_partner_message);
		
		mProgressBar = (ProgressBar) findViewById(R.id.demo_waiting_for_install);
	}

	public void setStatusText(int id) {
		mText.setText(id);
	}
	
	public void setHeaderTitle(int id) {
		mHeaderView.setTitle(id);
	}
	
	public void setStatusText(String txt) {
		mText.setText(txt);
	}

	public void setOkButtonFromDialog(Button okButton) {
		this.mOkButton = okButton;	
		
		this.mOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsHelper.onUpdateDemoFirmware(getContext(), true);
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
				AnalyticsHelper.onUpdateDemoFirmware(getContext(), false);
				// Hiding both buttons means this view can start the install only once.
				mOkButton.setVisibility(GONE);
				mCancelButton.setVisibility(GONE);
				mProgressBar.setVisibility(VISIBLE);
				setHeaderTitle(R.string.setting_up_device_title);
				setStatusText(R.string.setting_up_device_message);
				
				LocaleUtils.setDefaultTimeZone(getContext());
				
				startInstallAffiliteApps();
			}

		});
	}
	
	public void setDownloadAlertDialog(AlertDialog ad) {
		mDialog = ad;
	}

	private void startInstallAffiliteApps() {
		new AsyncTask<Void, Void, Void>() {
			private File mSdDir;
			@Override
			protected Void doInBackground(Void... params) {
				// Acquired on the worker thread and released in onPostExecute on the UI thread
				// after all folders are processed.
				wakeLock.acquire();
				mSdDir = Environment.getExternalStorageDirectory();
				installAllApps(new File(mSdDir, AFFILIATE_APP_FOLDER));
				installAllApps(new File(mSdDir, AFFILIATE_DEMO_APP_FOLDER));
				
				return null;
			}
			
			private void installAllApps(File dir){
				// Extensions are matched case-insensitively; listFiles yields null for a missing
				// or unreadable folder, which is then skipped.
				File[] files = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File path) {
						return (path.isFile() && path.getName().toLowerCase().endsWith(".apk")); 
					}
				});
				
				if (files != null) {
					for (File f : files) {
						if (f != null) {
							// A failed install is only logged; the remaining packages are still
							// tried.
							boolean res = Utils.installPackage(f.getAbsolutePath(), true);
							
							if (!res)
								Log.e(TAG, "failed to install " + f.getAbsolutePath());
						}
					}
				}
				
				files = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File path) {
						return (path.isFile() && path.getName().toLowerCase().endsWith(".zip")); 
					}
				});
				
				if (files != null) {
					for (File f : files) {
						if (f != null) {
							// Archives are unpacked into the storage root, not into the affiliate
							// folder.
							ZipUtils.extract(f, mSdDir);
						}
					}
					
					// Sent whenever the folder could be listed, even when it held no ZIPs, as a
					// media-mounted broadcast for the storage root.
					getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Finishes through onStepFail, the same callback the other dialogs use for their
				// cancel button.
				AnalyticsHelper.onDemoSetupFinished(getContext());
				mDialog.dismiss();
				if (mListener != null) {
					mListener.onStepFail();
				}
				wakeLock.release();
			}
		}.execute();
	}
}
