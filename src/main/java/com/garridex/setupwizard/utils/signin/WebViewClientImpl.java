/*
 * A WebView client that drives the setup wizard's sign-in pages and turns custom "kobo" scheme
 * links into app actions. Normal pages show or hide the shared loading indicator and switch the
 * navigation bar depending on whether the host is the store site. When the page reports that a
 * user was authenticated or created, it stores the email, collects cookies and broadcasts a login
 * intent to the reading app. It then polls once a second in the background until an account
 * exists, and only then reports the step complete. setListener and setConfiguration must be called
 * before pages load, because the callbacks use both without null checks in most places.
 */
package com.garridex.setupwizard.utils.signin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garridex.account.AccountUtil;
import com.garridex.readerlibrary.external.KoboContentContract;
import com.garridex.setupwizard.R;
import com.garridex.setupwizard.WebDialog;
import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.utils.providers.ConfigurationProvider;
import com.garridex.setupwizard.views.ScrollChangedWebView;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;

import java.net.MalformedURLException;
import java.net.URL;

public class WebViewClientImpl extends WebViewClient {
	
	// constances
	public static final String PACKAGE_NAME = "com.kobobooks.android.";
	public static final String CREATE_ACCOUNT = "CREATE_ACCOUNT";
	public static final String HEADER_TEXT = "HEADER_TEXT";
	
	private static final String LOG_TAG = "OOB";
	
	private static final String ACTION_LOGIN = "com.kobobooks.android.ACTION_LOGIN";
	private static final String READING_APP_PACKAGE_NAME = "com.kobobooks.android";
	private static final String AFFILIATE_NAME_KEY = "com.kobobooks.android.AFFILIATE_NAME";

	private static final String USER_ID_KEY = "com.kobobooks.android.LOGIN_USER_ID";
	private static final String USER_KEY_KEY = "com.kobobooks.android.LOGIN_USER_KEY";
	private static final String KOBO_COOKIE_KEY = "com.kobobooks.android.KOBO_COOKIE";
	private static final String CURRENCY_KEY = "com.kobobooks.android.CURRENCY";
	private static final String EMAIL_KEY = "com.kobobooks.android.LOGIN_EMAIL";
	private static final String DEVICE_KEY = "com.kobobooks.android.DEVICE_ID";

	private static final String KOBO_EVENT = "kobo";
	private static final String RESPONSE_PARAM_NAVIGATE_URL = "navigateUrl";

	private static final String EXTERNAL_NAVIGATE_EVENT = "ExternalNavigate";
	private static final String FORGOT_PASSWORD = "ForgotPassword";
	private static final String BACK_BUTTON_EVENT = "AppBack";
	
	private static final String USER_AUTHENTICATED = "UserAuthenticated";
	private static final String USER_CREATED = "UserCreated";
	
	private static final String KOBO_URL = "kobobooks.com";
	
	private StepCompleteListener listener;
	
	private ConfigurationProvider mConfiguration;
	
	private final Activity mOwner;
	
	/**
	 * When true, requests to hide the loading indicator are ignored, so it stays up through page
	 * loads until the account check finishes.
	 */
	private boolean mKeepProgressBar = false;

	/**
	 * Static, so it is shared by all instances. A new check cancels any check still running, and
	 * at most one poll loop is active.
	 */
	private static AsyncTask<Void, Void, Void> mCheckAccountTask = null;

	/**
	 * Posted to the WebView so the account check starts on the UI thread, as AsyncTask.execute
	 * requires.
	 */
	private Runnable mAccountTypeRunnable = new Runnable() {

		@Override
		public void run() {
			// Check account type
			startCheckAccountTask();
		}
	};

	public WebViewClientImpl(Activity owner) {
		mOwner = owner;
	}

	public void setListener(StepCompleteListener listener) {
		this.listener = listener;
	}
	
	public void setConfiguration(ConfigurationProvider configuration) {
		mConfiguration = configuration;
	}
	
	public ConfigurationProvider getConfiguration() {
		return mConfiguration;
	}
	
	/**
	 * Cancelling the handler stops the load of any page with a certificate error. Such pages are
	 * never shown.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		Log.d(LOG_TAG, getClass() + ": +onReceivedSslError()");
	    handler.cancel();
    }
	
	/**
	 * The step failure is reported only when the WebView is visible, but the try-again dialog is
	 * shown on every load error.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.d(LOG_TAG, getClass() + ": +onReceivedError()");
		if (view.isShown() && listener != null) {
			listener.onStepFail();
		}
		mOwner.showDialog(R.id.dialog_error_try_again_later);
	}
	
	public Activity getOwner() {
		return mOwner;
	}

	/**
	 * Showing always takes effect. Hiding is skipped while mKeepProgressBar is set, and nothing
	 * happens if the layout has no loading_indicator view.
	 */
	private void showProgress(boolean show) {
		if (!mKeepProgressBar || show) {
			View progressIndicator = mOwner.findViewById(R.id.loading_indicator);
			if (progressIndicator != null) {
				progressIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d(LOG_TAG, getClass() + ": +onPageStarted("
				+ url + ")");
		showProgress(true);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d(LOG_TAG, getClass() + ": +onPageFinished("
				+ url + ")");
		showProgress(false);
		// Clears the keep flag after the hide attempt, so the hide just above still respects it.
		mKeepProgressBar = false;
		try {
			listener.onNavigationBarDisabled(!new URL(url).getHost().contains(KOBO_URL));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		ScrollChangedWebView scrollWebView = (ScrollChangedWebView)view;
		// Reports a scroll change with equal old and new positions, so the view reacts to its
		// current scroll position after each page load. This assumes every WebView using this
		// client is a ScrollChangedWebView.
		scrollWebView.onScrollChanged(scrollWebView.getScrollX(), 
				scrollWebView.getScrollY(), 
				scrollWebView.getScrollX(), 
				scrollWebView.getScrollY());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
		Log.d(LOG_TAG, getClass() + ": +shouldOverrideUrlLoading("
				+ urlString + ")");
		boolean handled = false;
		Uri url = Uri.parse(urlString);
		if (url.getScheme().equals(KOBO_EVENT)) {
			// This is to catch local event loading.
			String requestType = url.getAuthority();
			if (requestType.equals(USER_AUTHENTICATED) || requestType.equals(USER_CREATED)) {
				Persistence.getInstance().setNewUser(requestType.equals(USER_CREATED));
				Log.d(LOG_TAG, getClass() + ": "
						+ requestType);
				String userId = url.getQueryParameter("userId");
				Log.d(LOG_TAG, getClass() + ": userId = "+userId);
				String userKey = url.getQueryParameter("userKey");
				Log.d(LOG_TAG, getClass() + ": userKey received = "+(userKey != null));
				String email = url.getQueryParameter("email");
				Log.d(LOG_TAG, getClass() + ": email = "+email);
				
				String currency = url.getQueryParameter("currency");
				
				mConfiguration.setEmail(email);
				
				// Syncs cookies and drops session cookies before reading the cookies for
				// kobobooks.com, so only persistent cookies go into the broadcast.
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mOwner);
				cookieSyncManager.sync();
				CookieManager.getInstance().removeSessionCookie();
				String koboCookies = CookieManager.getInstance().getCookie(KOBO_URL);
				
				Intent request = new Intent(ACTION_LOGIN);
				request.setPackage(READING_APP_PACKAGE_NAME);
				// Lets the broadcast reach the reading app even when that app has never been
				// started or was force-stopped.
				request.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				request.putExtra(AFFILIATE_NAME_KEY,
						mConfiguration.getAffiliateName());
				request.putExtra(USER_ID_KEY, userId);
				request.putExtra(USER_KEY_KEY, userKey);
				request.putExtra(EMAIL_KEY, email);
				request.putExtra(CURRENCY_KEY, currency);
				request.putExtra(DEVICE_KEY, mConfiguration.getSaltedDeviceId());
				request.putExtra(KOBO_COOKIE_KEY, koboCookies);
				// Adds the extras from the configuration bundle after the login extras, so a key
				// that appears in both takes the bundle's value.
				request.putExtras(mConfiguration.getConfiguration().getBundle());
				getOwner().sendBroadcast(request);
				
				// Keep the progress bar on until we get the response indicating completion
				mKeepProgressBar = true;
				showProgress(true);
				
				// Check account type
				view.removeCallbacks(mAccountTypeRunnable);
				view.post(mAccountTypeRunnable);
			} else if (requestType.equals(FORGOT_PASSWORD)) {
				view.loadUrl(mConfiguration.getConfiguration().getPasswordUrl());
			} else if (requestType.equals(BACK_BUTTON_EVENT)) {
				// Uses the WebView history first. Only at its start is the back event passed to
				// the listener.
				if (view.canGoBack()) {
					view.goBack();
				} else {
					listener.onBackButtonEvent();
				}
			} else if (requestType.equals(EXTERNAL_NAVIGATE_EVENT)) {
				final String resultEventUrl = url
						.getQueryParameter(RESPONSE_PARAM_NAVIGATE_URL);
				
				/*open dialog*/
				WebDialog webDialog = new WebDialog(mOwner, resultEventUrl);
				webDialog.show();
			}
			handled = true;
		}
		
		return handled;
	}
	
	/**
	 * Polls AccountUtil.getKoboUser every second off the UI thread until a user exists or the task
	 * is cancelled. onPostExecute then runs on the UI thread to finish the step and release the
	 * progress bar. A cancelled task does not reach onPostExecute, so a replaced check never
	 * reports completion.
	 */
	private void startCheckAccountTask() {
		if (mCheckAccountTask != null) {
			mCheckAccountTask.cancel(true);
		}
		mCheckAccountTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					while (!isCancelled()) {
						if (AccountUtil.getKoboUser(mOwner) != null) {
							// The child-account result is only logged and does not change what
							// happens next.
							boolean isChildAccount = KoboContentContract.User.isChildUser(mOwner, true);
							Log.d(LOG_TAG, getClass()+": isChildAccount = "+isChildAccount);
							return null;
						}
						Thread.sleep(1000l);
					}
				} catch (InterruptedException e) {
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
        		mCheckAccountTask = null;        		
            	if (listener != null) {
            		listener.onStepComplete();
            	}
            	mKeepProgressBar = false;
    			showProgress(false);
		    }
		    
		};
		mCheckAccountTask.execute();
	}
}
