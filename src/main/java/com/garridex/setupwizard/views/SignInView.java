/*
 * Hosts the sign-in web page and the signed-in summary panel for the setup flow. A SignInUtil
 * drives the web view and calls back here. On success this view blanks the page, stores the email
 * in Persistence, shows the summary and notifies both listeners; on failure it notifies the step
 * listener. The static alreadySigned flag, shared by every instance, keeps the web view hidden
 * once signed in. The change-user button clears that flag and reloads the page. Callers pick
 * between summary and page through showSignInPage.
 */
package com.garridex.setupwizard.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.analytics.AnalyticsHelper;
import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.utils.providers.ConfigurationProvider;
import com.garridex.setupwizard.utils.signin.SignInUtil;
import com.garridex.setupwizard.utils.signin.listeners.SignInListener;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;
import com.garridex.setupwizard.views.listeners.ViewWithCompletionStatus;

public class SignInView extends LinearLayout implements ViewWithCompletionStatus {

	private ScrollChangedWebView webView;
	private TextView userText;
	/**
	 * True while the sign-in page is loaded so the owner can route back presses; cleared on
	 * success.
	 */
	boolean overrideBackButton = false;
	private StepCompleteListener listener;
	private View loadingIndicatorView, signInCompleteView;
	private boolean isComplete;
	private SignInUtil signInUtil;
	private boolean isChangeUser = false;
	private SignInListener signInListener;

	//This will prevent a second signin sequence if we are already signed in
	public static boolean alreadySigned = false;
	/**
	 * Set only by displaySignInPage and never cleared in this class.
	 */
	public static boolean accountSetup = false;

	public static String ACTION_SHOW_NEXT_BUTTON = "ACTION_SHOW_NEXT_BUTTON";
	public SignInView(Context context) {
		super(context);
		setup();
	}

	public SignInView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();

	}

	public SignInView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
		inflate(getContext(), R.layout.sign_in_layout, this);
		this.webView = (ScrollChangedWebView) findViewById(R.id.sign_in_webview);
		// Long clicks are consumed so the web view's own long-press behaviour never runs.
		this.webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		this.webView.setBackgroundColor(Color.TRANSPARENT);
		this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		this.webView.onScrollChanged(this.webView.getScrollX(), this.webView.getScrollY(), this.webView.getScrollX(),
				this.webView.getScrollY());

		this.loadingIndicatorView = findViewById(R.id.loading_indicator);
		this.signInCompleteView = findViewById(R.id.signin_complete_panel);
		this.userText = ((TextView) findViewById(R.id.sign_in_success_user_email));

		View spinnerContainer = findViewById(R.id.loading_indicator);
		// Consumes every touch on the loading indicator, blocking input to views underneath it.
		spinnerContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		Button changeUser = (Button) findViewById(R.id.sign_in_complete_button);
		changeUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing alreadySigned first is what lets loadUrl make the web view visible
				// again after the summary panel is hidden.
				alreadySigned = false;
				signInListener.onSignInUnavailable();
				isComplete = false;
				isChangeUser = true;
				signInCompleteView.setVisibility(GONE);
				loadSignInPage();
			}
		});
		
		// A stored email skips straight to the completed state. Listeners cannot be set yet inside
		// the constructor, so this call notifies none and only updates views, flags and analytics.
		if(Persistence.getInstance().getSigninEmail() != null){
			alreadySigned = true;
			onSigninComplete();
		}
		
		this.signInUtil = new SignInUtil((Activity) this.getContext(), this.webView, new StepCompleteListener() {
			@Override
			public void onStepFail() {
				onSigninFail();
			}
			@Override
			public void onStepComplete() {
				// Blanks the page and clears the cache before the summary panel replaces it.
				webView.loadUrl("about:blank");
				webView.clearCache(true); 
				
				onSigninComplete();
			}
			@Override
			public void onBackButtonEvent() {
				if (listener != null)
					listener.onBackButtonEvent();
			}
			@Override
			public void onNavigationBarDisabled(boolean disable) {
				if (listener != null) {
					listener.onNavigationBarDisabled(disable);
				}	
			}
		});
	}

	public boolean isOverrideBackButton() {
		return overrideBackButton;
	}

	public void setListener(StepCompleteListener listener) {
		this.listener = listener;
	}
	
	public void setListener(final SignInListener listener) {
		this.signInListener = listener;
	}

	private void onSigninComplete() {
		isComplete = true;
		overrideBackButton = false;
		alreadySigned = true;
		// A fresh email from ConfigurationProvider is shown, persisted and reported to the sign-in
		// listener; otherwise the stored email is shown and onSignInSuccessful is not sent.
		if(ConfigurationProvider.getInstance().getEmail() != null){
			userText.setText(ConfigurationProvider.getInstance().getEmail());
			Persistence.getInstance().setSigninEmail(ConfigurationProvider.getInstance().getEmail());
			if (signInListener != null) {
				signInListener.onSignInSuccessful();
			}
		}else{
			userText.setText(Persistence.getInstance().getSigninEmail());
		}
		
		webView.setVisibility(View.INVISIBLE);
		signInCompleteView.setVisibility(View.VISIBLE);

		if (this.listener != null) {
			this.listener.onStepComplete();
		}

		AnalyticsHelper.onSignInSuccesful(getContext(), Persistence.getInstance().isNewUser());

		// Change-user analytics are sent once per change, then the flag resets.
		if (isChangeUser) {
			AnalyticsHelper.onChangeUser(getContext());
			isChangeUser = false;
		}
	}

	private void onSigninFail() {
		AnalyticsHelper.onSigninFailure(getContext());
		isComplete = false;
		isChangeUser = false;

		if (this.listener != null) {
			this.listener.onStepFail();
		}
	}


	public void loadSignInPage() {
		String signinUrl = ConfigurationProvider.getInstance().getSigninURL(getContext());
		// With no sign-in URL nothing loads, and the change-user flag is dropped so a later
		// success is not counted as a change.
		if(signinUrl == null)
			isChangeUser = false;
		else
			loadUrl(ConfigurationProvider.getInstance().getSigninURL(getContext()));
	}
	
	public void loadUrl(String url){

		// Hands the current configuration to SignInUtil before each load.
		this.signInUtil.setConfiguration(ConfigurationProvider.getInstance());
		this.signInUtil.loadUrl(url);
		
		// onStepComplete is sent as soon as loading starts, before any sign-in result arrives.
		if (this.listener != null) {
			this.listener.onStepComplete();
		}
		
		overrideBackButton = true;

		// The web view is revealed only when not already signed in; onSignInUnavailable is sent
		// after every load.
		if(!alreadySigned)
			webView.setVisibility(View.VISIBLE);
		
		if(signInListener != null)
			signInListener.onSignInUnavailable();
		
	}

	@Override
	public boolean isComplete() {
		return isComplete;
	}

	public void displaySignInPage(){
		loadSignInPage();
		accountSetup = true;
	}

	public void showSignInPage(boolean signInRequired){
		// Stored email and not required shows the summary; required always loads the page; no
		// stored email and not required does nothing.
		if(Persistence.getInstance().getSigninEmail() != null && !signInRequired){
			alreadySigned = true;
			onSigninComplete();
		}else if(signInRequired){
			displaySignInPage();
		}
	}
}
