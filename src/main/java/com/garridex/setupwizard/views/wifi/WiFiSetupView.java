/*
 * Shows the details of one scanned access point (its name, signal strength and security type) and
 * collects a password when the network is secured. connect starts the attempt through WiFi and
 * reports to the listener given at construction. The owner then calls showCaptivePortal or
 * showErrorDialog to reflect the outcome. The ViewFlipper's child 0 holds the form, and child 1
 * holds the progress spinner and the captive-portal message.
 */
package com.garridex.setupwizard.views.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.utils.wifi.WiFi;
import com.garridex.setupwizard.utils.wifi.listeners.WiFiConnectionListener;
import com.garridex.setupwizard.views.HeaderViewDialog;

public class WiFiSetupView extends FrameLayout {
	private ViewFlipper vfo;
	private TableRow passwordRow;
	public EditText inputPassword;
	private LinearLayout errorMessageText;
	private ProgressBar pgLoading;
	private HeaderViewDialog headerViewDialog;
	private CheckBox chkShowPassword;

	private ScanResult _result;
	private WiFiConnectionListener _listener;

	public WiFiSetupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout();
	}

	public WiFiSetupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	/**
	 * This constructor sets _result and _listener before calling inflateLayout, because setup
	 * reads _result right away.
	 */
	public WiFiSetupView(Context context, ScanResult res, WiFiConnectionListener listener) {
		super(context);
		_result = res;
		_listener = listener;
		inflateLayout();
	}

	private void inflateLayout() {
		inflate(getContext(), R.layout.wifi_add_dialog, this);
		// Inflated from a layout, the view has no scan result to set up from.
		if (_result != null) {
			setup();
		}
	}

	private void setup() {

		headerViewDialog = (HeaderViewDialog) findViewById(R.id.wifiHeader);
		headerViewDialog.setTitle(_result.SSID);

		String[] securityIds = getResources().getStringArray(R.array.wifi_security_types);

		vfo = (ViewFlipper) findViewById(R.id.wifiAddFlipper);

		TextView txtSignalStrength = (TextView) findViewById(R.id.txtSignalStrength);
		txtSignalStrength.setText(WiFi.getSignalStrength(_result));

		errorMessageText = (LinearLayout) findViewById(R.id.errorMessage);

		TextView txtSecurity = (TextView) findViewById(R.id.txtSecurity);
		// The value from WiFi.getSecurity indexes the wifi_security_types string array, so the two
		// must stay aligned.
		txtSecurity.setText(securityIds[WiFi.getSecurity(_result)]);
		passwordRow = (TableRow) findViewById(R.id.rowPassword);
		inputPassword = (EditText) findViewById(R.id.inputManualPassword);

		pgLoading = (ProgressBar) findViewById(R.id.pgLoading);

		chkShowPassword = (CheckBox) findViewById(R.id.chkShowPassword);
		chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					inputPassword.setTransformationMethod(null);
				} else {
					inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		// Checking the box after the listener is attached fires the listener, so the password
		// starts out shown as plain text.
		chkShowPassword.setChecked(true);

		// Open networks need no password
		if (WiFi.getSecurity(_result) == WiFi.SECURITY_NONE) {
			passwordRow.setVisibility(View.GONE);
		} else {
			passwordRow.setVisibility(View.VISIBLE);
		}
	}

	public void connect() {

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputPassword.getWindowToken(), 0);

		// The current network is dropped before the new attempt starts.
		WiFi.killNetwork(getContext());

		String password = inputPassword.getText().toString();
		vfo.setDisplayedChild(1);
		pgLoading.setVisibility(View.VISIBLE);
		// The outcome arrives through _listener, and this view stays on the progress child until
		// showCaptivePortal or showErrorDialog is called.
		WiFi.connectToNetwork(getContext(), _result, password, _listener, null);
	}

	public void showCaptivePortal() {
		vfo.setDisplayedChild(1);
		TextView authenticationMessage = (TextView) findViewById(R.id.authenticationMessage);
		// The spinner is replaced by the authentication message on the same progress child.
		pgLoading.setVisibility(GONE);
		authenticationMessage.setVisibility(VISIBLE);
	}

	public void showErrorDialog() {
		// Returning to the form lets the user correct the password and try again.
		vfo.setDisplayedChild(0);
		errorMessageText.setVisibility(VISIBLE);
	}

	public int getSecurity() {
		return WiFi.getSecurity(_result);
	}

	public boolean isShowPasswordChecked() {
		return chkShowPassword.isChecked();
	}
}
