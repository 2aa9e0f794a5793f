/*
 * Runs the firmware update step of the setup wizard inside an alert dialog. It binds to the OTA
 * service, shows whether an update is available, downloads it with a progress bar, and then either
 * reboots or lets the user continue. setup builds an OTAListener whose callbacks rewrite the
 * header, the body text and the dialog's OK and cancel buttons for each state. The dialog, its two
 * buttons and the DownloadCompleteListener come from outside and must be set before any callback
 * fires, because the callbacks use them without null checks. Static flags carry progress across
 * instances, and a partial wake lock is held from the start of the download until it finishes or
 * fails.
 */
package com.garridex.setupwizard.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garridex.et.Analytics;
import com.garridex.setupwizard.KoboSetupWizardActivity;
import com.garridex.setupwizard.R;
import com.garridex.setupwizard.analytics.AnalyticsHelper;
import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.utils.ota.OTAIncomingHandler;
import com.garridex.setupwizard.utils.ota.OTAServiceConnection;
import com.garridex.setupwizard.utils.wifi.WiFi;
import com.garridex.setupwizard.views.listeners.DownloadCompleteListener;
import com.garridex.setupwizard.views.listeners.OTAListener;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;
import com.garridex.setupwizard.views.listeners.UpdateStatusListener;
import com.garridex.setupwizard.views.listeners.ViewWithCompletionStatus;
import com.garridex.util.Utils;

import java.text.DecimalFormat;

@SuppressLint ("ViewConstructor")
@SuppressWarnings("deprecation")
public class DownloadUpdateView extends TableLayout implements ViewWithCompletionStatus {
	// Decimal divisor for the shown sizes: with the "#,##0.0" format used below, 52,345,678 bytes
	// shows as 52.3.
	private static final long BYTES_IN_MEGABYTES = 1000000;

	// Shared by all instances; while it is true, showWaitingForUpdateProgressbar skips binding to
	// the OTA service. onDownloadDone sets it and onDownloadFailed clears it.
	public static boolean isDownloadUpdateDone = false;
	// This class only clears it, in closeDownloadUpdateDialog.
	public static boolean isDialogOpen = false;
	// Set when the service reports that the download began; reset only when the user continues
	// after an update that needs no reboot.
	public static boolean didDownloadBegin = false;

	private View progressContainer;
	private TextView downloadUpdateDesc;
	private TextView downloadUpdateProgress;
	private TextView downloadUpdateTotalSize;
	// Backs isComplete(): true after the up-to-date or update-complete paths, false after an
	// error.
	private boolean isComplete;
	private ProgressBar progressBar;
	private Context context;
	private OTAServiceConnection mConnection;
	private HeaderViewDialog headerView;
	private ProgressBar waitingForUpdate;
	// Receives downloadComplete when the step ends, onError with the reason of a failure, and
	// onChangeWifi when the user leaves to pick another network.
	private DownloadCompleteListener _listener;
	private Button okButton;
	private Button cancelButton;
	private AlertDialog ad;
	private StepCompleteListener listener;
	private PowerManager.WakeLock wakeLock;
	private UpdateStatusListener updateStatusListener;

	public DownloadUpdateView(Context context) {
		super(context);
		setup(context);
	}

	public DownloadUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public void setListener(StepCompleteListener listener) {
		this.listener = listener;
	}

	public void setUpdateStatusListener(UpdateStatusListener listener) {
		updateStatusListener = listener;

	}

	public void setDownloadCompleteListener(DownloadCompleteListener _listener) {
		this._listener = _listener;
	}

	// Hides the dialog rather than dismissing it, then tells the listener, so the flow moves on
	// without a download.
	private void proceedWithNoUpdate() {
		closeDownloadUpdateDialog();
		_listener.downloadComplete();
	}

	// Starts the download at once and hides both buttons; onDownloadBegin brings the cancel button
	// back as a Wi-Fi switch.
	private void proceedWithUpdate() {
		startDownload(true);
		okButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
	}

	// Both constructors run this. The wake lock is not reference counted, so one release frees it
	// however many acquires came before. Then it wires the OTA callbacks and inflates the layout.
	private void setup(Context context) {
		this.context = context;
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadUpdateView");
		wakeLock.setReferenceCounted(false);

		mConnection = new OTAServiceConnection(new OTAListener() {
			// startTime marks the download start for the duration reported in onDownloadProcess;
			// sizeFound limits the update-started analytics event to one per listener.
			private long startTime;
			private boolean sizeFound = false;

			// Hides the spinner, then branches on the type the service reports: 0 goes to the
			// up-to-date state, 1 to 3 go to the update-required state, and any other value only
			// unbinds and leaves the view as it is. In demo mode both branches proceed without
			// waiting for a tap.
			@Override
			public void onUpdateAvailable(int updateType) {
				updatetype = updateType;
				hideWaitingForUpdateProgressbar();
				switch (updateType) {
					case OTAIncomingHandler.APPLICATION_SUPPORT_STATUS_NO_UPDATE: {
						Log.e("NO UPDATE", "AVAILABLE");
						Persistence.getInstance().setUpdateStatus(Persistence.UpdateStatus.NONE);
						Analytics.trackPageView(context, "/OOB/Update/NotAvailable");
						setStatusText(getContext().getString(R.string.download_update_up_to_date_desc, Utils.getProductName()));
						setHeaderTitle(R.string.download_update_up_to_date_title);
						okButton.setVisibility(View.VISIBLE);
						cancelButton.setVisibility(View.GONE);
						// Marks the step complete and unbinds before the button is wired; a later
						// tap on continue only closes the dialog.
						onDownloadDone();

						okButton.setText(R.string.bottom_nav_btn_continue);
						if (Utils.isInDemoMode(context.getContentResolver())) {
							proceedWithNoUpdate();
						} else {
							okButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Analytics.trackEvent(context, "OOB", "Update", "Continue", 0);
									proceedWithNoUpdate();
								}
							});
						}
						break;
					}

					case OTAIncomingHandler.APPLICATION_SUPPORT_STATUS_UPDATE_AVAILABLE:
					case OTAIncomingHandler.APPLICATION_SUPPORT_STATUS_UPDATE_REQUIRED:
					case OTAIncomingHandler.APPLICATION_SUPPORT_STATUS_UPDATE_MANDATORY: {
						Log.e("UPDATE AVAILABLE", "type " + updateType);
						Persistence.getInstance().setUpdateStatus(Persistence.UpdateStatus.NOT_DOWNLOADED);
						Analytics.trackPageView(context, "/OOB/Update/Mandatory");

						setStatusText(getContext().getString(R.string.download_update_update_available_body, Utils.getProductName()));
						setHeaderTitle(R.string.download_update_update_required_title);
						okButton.setText(R.string.download_update_button_start_update);
						okButton.setVisibility(View.VISIBLE);
						cancelButton.setVisibility(View.GONE);
						if (Utils.isInDemoMode(context.getContentResolver())) {
							proceedWithUpdate();
						} else {
							okButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									proceedWithUpdate();
								}
							});
						}
						break;
					}

					default:
						mConnection.doUnbind();
						break;
				}
			}

			// Below 100 it refreshes the bar and the size text; at 100 or more it switches to a
			// setting-up state, showing the spinner and removing the progress area. Every call
			// hides the OK button.
			@Override
			public void onDownloadProgress(long totalsize, int progressLevel) {
				okButton.setVisibility(View.GONE);
				if (progressLevel < 100) {
					downloadProgressUpdate(totalsize, progressLevel);
				} else {
					setStatusText(R.string.download_update_setting_up_device_body);
					setHeaderTitle(R.string.setting_up_device_title);
					cancelButton.setVisibility(View.GONE);
					waitingForUpdate.setVisibility(View.VISIBLE);
					progressContainer.setVisibility(View.GONE);
				}
				// The first call with a positive size sends the update-started event; later calls
				// skip it.
				if (!this.sizeFound && totalsize > 0) {
					AnalyticsHelper.onUpdateStarted(context, (int) totalsize, KoboSetupWizardActivity.getCurrentFirmwareVersion());
					this.sizeFound = true;
				}
			}

			// Records the start time and holds the wake lock until onDownloadProcess or onError
			// releases it. The size uses the same decimal megabytes as downloadProgressUpdate, and
			// the body text depends on whether a reboot follows.
			@Override
			public void onDownloadBegin(long totalsize, boolean isRebootRequired) {
				startTime = SystemClock.elapsedRealtime();
				wakeLock.acquire();
				didDownloadBegin = true;
				DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
				double result = (double) totalsize / BYTES_IN_MEGABYTES;

				downloadUpdateTotalSize.setText(getContext()
						.getResources()
						.getString(R.string.download_desc_size, oneDigit.format(result)));

				if (isRebootRequired) {
					setStatusText(getContext()
							.getString(R.string.download_update_update_in_progress_desc_reboot, Utils.getProductName()));
				} else {
					setStatusText(R.string.download_update_update_in_progress_desc);
				}

				cancelButton.setText(R.string.download_update_button_change_wifi);
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeWifi();
					}
				});
				cancelButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDownloadCancel() {
			}

			// Duration is in whole seconds, so 95,400 ms elapsed gives 95. The UI step runs before
			// the wake lock is released.
			@Override
			public void onDownloadProcess(boolean isDownloadUpdateNecessary, boolean noReboot) {
				final long downloadTimeInSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
				AnalyticsHelper.onUpdateFinished(getContext(), (int) downloadTimeInSeconds);
				updateDialogToDownloadDone(isDownloadUpdateNecessary, noReboot);
				wakeLock.release();
			}

			@Override
			public void onError(final int reason) {
				// Turns the bar position into a percentage for analytics; progress 90 out of a max
				// of 200 gives 45.
				final int progress = (int) ((100.0 * progressBar.getProgress()) / progressBar.getMax());
				AnalyticsHelper.onUpdateError(context, reason, progress);
				updateDialogToErrorOccurred(reason);
				wakeLock.release();
				_listener.onError(reason);
			}
		});
		mConnection.setContext(context);
		refreshViews();
	}

	// Inflates the layout into this table and caches its child views, with the header starting on
	// the checking-for-updates title. Only setup calls it.
	private void refreshViews() {
		inflate(context, R.layout.download_update, this);
		progressBar = (ProgressBar) findViewById(R.id.download_progress_bar);

		progressContainer = findViewById(R.id.download_progress_container);
		headerView = (HeaderViewDialog) findViewById(R.id.downloadHeader);
		headerView.setTitle(context.getString(R.string.download_update_checking_for_updates_title, Utils.getProductName()));

		waitingForUpdate = (ProgressBar) findViewById(R.id.download_update_waiting_for_available_update_progressbar);

		downloadUpdateDesc = (TextView) findViewById(R.id.download_update_text);
		downloadUpdateTotalSize = (TextView) findViewById(R.id.download_update_total_size);
		downloadUpdateProgress = (TextView) findViewById(R.id.download_update_size);
	}

	public void setStatusText(int textId) {
		downloadUpdateDesc.setText(textId);
	}

	public void setHeaderTitle(int titleId) {
		headerView.setTitle(titleId);
	}

	public void setHeaderTitle(String titleString) {
		headerView.setTitle(titleString);
	}

	public void setStatusText(String text) {
		downloadUpdateDesc.setText(text);
	}

	// The buttons belong to the dialog, not to this layout. Each one starts hidden, and each state
	// shows the ones it needs.
	public void setOkButtonFromDialog(Button okButton) {
		this.okButton = okButton;
		this.okButton.setVisibility(View.GONE);
	}

	public void setCancelButtonFromDialog(Button cancelButton) {
		this.cancelButton = cancelButton;
		this.cancelButton.setVisibility(View.GONE);
	}

	public void setDownloadAlertDialog(AlertDialog ad) {
		this.ad = ad;
	}

	// Starts a check: shows the spinner and the checking text, then binds to the OTA service on a
	// new thread unless an earlier check already finished. Binding leads to onUpdateAvailable. The
	// null checks let this run before the dialog buttons are set.
	public void showWaitingForUpdateProgressbar() {
		if (okButton != null) {
			okButton.setVisibility(View.GONE);
		}
		if (cancelButton != null) {
			cancelButton.setVisibility(View.GONE);
		}
		setStatusText(getContext().getString(R.string.download_update_checking_for_updates_desc, Utils.getProductName()));
		setHeaderTitle(getContext().getString(R.string.download_update_checking_for_updates_title, Utils.getProductName()));

		waitingForUpdate.setVisibility(View.VISIBLE);

		if (!isDownloadUpdateDone) {

			final Runnable runner = new Runnable() {
				@Override
				public void run() {
					mConnection.doBind();
				}
			};
			new Thread(runner).start();
		}
	}

	public void hideWaitingForUpdateProgressbar() {
		waitingForUpdate.setVisibility(View.GONE);
	}

	public void showDownloadProgress() {
		setHeaderTitle(R.string.download_update_downloading_update_title);
		progressContainer.setVisibility(View.VISIBLE);

		cancelButton.setText(R.string.download_update_button_change_wifi);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeWifi();
			}
		});
		cancelButton.setVisibility(View.VISIBLE);
	}

	// Shows a zeroed progress area (size 0.0, 0%) and asks the service to download on a background
	// thread, passing isOptional through unchanged.
	public void startDownload(final boolean isOptional) {
		Analytics.trackPageView(getContext(), "/OOB/Update/Download");
		setHeaderTitle(R.string.download_update_downloading_update_title);
		setStatusText(getContext().getString(R.string.download_update_update_in_progress_desc_reboot, Utils.getProductName()));
		progressContainer.setVisibility(View.VISIBLE);
		downloadProgressUpdate(0, 0);

		final Runnable runner = new Runnable() {
			@Override
			public void run() {
				mConnection.startDownload(isOptional);
			}
		};
		new Thread(runner).start();

	}

	// Clears the begun flag, closes the dialog for good with cancel and then dismiss, and hands
	// control on.
	private void proceedWithUpdateDone() {
		didDownloadBegin = false;
		ad.cancel();
		ad.dismiss();
		_listener.downloadComplete();
	}

	// When isDownloadUpdateNecessary is false, it stores the build fingerprint and records whether
	// the update was app-only (noReboot) or system. Without noReboot it hides the dialog and
	// reboots with the "recovery" reason. Otherwise it shows the complete state. The
	// update-applied event is sent only if the stored status is SYSTEM_UPDATE or APP_ONLY_UPDATE,
	// which may have been set by this call or an earlier one.
	private void updateDialogToDownloadDone(boolean isDownloadUpdateNecessary, boolean noReboot) {
		if (!isDownloadUpdateNecessary) {
			Persistence.getInstance().setFingerprint(Build.FINGERPRINT);
			Persistence.getInstance().setUpdateStatus(noReboot ? Persistence.UpdateStatus.APP_ONLY_UPDATE : Persistence.UpdateStatus.SYSTEM_UPDATE);
		}

		if (!noReboot) {
			closeDownloadUpdateDialog();
			final PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
			pm.reboot("recovery");
		} else {
			if (Persistence.getInstance().getUpdateStatus() == Persistence.UpdateStatus.SYSTEM_UPDATE || Persistence.getInstance().getUpdateStatus() == Persistence.UpdateStatus.APP_ONLY_UPDATE) {
				AnalyticsHelper.onUpdateApplied(getContext(), KoboSetupWizardActivity.getCurrentFirmwareVersion());
			}
			setStatusText(getContext().getString(R.string.update_successfully_downloaded_installed, Utils.getProductName()));
			setHeaderTitle(R.string.download_update_update_complete_title);
			onDownloadDone();

			Analytics.trackPageView(getContext(), "/OOB/Update/Complete");
			headerView.setSelected(true);
			progressContainer.setVisibility(View.INVISIBLE);
			hideWaitingForUpdateProgressbar();

			okButton.setText(R.string.bottom_nav_btn_continue);
			if (Utils.isInDemoMode(context.getContentResolver())) {
				proceedWithUpdateDone();
			} else {
				okButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.trackEvent(context, "OOB", "Update", "Continue", 0);
						proceedWithUpdateDone();
					}
				});
				okButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
			}
		}
	}

	// Reason 6 gets the no-connection text; any other reason gets a generic message that includes
	// the reason number. Try again goes back through showWaitingForUpdateProgressbar, which binds
	// again because onDownloadFailed below clears isDownloadUpdateDone. In both cases the cancel
	// button leaves to change Wi-Fi; only its label differs.
	private void updateDialogToErrorOccurred(int reason) {
		switch (reason) {
			// no connection
			case OTAIncomingHandler.REASON_NO_CONNECTION:
				setHeaderTitle(R.string.ota_update_reason_no_connection_title);
				setStatusText(getContext().getResources().getString(R.string.ota_update_reason_no_connection));
				break;
			default:
				setHeaderTitle(R.string.download_update_unable_to_update_title);
				setStatusText(getContext().getResources().getString(R.string.download_update_unable_to_update, reason));
		}

		okButton.setText(R.string.try_again);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setStatusText(getContext().getString(R.string.download_update_checking_for_updates_desc, Utils.getProductName()));
				setHeaderTitle(getContext().getString(R.string.download_update_checking_for_updates_title, Utils.getProductName()));
				showWaitingForUpdateProgressbar();
				okButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			}
		});
		okButton.setVisibility(View.VISIBLE);

		switch (reason) {
			case OTAIncomingHandler.REASON_NO_CONNECTION:
				cancelButton.setText(R.string.no_connection_title);
				break;
			default:
				cancelButton.setText(R.string.download_update_button_change_wifi);
		}

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeWifi();
			}
		});

		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		hideWaitingForUpdateProgressbar();
		onDownloadFailed();
		headerView.setSelected(true);
		progressContainer.setVisibility(View.GONE);

	}

	// Marks the step done, both here and across instances so later checks skip binding, and
	// unbinds from the service.
	public void onDownloadDone() {
		isComplete = true;
		isDownloadUpdateDone = true;

		mConnection.doUnbind();
	}

	// Clears both flags so that a retry binds again, then unbinds.
	public void onDownloadFailed() {
		isComplete = false;
		isDownloadUpdateDone = false;

		mConnection.doUnbind();
	}

	// hide keeps the dialog so it can be shown again; only proceedWithUpdateDone dismisses it.
	public void closeDownloadUpdateDialog() {
		ad.hide();
		isDialogOpen = false;
	}

	// Drops the current network, lets the listener open Wi-Fi selection, then hides the dialog.
	private void changeWifi() {
		WiFi.killNetwork(getContext());
		_listener.onChangeWifi();
		closeDownloadUpdateDialog();
	}

	// Bytes are shown as decimal megabytes to one place, so 1,234,567,890 gives "1,234.6".
	// progressLevel goes to the bar and the text as given.
	public void downloadProgressUpdate(long totalsize, int progressLevel) {
		DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
		double result = (double) totalsize / BYTES_IN_MEGABYTES;

		downloadUpdateTotalSize.setText(getContext().getResources().getString(R.string.download_desc_size, oneDigit.format(result)));
		downloadUpdateProgress.setText(getContext().getResources().getString(R.string.download_desc_in_progress, progressLevel));
		progressBar.setProgress(progressLevel);
	}

	@Override
	public boolean isComplete() {
		return isComplete;
	}

	// Unbinds from the OTA service if a connection exists.
	public void cleanup() {
		if (mConnection != null) {
			mConnection.doUnbind();
		}
	}

	private boolean isRebootRequired = false;
	// The last type given to onUpdateAvailable; -1 until the service answers.
	int updatetype = -1;
}
