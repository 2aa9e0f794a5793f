/*
 * Shown once a new Wi-Fi connection turns out to sit behind a captive portal: the portal's page
 * opens in a WebView so the user can log in or accept its terms there. The close button checks
 * the connection again off the UI thread. When the internet is reachable, the listener hears
 * onConnectionSucess; when it is still blocked, or the dialog is cancelled with the back key, the
 * listener hears onDisconnect, which forgets the network and rescans.
 */
package com.garridex.setupwizard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garridex.setupwizard.utils.wifi.WiFi;
import com.garridex.setupwizard.utils.wifi.listeners.WiFiConnectionListener;

public class CaptivePortalDialog extends Dialog {

	private final WiFiConnectionListener listener;
	private final WebView webView;
	private final View closeButton;

	public CaptivePortalDialog(Context context, WiFiConnectionListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_dialog);

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps the portal's redirects and forms inside the dialog.
		webView.setWebViewClient(new WebViewClient());

		closeButton = findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeButton.setEnabled(false);
				checkConnection();
			}
		});

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CaptivePortalDialog.this.listener.onDisconnect();
			}
		});
	}

	/**
	 * Any plain http address is redirected to the portal, so the page is loaded only when the
	 * dialog is shown.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		webView.loadUrl(WiFi.CAPTIVE_PORTAL_URL);
	}

	private void checkConnection() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return WiFi.isWalledGardenConnection(getContext());
			}

			@Override
			protected void onPostExecute(Boolean blocked) {
				dismiss();
				if (blocked) {
					listener.onDisconnect();
				} else {
					listener.onConnectionSucess();
				}
			}
		}.execute();
	}
}
