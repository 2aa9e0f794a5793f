/*
 * Drives the Wi-Fi step of the setup wizard through a ViewFlipper whose children are picked by the
 * screen constants: it scans for access points, lists them, and opens a connect dialog or an
 * add-network dialog. One connection listener, shared by those dialogs, feeds state changes into
 * handleDetailedState. That method arms a 30-second timeout, watches for a disconnect-then-idle
 * failure pattern and reports success or failure. On success, a background captive-portal check
 * either hands a CaptivePortalDialog to the open dialog or tells the StepCompleteListener the step
 * is done. The host must supply a FragmentManager through setFragmentManager before the user taps
 * a network or the add button.
 */
package com.garridex.setupwizard.views.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garridex.et.Analytics;
import com.garridex.setupwizard.CaptivePortalDialog;
import com.garridex.setupwizard.R;
import com.garridex.setupwizard.analytics.AnalyticsHelper;
import com.garridex.setupwizard.utils.factories.DialogFactory;
import com.garridex.setupwizard.utils.wifi.WiFi;
import com.garridex.setupwizard.utils.wifi.listeners.WiFiConnectionListener;
import com.garridex.setupwizard.utils.wifi.listeners.WiFiListener;
import com.garridex.setupwizard.views.adapter.WiFiAccessPointAdapter;
import com.garridex.setupwizard.views.dialog.WiFiAddDialog;
import com.garridex.setupwizard.views.dialog.WiFiSetupDialog;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;
import com.garridex.setupwizard.views.listeners.ViewWithCompletionStatus;
import com.garridex.setupwizard.views.listeners.WifiDialogDismissListener;

import java.util.Timer;
import java.util.TimerTask;

public class WiFiChooser extends FrameLayout implements ViewWithCompletionStatus {
	/**
	 * These values are ViewFlipper child indices, passed to setDisplayedChild and compared against
	 * getDisplayedChild.
	 */
	public static int WIFI_SCANNING_NETWORKS_SCREEN = 0;
	public static int WIFI_SELECT_NETWORKS_SCREEN = 1;

	public static int WIFI_CREATE_NETWORK_SCREEN = 3;
	public static int WIFI_CONNECT_TO_NETWORK_SCREEN = 4;
	public static int WIFI_NO_NETWORK_SCREEN = 5;

	protected int scanCounter;

	private boolean isConnected = false;
	private boolean isComplete;
	private StepCompleteListener stepCompListener;

	private ViewFlipper vfo;

	private ImageButton btnScan, btnAddNetwork;

	private ListView lstScans;
	private LinearLayout errorMessageText;
	/**
	 * This flag is static, so every instance shares it; while it is true, the next
	 * handleDetailedState call arms the connection timeout and clears the flag.
	 */
	public static boolean newConnection = true;

	private WiFiSetupDialog wifiSetupDialog;
	private WiFiAddDialog wifiAddDialog;

	private ScanResult lastScanResult;

	private boolean simulateNoWiFi = false;

	private FragmentManager fm;
	private BroadcastReceiver initialBroadcastReceiver;
	private WiFiConnectionListener initialConnectionListener;

	/**
	 * This is the delay before the timer task kills a connection attempt that has not reached
	 * CONNECTED.
	 */
	private static final long WIFI_TIMEOUT = 30000; // 30 seconds
	private Timer t;

	private WifiDialogDismissListener dialogDismissListener;

	/**
	 * The handler is created on the first state change of a new connection, and a non-null value
	 * means a timeout is pending; disableTimer nulls it so the timeout's action is suppressed.
	 */
	private Handler handler = null;
	private boolean disconnecting = false;
	private DetailedState previousState;
	/**
	 * This holds the latest state seen by handleDetailedState, and the timeout reads it to decide
	 * whether the attempt succeeded.
	 */
	private DetailedState wifiStatusHolder;
	/**
	 * Once this is assigned, setupWiFiConnectListener returns it, so the dialogs and the timeout
	 * callbacks reach the same instance.
	 */
	private WiFiConnectionListener wifiConnectionListener;

	public WiFiChooser(Context context) {
		super(context);
		inflateLayout();
	}

	public WiFiChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	public WiFiChooser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout();
	}

	private void inflateLayout() {
		inflate(getContext(), R.layout.wifi_chooser_view, this);
		setupView();
	}

	/**
	 * The callback fires at once when isConnected is already true, so a late registration does not
	 * miss the event.
	 */
	public void setOnStepCompleteListener(StepCompleteListener stepCompleteListener) {
		this.stepCompListener = stepCompleteListener;

		if (isConnected) {
			stepCompListener.onStepComplete();
		}
	}

	public void setFragmentManager(FragmentManager frm) {
		fm = frm;
	}

	/**
	 * Unlike the instance field of the same name, this asks ConnectivityManager directly for the
	 * current Wi-Fi link state.
	 */
	public static boolean isConnected(Context cx) {
		ConnectivityManager connManager = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
	}

	private void setupView() {
		vfo = (ViewFlipper) findViewById(R.id.wifiView);

		vfo.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		vfo.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));

		ConnectivityManager connManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// When Wi-Fi is already up, this shows the connecting text and scans, but it does not
		// complete the step here.
		if (mWifi.isConnected()) {
			// Connected to Wifi
			connectedToNetwork();
		} else {
			// Set up a broadcast receiver to listen for the state of the wifi
			// connection
			initialConnectionListener = new WiFiConnectionListener() {

				public void onStateChanged(DetailedState info) {
				}

				public void onConnectionSucess() {
					connectedToNetwork();
					// Nulling the field matters because the scan and add buttons unregister the
					// receiver again only when it is non-null, and Android throws if an
					// unregistered receiver is unregistered a second time.
					getContext().unregisterReceiver(initialBroadcastReceiver);
					initialBroadcastReceiver = null;
					stepCompleteNotifier();
				}

				public void onConnectionFailure() {
				}

				public void onDisconnect() {
				}

			};

			// On every broadcast matching WiFi.setupIntentFilter, this re-reads the Wi-Fi state
			// from ConnectivityManager; the first CONNECTED state unregisters the receiver through
			// onConnectionSucess.
			initialBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					ConnectivityManager connManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					initialConnectionListener.onStateChanged(mWifi.getDetailedState());

					if (mWifi.getDetailedState() == DetailedState.CONNECTED) {
						initialConnectionListener.onConnectionSucess();
					}
				}
			};
			getContext().registerReceiver(initialBroadcastReceiver, WiFi.setupIntentFilter());

			showProgressPage(false, true);
		}

		dialogDismissListener = new WifiDialogDismissListener() {

			@Override
			public void DialogClosed() {
				disableTimer();
			}
		};

		initWifiButtons();
	}

	private void connectedToNetwork() {
		showProgressPage(true, true);
	}

	/**
	 * isConnecting only picks the label text, while showWifiResultsAfterScan starts a scan whose
	 * callback moves the flipper off the progress screen.
	 */
	public void showProgressPage(boolean isConnecting, boolean showWifiResultsAfterScan) {
		// Only change the flipper if not looking at the progress screen yet
		if (vfo.getDisplayedChild() != WIFI_SCANNING_NETWORKS_SCREEN) {
			vfo.setDisplayedChild(WIFI_SCANNING_NETWORKS_SCREEN);
		}

		TextView txtLoading = (TextView) findViewById(R.id.txtLoading);

		if (isConnecting) {
			txtLoading.setText(R.string.connecting_to_wifi_network);
		} else {
			txtLoading.setText(R.string.scanning_for_wifi_networks);
		}

		if (showWifiResultsAfterScan) {
			scanAndShowNetworks();
		}

	}

	private void scanAndShowNetworks() {
		WiFi.scanWifiNetworks(getContext(), new WiFiListener() {

			@Override
			public void onWiFiAccessPointResults(WiFiAccessPointAdapter wifisignals) {

				// There are three outcomes: simulated no-Wi-Fi shows the select screen with the
				// no-Wi-Fi label, a non-empty result shows the list, and an empty result shows the
				// no-network screen.
				if (simulateNoWiFi) {
					initNoNetworkScreen();
					vfo.setDisplayedChild(WIFI_SELECT_NETWORKS_SCREEN);
				} else if (!wifisignals.isEmpty()) {
					initSelectNetworksScreen(wifisignals);
					vfo.setDisplayedChild(WIFI_SELECT_NETWORKS_SCREEN);
				} else {
					initNoNetworkScreen();
					vfo.setDisplayedChild(WIFI_NO_NETWORK_SCREEN);
				}
			}
		});
	}

	protected void initNoNetworkScreen() {
		// TODO: Figure out what we want to go here? for now lets just show "No
		// Wifi Available"
		TextView txt = (TextView) findViewById(R.id.lblNoWifi);
		txt.setVisibility(View.VISIBLE);
	}

	private void initSelectNetworksScreen(WiFiAccessPointAdapter wifiAccesspointAdapter) {
		lstScans = (ListView) findViewById(R.id.lstNetworks);
		errorMessageText = (LinearLayout) findViewById(R.id.errorMessage);

		// A null adapter leaves whatever list is already shown in place.
		if (wifiAccesspointAdapter != null) {
			lstScans.setAdapter(wifiAccesspointAdapter);
		}

		lstScans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				lastScanResult = (ScanResult) parent.getItemAtPosition(position);

				// Assigning the field first makes the next setupWiFiConnectListener call return
				// this same instance, so the dialog and handleDetailedState share one listener.
				wifiConnectionListener = setupWiFiConnectListener();
				wifiSetupDialog = DialogFactory.createWiFiConnectDialog(getContext(), fm, lastScanResult, setupWiFiConnectListener(), setupWifiDialogDismissListener());
				wifiSetupDialog.show(fm, "wifi_setup_dialog");
			}
		});
	}

	private void initWifiButtons() {
		btnScan = (ImageButton) findViewById(R.id.btnScan);
		btnAddNetwork = (ImageButton) findViewById(R.id.btnAddNetwork);

		btnAddNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.trackEvent(getContext(), "OOB", "Wifi", "AddNetwork", 0);
				// Once the user takes over, the initial receiver is dropped so it no longer
				// reports a connection by itself.
				if (initialBroadcastReceiver != null) {
					getContext().unregisterReceiver(initialBroadcastReceiver);
					initialBroadcastReceiver = null;
				}

				wifiConnectionListener = setupWiFiConnectListener();
				wifiAddDialog = DialogFactory.createWiFiAddDialog(getContext(), fm, wifiConnectionListener);
				wifiAddDialog.show(fm, "wifi_add_dialog");
			}
		});

		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsHelper.onRescan(getContext());
				Analytics.trackEvent(getContext(), "OOB", "Wifi", "Scan", 0);
				if (initialBroadcastReceiver != null) {
					getContext().unregisterReceiver(initialBroadcastReceiver);
					initialBroadcastReceiver = null;
				}

				// Hide the 'no wireless networks' label
				showProgressPage(false, true);
				TextView txt = (TextView) findViewById(R.id.lblNoWifi);
				txt.setVisibility(View.GONE);

				// Scan networks with wiFiAccesspointAdapter
				WiFi.scanWifiNetworks(getContext(), new WiFiListener() {
					@Override
					public void onWiFiAccessPointResults(WiFiAccessPointAdapter wifiAccesspointAdapter) {
						// showProgressPage above has already started a scan that flips the
						// screens; this second scan only refreshes the list's adapter.
						initSelectNetworksScreen(wifiAccesspointAdapter);
					}
				});
			}
		});
	}

	public void dismissWifiDialog() {
		if (wifiSetupDialog != null) {
			wifiSetupDialog.dismiss();
		}
		if (wifiAddDialog != null) {
			wifiAddDialog.dismiss();
		}
	}

	/**
	 * The walled-garden check runs on a background thread because it may touch the network, and
	 * its result is acted on in onPostExecute on the UI thread.
	 */
	private void stepCompleteNotifier() {
		// Check if we are behind a captive portal before marking setup as complete
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return WiFi.isWalledGardenConnection(getContext());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					CaptivePortalDialog captivePortalDialog = new CaptivePortalDialog(getContext(), setupWiFiConnectListener());
					// The add dialog wins when both dialog references are set; when neither is
					// set, the captive-portal result is dropped and the step stays incomplete.
					if (wifiAddDialog != null) {
						wifiAddDialog.displayCaptivePortalMessage(captivePortalDialog);
					} else if (wifiSetupDialog != null) {
						wifiSetupDialog.displayCaptivePortalMessage(captivePortalDialog);
					}
				} else {
					isConnected = true;
					isComplete = true;
					if (stepCompListener != null) {
						stepCompListener.onStepComplete();
					}
				}
			}
		};
		task.execute();
	}

	@Override
	public boolean isComplete() {
		return isComplete;
	}

	private WiFiConnectionListener setupWiFiConnectListener() {

		// This returns the stored listener when there is one, and otherwise a fresh, unstored one
		// that behaves the same because it holds no state of its own.
		return (wifiConnectionListener != null) ? wifiConnectionListener : new WiFiConnectionListener() {

			@Override
			public void onConnectionSucess() {
				connectedToNetwork();
				stepCompleteNotifier();
				disableTimer();
			}

			@Override
			public void onConnectionFailure() {
				if (wifiAddDialog != null) {
					wifiAddDialog.displayErrorMessage();
				}
				if (wifiSetupDialog != null)
					wifiSetupDialog.displayErrorMessage();

			}

			@Override
			public void onStateChanged(DetailedState info) {
				handleDetailedState(info, false);

			}

			// Dropping the current network and returning to scanning lets the user pick a network
			// again.
			public void onDisconnect() {
				WiFi.killNetwork(getContext());
				showProgressPage(false, true);

			}
		};

	}

	/*
	 * Creates the base eventlistener that listens for dialog closure, need to
	 * pass in instance of this in when creating the dialog
	 */
	public WifiDialogDismissListener setupWifiDialogDismissListener() {
		// This also replaces the listener created in setupView, so dialogDismissListener points at
		// the latest listener handed out.
		dialogDismissListener = new WifiDialogDismissListener() {

			@Override
			public void DialogClosed() {
				disableTimer();
			}
		};

		return dialogDismissListener;
	}

	/**
	 * For example, CONNECTING then DISCONNECTED sets disconnecting, and a following IDLE cancels
	 * the timer and reports failure. CONNECTING then CONNECTED cancels the timer and reports
	 * success. A DISCONNECTED that comes right after IDLE or DISCONNECTED does not count as a
	 * drop.
	 */
	private void handleDetailedState(DetailedState info, boolean fromCustomConnect) {
		wifiStatusHolder = info;
		android.util.Log.e("WiFi Status: ", "" + info);

		if (newConnection) {
			newConnection = false;

			// A non-null handler means a timeout is already pending, so a second one is not
			// scheduled.
			if (handler == null) {
				handler = new Handler();
				final Handler timeoutHandler = handler;
				t = new Timer();
				disconnecting = false;

				// Timer to kill the connection if still trying to connect or
				// disconnect after WIFI_TIMEOUT
				TimerTask connectionTask = new TimerTask() {

					@Override
					public void run() {
						// The TimerTask runs on the Timer's own thread, so the work is posted to
						// the Handler, which belongs to the thread that created it here; it is
						// held locally, as disableTimer may null the field meanwhile.
						timeoutHandler.post(new Runnable() {
							@Override
							public void run() {

								// handler is checked again because disableTimer may have run
								// between posting and running; a CONNECTED state also spares the
								// connection.
								if (handler != null && wifiStatusHolder != DetailedState.CONNECTED) {
									android.util.Log.e("KILL", "kill");
									WiFi.killNetwork(getContext());
									setupWiFiConnectListener().onConnectionFailure();
									disableTimer();
								}
								handler = null;
							}
						});
					}
				};

				t.schedule(connectionTask, WIFI_TIMEOUT);
			}
		}

		if (info == DetailedState.DISCONNECTED) {
			// Only a drop from an active state, such as CONNECTING or AUTHENTICATING, counts as
			// disconnecting.
			if (previousState != null && previousState != DetailedState.IDLE && previousState != DetailedState.DISCONNECTED) {
				disconnecting = true;
			}
		} else if (info == DetailedState.IDLE) {
			if (disconnecting) {
				disableTimer();
				setupWiFiConnectListener().onConnectionFailure();
			}
		} else if (info == DetailedState.CONNECTED) {
			// The timer is cancelled before success is reported, so the pending timeout cannot
			// kill the new connection.
			disableTimer();
			setupWiFiConnectListener().onConnectionSucess();
			disconnecting = false;
		} else {
			disconnecting = false;
		}
		previousState = info;
	}

	/**
	 * Timer.cancel discards any scheduled task, and nulling handler lets handleDetailedState
	 * schedule a fresh timeout the next time newConnection is true.
	 */
	private void disableTimer() {

		if (t != null) {
			t.cancel();
		}
		handler = null;
	}

	public static float convertDpToPixel(float dp, Context context) {

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Android's baseline density is 160 dpi, so for example 10 dp at 240 dpi gives 10 × 1.5 =
		// 15 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public void setPasswordVisibility(boolean isVisible) {
		// errorMessageText is looked up only in initSelectNetworksScreen, so this must be called
		// after the network list has been shown.
		errorMessageText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

}
