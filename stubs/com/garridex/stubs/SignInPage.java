/*
 * Stands in for the store's sign-in service as the sign-in WebView shows it. WebView loads no page
 * under Robolectric, so this shadow of WebView plays the page for the WebViewClient the app sets:
 * a load calls onPageStarted and, after the page's load time, onPageFinished, or onReceivedError
 * first while the network is failing. What a user does on a shown store page (signing in, creating
 * an account, its "forgot password", back and outside links) makes the page navigate to the
 * event-scheme URL the service sends, handed to shouldOverrideUrlLoading as a page's navigation
 * is. The service answers from the URL it was given (the sign-in page's wslang gives the currency)
 * and from its own state: the accounts it holds and whether the network is failing. Other
 * WebViews (an outside link's dialog, the captive portal's) load their pages the same way; a
 * plain-http page comes over the network the device is on (Internet), which may redirect it, and
 * a captive portal's page takes the user's acceptance as its form's post.
 */
package com.garridex.stubs;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garridex.setupwizard.utils.signin.WebViewClientImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

@Implements(WebView.class)
public class SignInPage extends ShadowWebView {

	/** How long a page takes to load. */
	public static final long LOAD_MILLIS = 300;

	/** The service's accounts: email to {password, userId, userKey}. */
	private static final Map<String, String[]> accounts = new HashMap<>();
	private static boolean networkFailing;

	/** The store page this view shows, once loaded; null while loading, after an error or elsewhere. */
	private String shown;

	static void resetService() {
		accounts.clear();
		networkFailing = false;
	}

	/** An account the service already holds. */
	public static void addAccount(String email, String password) {
		accounts.put(email, new String[] {password, UUID.randomUUID().toString(),
				UUID.randomUUID().toString()});
	}

	public static void setNetworkFailing(boolean failing) {
		networkFailing = failing;
	}

	/** A constant of the app's client: the event scheme, the login action and its keys. */
	static String clientConstant(String name) {
		try {
			Field field = WebViewClientImpl.class.getDeclaredField(name);
			field.setAccessible(true);
			return (String) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		pushEntryToHistory(url);
		play(url);
	}

	@Implementation
	protected void goBack() {
		boolean back = canGoBack();
		super.goBack();
		if (back) {
			play(getUrl());
		}
	}

	private void play(final String url) {
		shown = null;
		final WebView view = (WebView) realView;
		final WebViewClient client = getWebViewClient();
		if (client == null) {
			return;
		}
		final boolean fails = networkFailing && url.startsWith("http");
		Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> client.onPageStarted(view, url, null));
		main.postDelayed(() -> {
			if (!url.equals(getUrl())) {
				return; // a later load stopped this one
			}
			String page = fails ? null : url.startsWith("http:") ? load(url) : url;
			if (page == null) {
				client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP,
						"net::ERR_NAME_NOT_RESOLVED", url);
			} else if (url.startsWith("http")) {
				shown = page;
			}
			client.onPageFinished(view, page == null ? url : page);
		}, LOAD_MILLIS);
	}

	/** A plain-http page over the network: the address it lands on after redirects, or null when it can't be had. */
	private static String load(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				return connection.getResponseCode() < 400 ? connection.getURL().toString() : null;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** The user accepts the terms on the shown captive portal's page: its form posts back to it; false when refused. */
	public boolean acceptPortalTerms() {
		if (shown == null || !shown.startsWith("http:")) {
			return false;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(shown).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.getOutputStream().close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	private boolean onSignInForm() {
		return shown != null && Uri.parse(shown).getPath().endsWith("ftux");
	}

	/** The user signs in on the shown sign-in page; false when the page refuses it. */
	public boolean signIn(String email, String password) {
		String[] account = accounts.get(email);
		if (!onSignInForm() || account == null || !account[0].equals(password)) {
			return false;
		}
		return userEvent("UserAuthenticated", email, account);
	}

	/** The user creates an account on the shown sign-in page; false when the email is taken. */
	public boolean createAccount(String email, String password) {
		if (!onSignInForm() || accounts.containsKey(email)) {
			return false;
		}
		addAccount(email, password);
		return userEvent("UserCreated", email, accounts.get(email));
	}

	public boolean tapForgotPassword() {
		return onSignInForm() && navigate(event("ForgotPassword").build());
	}

	public boolean tapBack() {
		return shown != null && navigate(event("AppBack").build());
	}

	public boolean tapLink(String url) {
		return shown != null && navigate(event("ExternalNavigate").appendQueryParameter(
				clientConstant("RESPONSE_PARAM_NAVIGATE_URL"), url).build());
	}

	private boolean userEvent(String type, String email, String[] account) {
		Locale locale = Locale.forLanguageTag(Uri.parse(shown).getQueryParameter("wslang"));
		String currency = locale.getCountry().isEmpty() ? "USD"
				: Currency.getInstance(locale).getCurrencyCode();
		return navigate(event(type).appendQueryParameter("userId", account[1])
				.appendQueryParameter("userKey", account[2]).appendQueryParameter("email", email)
				.appendQueryParameter("currency", currency).build());
	}

	private static Uri.Builder event(String type) {
		return new Uri.Builder().scheme(clientConstant("KOBO_EVENT")).authority(type);
	}

	/** As a page's navigation: the client may take it, else the view loads it. */
	private boolean navigate(Uri uri) {
		WebView view = (WebView) realView;
		if (!getWebViewClient().shouldOverrideUrlLoading(view, uri.toString())) {
			view.loadUrl(uri.toString());
		}
		return true;
	}
}
