/*
 * Form for joining a network typed by hand, with fields for SSID, security type and password, plus
 * a waiting page inside a flipper. Typing in the SSID field reports step success or failure to the
 * step listener, and the spinner choice decides whether the password row shows.
 * connectToCustomNetwork passes the entries to WiFi.addCustomNetwork and starts a 30 second
 * watchdog. If Wi-Fi is still not connected when the watchdog fires, the view flips back to the
 * form with an error shown; disableTimer cancels the watchdog.
 */
package com.garridex.setupwizard.views.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.analytics.AnalyticsHelper;
import com.garridex.setupwizard.utils.wifi.WiFi;
import com.garridex.setupwizard.utils.wifi.listeners.WiFiConnectionListener;
import com.garridex.setupwizard.views.HeaderViewDialog;
import com.garridex.setupwizard.views.adapter.SecurityAdapter;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiAddView extends FrameLayout {

	/**
	 * Watchdog delay in milliseconds, which is 30 seconds.
	 */
	private static final long WIFI_TIMEOUT=30000;
	/**
	 * Selected security index; stays -1 until the spinner reports a selection, and is passed to
	 * addCustomNetwork as it stands.
	 */
	int position = -1;
	CheckBox  chkShowPassword;
	private WiFiConnectionListener _listener;
	private HeaderViewDialog headerViewDialog;
	EditText inputSSID;
	EditText inputPassword;
	private Spinner spnSecurity;
	private ViewFlipper vfo;
	/**
	 * Must be set through setStepCompleteListener before the user types an SSID, because the text
	 * watcher calls it without a null check.
	 */
	private StepCompleteListener stepCompleteListener;
	private LinearLayout errorMessageText;
	TableRow passwordRow;
	private ProgressBar pgLoading;
	/**
	 * Watchdog from the latest connect attempt; null until connectToCustomNetwork runs.
	 */
	private Timer t;

	public WiFiAddView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	public WiFiAddView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout();
	}

	/**
	 * Only this constructor sets _listener; views built from XML leave it null, and that null is
	 * what reaches addCustomNetwork.
	 */
	public WiFiAddView(Context context, WiFiConnectionListener listener) {
		super(context);
		this._listener = listener;
		inflateLayout();
	}

	private void inflateLayout() {
		inflate(getContext(), R.layout.wifi_create_network_dialog, this);

		headerViewDialog = (HeaderViewDialog)this.findViewById(R.id.wifiHeader);
		headerViewDialog.setTitle(R.string.wifi_add_a_network);
		// setup looks up children of the inflated layout, so it must run after inflate.
		setup();
	}

	private void setup() {	

		vfo  = (ViewFlipper)this.findViewById(R.id.wifiAddFlipper);
		spnSecurity = (Spinner)this.findViewById(R.id.spnAuthType);
		inputSSID = (EditText)findViewById(R.id.inputSSID);
		inputSSID.setSingleLine(true);
		inputSSID.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty SSID, even a single space, counts as complete; clearing the field
				// fails the step.
				if(s.toString().equals("")) 
					stepCompleteListener.onStepFail();
				else
					stepCompleteListener.onStepComplete();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		String[] securityTypes = getResources().getStringArray(R.array.wifi_security_types);
		chkShowPassword =  (CheckBox)findViewById(R.id.chkShowPasswordManul);

		// Wraps the array in an ArrayList, giving the adapter a resizable list rather than the
		// fixed-size one that Arrays.asList returns.
		SecurityAdapter adapter = new SecurityAdapter(getContext(), R.layout.simple_picker_item, R.id.locale, new ArrayList<String>(Arrays.asList(securityTypes)));
		spnSecurity.setAdapter(adapter);

		inputPassword = (EditText)findViewById(R.id.inputPasswordManual);
		pgLoading = (ProgressBar)findViewById(R.id.pgLoading);
		passwordRow = (TableRow)findViewById(R.id.rowPassword);
		errorMessageText = (LinearLayout)findViewById(R.id.errorMessage);


		spnSecurity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Stored for getSecurity and addCustomNetwork; an index other than 0, 1 or 2
				// leaves the password row as it was.
				WiFiAddView.this.position = position;

				//The first security type needs no password, so hide password field
				if(position == 0) {
					passwordRow.setVisibility(View.GONE);
					//otherwise (1 or 2) show the password field
				} else if (position == 1 || position == 2) {
					passwordRow.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					// A null transformation shows the password as plain text; the else branch
					// masks it again.
					inputPassword.setTransformationMethod(null);
				} else {
					inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		// Starts checked, so the password stays readable until the user unchecks the box.
		chkShowPassword.setChecked(true);
	}

	public void setStepCompleteListener(StepCompleteListener stepCompleteListener) {
		this.stepCompleteListener = stepCompleteListener;
	}

	public void connectToCustomNetwork() {
		
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the page flips to the waiting view.
		imm.hideSoftInputFromWindow(inputPassword.getWindowToken(), 0);
		WiFi.killNetwork(getContext());

		String ssid = inputSSID.getText().toString();
		String password = inputPassword.getText().toString();

		// position is still -1 here if no security type was ever selected.
		WiFi.addCustomNetwork(getContext(), ssid, password, _listener, position);
		
		// The Handler is bound to the calling thread, so the timeout check runs there rather than
		// on the Timer's background thread; view changes need the UI thread.
		final Handler handler = new Handler();
		t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ConnectivityManager connManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	
						// At timeout, only a still-disconnected Wi-Fi counts as failure: the
						// failure is logged, the broadcast receiver is stopped, and the form
						// returns with the error shown.
						if (!mWifi.isConnected()) {
							AnalyticsHelper.onAddNetworkFailure(getContext());
							WiFi.unregisterWifiBroadcastReceiver(getContext());
							showErrorDialog();
						}
					}
				});
			}
		}, WIFI_TIMEOUT);
		
		// Child 1 is the waiting page with the loading indicator; showErrorDialog flips back to
		// child 0.
		vfo.setDisplayedChild(1);
		pgLoading.setVisibility(View.VISIBLE);
	}
	
	public void disableTimer() {
		// The null check covers a call made before any connect attempt.
		if (t!=null) {
			t.cancel();
		}
	}

	public void showCaptivePortal(){
		// Reuses the waiting page but replaces the loading indicator with the authentication
		// message.
		vfo.setDisplayedChild(1);
		TextView authenticationMessage = (TextView)findViewById(R.id.authenticationMessage);

		pgLoading.setVisibility(View.GONE);
		authenticationMessage.setVisibility(View.VISIBLE);
	}

	public void showErrorDialog() {
		// The error appears inline on the form page rather than as a separate dialog, so the user
		// can edit the fields and retry.
		vfo.setDisplayedChild(0);
		errorMessageText.setVisibility(VISIBLE);
	}

	/**
	 * Returns the spinner index, or -1 when nothing has been selected.
	 */
	public int getSecurity() {
		return this.position;
	}

	public boolean isShowPasswordChecked() {
		return this.chkShowPassword.isChecked();
	}
	
}
