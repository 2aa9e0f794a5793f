/*
 * Shows a page that the sign-in page asked to open outside itself, such as terms or help, in a
 * WebView over the activity, with a close button that dismisses it.
 */
package com.garridex.setupwizard;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebDialog extends Dialog {

	public WebDialog(Activity owner, String url) {
		super(owner);
		setOwnerActivity(owner);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_dialog);

		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links followed on the page open in the dialog too.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
