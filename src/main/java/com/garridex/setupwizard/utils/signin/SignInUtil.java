package com.garridex.setupwizard.utils.signin;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.utils.providers.ConfigurationProvider;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;

/**
 * Utility class to be used for displaying information from the sign-in page via a WebView.
 * 
 */
public class SignInUtil {

    /** The my web view. */
    private final WebView myWebView;
    /** The activity. */
    private final Activity activity;
    /** The m web view client. */
    private final WebViewClientImpl mWebViewClient;


    /**
     * Instantiates a new sign in util.
     *
     * @param activity the activity
     * @param myWebView the my web view
     * @param callback the callback
     */
    public SignInUtil(final Activity activity, final WebView myWebView, final StepCompleteListener callback) {
	this.activity = activity;
	this.myWebView = myWebView;

	// set the Activity to control
	mWebViewClient = new WebViewClientImpl(activity);
	// init the callback for future use
	mWebViewClient.setListener(callback);
    }


    /**
     * Sets the configuration.
     *
     * @param configuration the new configuration
     */
    public void setConfiguration(ConfigurationProvider configuration) {
	mWebViewClient.setConfiguration(configuration);
    }


    /**
     * Inits the url
     * 
     * @param url
     */
    public void loadUrl(String url) {

	// delete cookies and history
	CookieManager.getInstance().removeAllCookie();
	myWebView.clearHistory();

	final Uri uri = Uri.parse(url);

	if (uri != null) {

	    // allow JavaScript in the web display
	    myWebView.getSettings().setJavaScriptEnabled(true);

	    // handle page events and custom URLs
	    myWebView.setWebViewClient(mWebViewClient);

	    Log.d("OOB", getClass().toString() + ": loadUrl(" + uri.toString() + ")");
	    myWebView.loadUrl(uri.toString());

	} else {
	    Log.d("OOB", getClass().toString() + ": WebstoreProxyURL is unavailable. Displaying error dialog.");
	    activity.showDialog(R.id.dialog_error_try_again_later);
	}
    }
}
