/*
 * Runs a first-run setup flow as a pager that cannot be swiped, so pages change only through
 * setMyCurrentItem calls made by the Next button, the Back key and callbacks from the adapter's
 * views. onCreate saves and overrides the WiFi sleep policy, holds a WiFi lock, limits the status
 * bar and picks a start page from the intent or from Persistence; onDestroy undoes these. Once
 * WiFi connects, the clock is set by SNTP and an update dialog may follow; if SNTP fails, a manual
 * date/time page is used instead. The enableClick and isStatusBarBackButtonEnabled flags gate user
 * input. completeSetup runs at most once, marks user setup complete, handles demo data and
 * finishes.
 */
package com.garridex.setupwizard;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.garridex.account.AccountUtil;
import com.garridex.et.Analytics;
import com.garridex.setupwizard.analytics.AnalyticsHelper;
import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.utils.factories.DialogFactory;
import com.garridex.setupwizard.utils.ota.OTAIncomingHandler;
import com.garridex.setupwizard.utils.providers.ConfigurationProvider;
import com.garridex.setupwizard.utils.signin.listeners.SignInListener;
import com.garridex.setupwizard.utils.wifi.WiFi;
import com.garridex.setupwizard.utils.wifi.listeners.NtpListener;
import com.garridex.setupwizard.views.DownloadUpdateView;
import com.garridex.setupwizard.views.SignInView;
import com.garridex.setupwizard.views.adapter.OOBPagerAdapter;
import com.garridex.setupwizard.views.dialog.DownloadViewDialog;
import com.garridex.setupwizard.views.listeners.DownloadCompleteListener;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;
import com.garridex.setupwizard.views.navigation.BottomNavigation;
import com.garridex.setupwizard.views.widgets.KoboViewPager;
import com.garridex.setupwizard.views.wifi.WiFiChooser;
import com.garridex.util.Utils;
import com.garridex.webrequest.config.Configuration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class KoboSetupWizardActivity extends KoboRootSetupWizardActivity {

	public static final String AUTHORITY = "com.garridex.providers.DiscoveryItemContentProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/demo");

	/**
	 * operate as launcher to get back to the login page
	 */
	public static final String GOTO_LOGIN_PAGE_ACTION = "GOTO_LOGIN_PAGE_ACTION";

	private static final String LOG_TAG = "KoboSetupWizardActivity";
	/**
	 * Path under external storage. It is used for mDemoDir and as a prefix of the two FILE_PATH
	 * constants, so the debug APK resolves to /affiliates/debug/KoboDebug.apk below the storage
	 * root.
	 */
	public static final String DEMO_DATA = "/affiliates";

	/**
	 * Package names matched in setupIME. Either latin package gives the latin IME id. The omron
	 * package always wins over openwnn, whatever order the IMEs are listed in.
	 */
	private static final String PACKAGE_NAME_ANDROID_LATIN = "com.android.inputmethod.latin";
	private static final String PACKAGE_NAME_GOOGLE_LATIN = "com.google.android.inputmethod.latin";
	private static final String PACKAGE_NAME_OMRON_IME = "jp.co.omronsoft.iwnnime.ml";
	private static final String PACKAGE_NAME_OPENWNN_IME = "jp.co.omronsoft.openwnn";

    private static final String FILE_PATH_KOBO_DEBUG_APK = DEMO_DATA + "/debug/KoboDebug.apk";
    private static final String FILE_PATH_DUMP_VERSION = DEMO_DATA + "/version/version.txt";

    /**
     * completeSetup sets this to "1" in demo mode. On the next non-login launch, tryKeepDemoStatus
     * reads it, turns demo mode back on and clears it to "0".
     */
    private static final String SYSTEM_PROP_DATA_RESET_NEEDED =
            "persist.sys.data_reset_needed";

    private static final String SYSTEM_PROP_VERSION_NUMBER = "ro.build.release.version_number";
    private static final String COUNTRY_KEY = "com.garridex.COUNTRY";
	private static final String NEW_USER_KEY = "com.garridex.NEW_USER";

	private KoboViewPager koboViewPager;
	private OOBPagerAdapter oobPagerAdapter;
	/**
	 * One-shot input gate. A handled Next or Back press clears it. It is set true again only in
	 * onPageScrolled and in checkDebugApp, so a press that causes no page scroll leaves later
	 * presses ignored.
	 */
	private boolean enableClick = true;
	/**
	 * Together with isSNTPTaskStarted, this gives three states for setupSNTPTime: not started,
	 * running, and done. Only the done state goes straight to the update check.
	 */
	private boolean isTimeSetWithSNTP = false;
	private boolean isSNTPTaskStarted = false;

	private StatusBarManager statusBarManager;
	private BottomNavigation navigation;
	/**
	 * Makes setupTimezone run once, whether it is first reached from a WiFi success or from Back
	 * on the sign-in page.
	 */
	private boolean isTimezoneDataSet = false;
	// Allow strict control over the status of back button enablement
	private boolean isStatusBarBackButtonEnabled = false;
	// tracks whether the update dialog was shown or is still pending
	private boolean updateDialogDisplayed = false;
	/**
	 * Set when an update dialog was due while the screen was off. onResume then retries through
	 * setupSNTPTime.
	 */
	private boolean updateDialogDisplayNeeded = false;
	/**
	 * Limits the demo-mode branch of handleNextButtonAction to the first Next press on the
	 * language page for this activity instance.
	 */
	private boolean demoDoneOnce = false;
	private Animation btnFadeAnimation;
	private Animation btnFadeOutAnimation;
	private PowerManager powerManager;
	private WifiManager.WifiLock mWifiLock;
	private DownloadViewDialog mDownloadViewDialog;
	/**
	 * Sleep policy read in onCreate before it is overridden. onDestroy writes it back.
	 */
	private int mWifiSetting;
	/**
	 * Resolved once, when the instance is built. removeDemoData and the demo branch of
	 * handleNextButtonAction both use it.
	 */
	private File mDemoDir = new File(Environment.getExternalStorageDirectory()
			+ KoboSetupWizardActivity.DEMO_DATA);
	/**
	 * Guard that makes a second call to completeSetup do nothing. This matters because several
	 * callbacks can reach it.
	 */
	private boolean mCompleteSetupCalled = false;
    /**
     * Stops a second install task from starting while one is still running.
     */
    private boolean mCheckingDebugApp = false;

    /**
     * Posted with a delay when sign-in fails. mShowing stops a second no-WiFi dialog while one is
     * up. The page is checked when the runnable runs, not when it is posted. Each dialog outcome
     * that does something clears mShowing again.
     */
    private Runnable mNoWiFiRunnable = new Runnable() {
		private boolean mShowing = false;

		@Override
		public void run() {
			// Make sure we don't pop a dialog a second time, or pop up it on the
			// wrong screen.
			if (mShowing == false
					&& koboViewPager.getMyCurrentItem() == OOBPagerAdapter.SIGNIN_INDEX) {
				mShowing = true;
				DialogFactory.showNoWiFiDialog(
						KoboSetupWizardActivity.this,
						getSupportFragmentManager(),
						new StepCompleteListener() {

							@Override
							public void onStepComplete() {
								// Try Again
								oobPagerAdapter.getWeb().showSignInPage(true);
								mShowing = false;
							}

							@Override
							public void onStepFail() {
								// Go back to the wifi page
								setWifiNext();
								mShowing = false;

							}

							@Override
							public void onBackButtonEvent() {
								// do nothing. NO WiFi dialog doesn't test for
								// back button events.
							}

							@Override
							public void onNavigationBarDisabled(
									boolean disabled) {

							}

						});
			}
		}

	};

	@Override
	public void onCreate(Bundle bundle) {
		// Must come first; every later step relies on the base activity being created.
		super.onCreate(bundle);

		// Custom variable slots 1, 3 and 4 are filled here. onPageSelected fills slot 2 with the
		// affiliate name when the date page is shown.
		Analytics.setCustomVariable(this, 1, "AppVersion", Build.DISPLAY,
				1);

		Analytics.setCustomVariable(this, 4, "DeviceModel",
				Utils.getDeviceModel(), 1);

		Analytics.setCustomVariable(this, 3, "PlatformID",
				Utils.getAppPlatformID(), 1);

		// Remember the current WiFi sleep policy so it can be restored later.
		try {
			// If the setting was never written, the platform default is what gets restored in
			// onDestroy.
			mWifiSetting = Settings.Global.getInt(getContentResolver(),
					Settings.Global.WIFI_SLEEP_POLICY);
		} catch (Settings.SettingNotFoundException e) {
			mWifiSetting = Settings.Global.WIFI_SLEEP_POLICY_DEFAULT;
		}
		// WiFi sleep policy is overriden to never time out.
		Settings.Global.putInt(getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
				Settings.Global.WIFI_SLEEP_POLICY_NEVER);

		// load the persisted values into the configuration
		Configuration conf = ConfigurationProvider.getInstance()
				.getConfiguration();
		// Merges persisted values into the shared Configuration before the adapter and the pages
		// are created.
		conf.putAll(Persistence.getInstance().getBundle());

		// Must run before anything calls isDemoModeEnabled, because it may switch the global demo
		// setting back on.
		tryKeepDemoStatus();

		setContentView(R.layout.oobmain);
		statusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);

		// Depends on statusBarManager being assigned on the line above.
		disableStatusBar();

		// Ensure wifi is on
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// Acquired once here and released in onDestroy. The isHeld check keeps the acquire count
		// at one.
		mWifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLock");
		if (!mWifiLock.isHeld()) {
			mWifiLock.acquire();
		}
		powerManager = (PowerManager) getSystemService(Activity.POWER_SERVICE);

		koboViewPager = (KoboViewPager) findViewById(R.id.koboViewPager);
		// With swiping off, only the setMyCurrentItem calls in this class move between pages.
		koboViewPager.setPagingEnabled(false);
		navigation = (BottomNavigation) findViewById(R.id.bottom_progress_view);

		oobPagerAdapter = new OOBPagerAdapter(this,
				this.getSupportFragmentManager());

		// Listeners are registered on the adapter before it is attached to the pager.
		setupListeners();
		oobPagerAdapter.setHasDateTimeView(Persistence.getInstance()
				.hasDateTimeView());
		koboViewPager.setAdapter(oobPagerAdapter);
		koboViewPager.setOnPageChangeListener(setupPageChangeListener());

		int requestedPage = -1;
		// The intent is consulted only on a fresh start. After recreation the bundle is non-null,
		// even though onSaveInstanceState empties it, so requestedPage stays -1 and the saved
		// screen decides.
		if (bundle == null) {
			requestedPage = getRequestedPageFromIntent(getIntent());
		}
		setupPersistence(requestedPage);

		// Runs after the start page is chosen, so the page-view tracking and the Next style match
		// that page.
		initNavigation();
		refreshButtonStates();

		// Logs an applied update when the persisted status is SYSTEM_UPDATE or APP_ONLY_UPDATE.
		if (Persistence.getInstance().getUpdateStatus() == Persistence.UpdateStatus.SYSTEM_UPDATE || Persistence.getInstance().getUpdateStatus() == Persistence.UpdateStatus.APP_ONLY_UPDATE){
			AnalyticsHelper.onUpdateApplied(this, getCurrentFirmwareVersion());
		}

		dumpVersion();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent, so later getIntent().getAction() checks (completeSetup,
		// setupIME, handleNextButtonAction) see the new action.
		setIntent(intent);
		// A sign-in request goes through nextToSignInPage, which in demo mode completes setup
		// instead.
		int requestedPage = getRequestedPageFromIntent(intent);
		if (requestedPage == OOBPagerAdapter.SIGNIN_INDEX) {
			nextToSignInPage();
		} else if (requestedPage != -1) {
			koboViewPager.setMyCurrentItem(requestedPage);
		}
		initNavigation();
		refreshButtonStates();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only when the Back press was acted on. A repeat press before enableClick is
		// re-armed does nothing. While Back is disabled (the language page), the key goes to the
		// language view and false is returned.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isStatusBarBackButtonEnabled) {
				if (enableClick) {
					enableClick = false;
					handleBackButton();
					handled = true;
				}
			} else {
				oobPagerAdapter.getLangview().onBackKeyPressed();
			}
			break;
		}
		return handled;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// DPAD_RIGHT is consumed here before any view receives it. Every other key follows the
		// normal dispatch.
		switch (keyEvent.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		}
		return super.dispatchKeyEvent(keyEvent);
	}

	private int getRequestedPageFromIntent(final Intent intent) {
		// -1 means no request. With GOTO_LOGIN_PAGE_ACTION, the result is the sign-in page if WiFi
		// is connected and the WiFi page if not.
		int requestedPage = -1;

		if (GOTO_LOGIN_PAGE_ACTION.equals(intent.getAction())) {
			// The launcher action was triggered, so go to the login page.
			if (WiFiChooser.isConnected(this)) {
				requestedPage = OOBPagerAdapter.SIGNIN_INDEX;
			} else {
				requestedPage = OOBPagerAdapter.WIFI_CHOOSER_INDEX;
			}
		}
		return requestedPage;
	}

	public void disableStatusBar() {
		// Applies the restriction only for the system user while no account exists.
		if (KoboApp.isSystemUser() && AccountUtil.getKoboAccount(this) == null) {
			statusBarManager.disable(54460416);
		}
	}

	private void enableStatusBar() {
		// Clears all disable flags for the system user, even when an account exists.
		if (KoboApp.isSystemUser()) {
			statusBarManager.disable(StatusBarManager.DISABLE_NONE);
		}
	}

	private void setupPersistence(int requestedPage) {

		// The checks below run in priority order. For example, a saved sign-in screen with no
		// connection goes to the WiFi page even when a sign-in email is stored, because that
		// branch is tested before the email branch.
		int screenSaved = Persistence.getInstance().getCurrentScreen();

		if (requestedPage == OOBPagerAdapter.SIGNIN_INDEX) {
			nextToSignInPage();
		} else if (requestedPage != -1) {
			koboViewPager.setMyCurrentItem(requestedPage);
		} else if (screenSaved == OOBPagerAdapter.SIGNIN_INDEX
				&& !WiFiChooser.isConnected(this)) {
			// The user got disconnected...
			koboViewPager.setMyCurrentItem(OOBPagerAdapter.WIFI_CHOOSER_INDEX);
		} else if (Persistence.getInstance().getSigninEmail() != null
				&& screenSaved != OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX) {
			// The user previously entered login information in the first time
			// screens.
			nextToSignInPage();
		} else if (screenSaved == OOBPagerAdapter.SIGNIN_INDEX) {
			// The sign in page was the last saved screen.
			nextToSignInPage();
		} else {
			koboViewPager.setMyCurrentItem(screenSaved);
		}

		// Copies the persisted URLs into the shared Configuration after the start page has been
		// set.
		ConfigurationProvider
				.getInstance()
				.getConfiguration()
				.setPasswordRetrivalUrl(
						Persistence.getInstance().getPasswordUrl());
		ConfigurationProvider.getInstance().getConfiguration()
				.setFirstTimeUXUrl(Persistence.getInstance().getFirstTimeUxUrl());

	}

	/**
	 * Connects the adapter's views to the activity. WiFi success leads into SNTP. Sign-in results
	 * show or hide navigation. The finish page completes setup.
	 */
	private void setupListeners() {
		// add alternative flow scenarios for WiFi page
		oobPagerAdapter.listenToWiFiResult(new StepCompleteListener() {

			@Override
			public void onStepComplete() {
				// once wifi connection is successful, use NTP server to set
				// date & time instead.

				setupSNTPTime();

				// set up Time Zone data
				if (!isTimezoneDataSet) {
					oobPagerAdapter.getDateview().setupTimezone();
					isTimezoneDataSet = true;
				}

			}

			@Override
			public void onStepFail() {
				// disable the next button while on the wifi page
				if (koboViewPager.getMyCurrentItem() == OOBPagerAdapter.WIFI_CHOOSER_INDEX) {
					navigation.getNextButton().setEnabled(false);
				}
			}

			@Override
			public void onBackButtonEvent() {

			}

			@Override
			public void onNavigationBarDisabled(boolean disabled) {

			}

		});

		// add alternative flow scenarios for signin page
		oobPagerAdapter.listenToSignInResults(new SignInListener() {

			@Override
			public void onSignInSuccessful() {
				// Moves forward as if Next were pressed. The enableClick gate is skipped here.
				navigation.showNextButton(true);
				handleNextButtonAction();
			}

			@Override
			public void onSignInUnavailable() {
			}

		});

		// Add special listeners to the sign in view
		oobPagerAdapter.listenToSignInResults(new StepCompleteListener() {

			@Override
			public void onStepComplete() {
				// Hide the next button while on the sign in page.
				if (koboViewPager.getMyCurrentItem() == OOBPagerAdapter.SIGNIN_INDEX) {
					navigation.showNextButton(false);
				}
			}

			@Override
			public void onStepFail() {
				// Remove and Re-Post to make sure the message is dispatched
				// last.
				koboViewPager.removeCallbacks(mNoWiFiRunnable);
				koboViewPager.postDelayed(mNoWiFiRunnable, 500);
			}

			@Override
			public void onBackButtonEvent() {
				// Uses the same enableClick gate as the hardware Back key, so the two cannot both
				// fire for one scroll.
				if (enableClick) {
					enableClick = false;
					sendBackButtonGoogleAnalytics();
					handleBackButton();
				}
			}

			@Override
			public void onNavigationBarDisabled(boolean disabled) {
				if (disabled) {
					navigation.setVisibility(View.GONE);
				} else {
					// Only show the navigation again on the sign in page
					if (koboViewPager.getMyCurrentItem() == OOBPagerAdapter.SIGNIN_INDEX) {
						navigation.setVisibility(View.VISIBLE);
					}
				}

			}

		});

		// Complete the first time setup.
		oobPagerAdapter.listenToFinishResults(new StepCompleteListener() {

			@Override
			public void onStepComplete() {
				// Reached from the finish page, for example when its countdown ends.
				Analytics.trackEvent(KoboSetupWizardActivity.this, "OOB",
						"Complete", "SetupComplete", 0);
				completeSetup();
			}

			@Override
			public void onStepFail() {
			}

			@Override
			public void onBackButtonEvent() {
			}

			@Override
			public void onNavigationBarDisabled(boolean disabled) {
			}

		});
	}

    private void setupDownloadDialog() {
        //if our current page is >= wifi page AND check update necessary then show dialog
        //otherwise just show next
        if (koboViewPager.getMyCurrentItem() >= OOBPagerAdapter.WIFI_CHOOSER_INDEX
                && isUpdateCheckNecessary()) {
            // If the screen is off, the dialog is deferred; onResume picks it up through
            // updateDialogDisplayNeeded.
            if (powerManager.isScreenOn()) {
                updateDialogDisplayed = true;
                showDownloadUpdateDialogOnce();
            } else {
                updateDialogDisplayNeeded = true;
            }
        } else {
            navigation.showNextButton(true);
        }
    }

    private boolean isUpdateCheckNecessary() {
        // NONE and APP_ONLY_UPDATE give false. SYSTEM_UPDATE gives true when the stored
        // fingerprint equals Build.FINGERPRINT, and also sets the full-upgrade property; it gives
        // false when they differ. A null fingerprint or any other status keeps the default, true.
        // Every caller, such as refreshButtonStates, can therefore set the property as a side
        // effect.
        boolean updateCheckNecessary = true;
        Persistence.UpdateStatus updateStatus = Persistence.getInstance().getUpdateStatus();
        switch (updateStatus) {
        case NONE:
        case APP_ONLY_UPDATE:
            updateCheckNecessary = false;
            break;
        case SYSTEM_UPDATE:
            if (Persistence.getInstance().getFingerprint() != null) {
                if (Persistence.getInstance().getFingerprint().equals(Build.FINGERPRINT)) {
                    updateCheckNecessary = true;
                    setFullUpgradeNeeded(true);
                } else {
                    updateCheckNecessary = false;
                }
            }
            break;
        }

        return updateCheckNecessary;
    }

    private void setFullUpgradeNeeded(boolean needed) {
        // Stored as "1" or "0". completeSetup clears it to "0", but only for launches other than
        // the login action.
        SystemProperties.set("persist.sys.full_upgrade_needed", needed?"1":"0");
    }

	private void setupSNTPTime() {
		// Don't run this check if someone is already in the middle of running
		if (!isTimeSetWithSNTP && !isSNTPTaskStarted) {
			WiFi.setTimeWithSNTP(this, new NtpListener() {

				@Override
				public void onNtpSuccessful() {
					startDownloadCheck();
				}

				@Override
				public void onNtpFailed() {
					// The NTP callbacks may arrive off the UI thread, so UI and flag changes are
					// posted with runOnUiThread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Clearing the started flag lets a later WiFi success try SNTP again.
							// The date/time page is enabled both in the adapter and in
							// Persistence, so it survives a restart.
							isSNTPTaskStarted = false;
							oobPagerAdapter.getWifiview()
									.dismissWifiDialog();
							oobPagerAdapter.setHasDateTimeView(true);
							Persistence.getInstance()
									.setHasDateTimeView(true);
							nextToDateTimePage();
						}
					});
				}

				private void startDownloadCheck() {
					// Marks the time as set, so later setupSNTPTime calls skip the network and go
					// to setupDownloadDialog.
					isTimeSetWithSNTP = true;
					isSNTPTaskStarted = false;
					runDownloadOnUIThread();
				}

			});
			isSNTPTaskStarted = true;
		} else if (isTimeSetWithSNTP) {
			oobPagerAdapter.getWifiview().dismissWifiDialog();

			setupDownloadDialog();
		}
	}

	private void runDownloadOnUIThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				oobPagerAdapter.getWifiview().dismissWifiDialog();
				// The clock was set automatically, so the manual date/time page is dropped and the
				// choice persisted.
				oobPagerAdapter.setHasDateTimeView(false);
				Persistence.getInstance().setHasDateTimeView(false);
				setupDownloadDialog();
			}
		});

	}

	private void showDownloadUpdateDialogOnce() {
		// DownloadUpdateView.isDialogOpen is a static flag shared with the dialog. Setting it here
		// stops a second dialog from appearing.
		if (!DownloadUpdateView.isDialogOpen) {
			showDownloadUpdateDialog();
			DownloadUpdateView.isDialogOpen = true;
		}

	}

	private void amendOwnerNicknameForNoEng() {
		// Acts only for user id 0 whose name is exactly "Owner". It looks up the framework string
		// owner_name; an identifier of 0 means it was not found, and the name is then left
		// unchanged.
		if (UserHandle.myUserId() == 0) {
			// Only do this in the primary user
			final UserManager um = (UserManager) getSystemService(Context.USER_SERVICE);
			if (um.getUserName().equals("Owner")) {
				int id = Resources.getSystem().getIdentifier("owner_name", "string", "android");
				if (id != 0) {
					String localizedOwnerName = Resources.getSystem().getString(id);
					um.setUserName(UserHandle.myUserId(), localizedOwnerName);
				}
			}
		}
	}

	public void completeSetup() {
		// The guard is set before any other step, so re-entry from another callback during this
		// method does nothing.
		if (!mCompleteSetupCalled) {
			mCompleteSetupCalled = true;

			// The owner name is changed only while the device is not yet marked provisioned.
			if (Settings.Global.getInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) == 0) {
				amendOwnerNicknameForNoEng();
			}
			// Re-enable the status bar
			enableStatusBar();
			setResult(Activity.RESULT_OK);

			// In case we are already logged in, go to the home page.
			if (GOTO_LOGIN_PAGE_ACTION.equals(getIntent().getAction())
					&& isUserSetup()) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}

			Settings.Secure.putInt(getContentResolver(),
					Settings.Secure.USER_SETUP_COMPLETE, 1);

            // The full-upgrade flag is cleared and the finish event logged only for a normal
            // first-run launch, not for a return to the login page.
            if (!GOTO_LOGIN_PAGE_ACTION.equals(getIntent().getAction())) {
                setFullUpgradeNeeded(false);
                AnalyticsHelper.onFinished(this);
            }

			// Without demo mode, the demo folder is erased in the background. With demo mode, the
			// property is set so the next launch restores demo mode.
			if (!isDemoModeEnabled()) {
				removeDemoData();
			} else {
				// Flag that a data reset is needed
				SystemProperties.set(SYSTEM_PROP_DATA_RESET_NEEDED, "1");
			}

			finish();
		}
	}

	private boolean isUserSetup() {
		// Reads USER_SETUP_COMPLETE, treating a missing value as 0, so this is true only when it
		// is exactly 1.
		return Settings.Secure.getInt(getContentResolver(),
				Settings.Secure.USER_SETUP_COMPLETE, 0) == 1;
	}

	private boolean isDemoModeEnabled() {
		return Utils.isInDemoMode(getContentResolver());
	}

	private void refreshButtonStates() {
		// Back button
		if (koboViewPager.getMyCurrentItem() == OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX) {
			enableBackButton(false);
		} else if (koboViewPager.getMyCurrentItem() == OOBPagerAdapter.WIFI_CHOOSER_INDEX) {
			// Do not require connection when not checking for updates.
			if (!isUpdateCheckNecessary()) {
				navigation.showNextButton(true);
			} else {
				navigation.showNextButton(false);
			}
		} else if (koboViewPager.getMyCurrentItem() == OOBPagerAdapter.SIGNIN_INDEX) {
			if (Persistence.getInstance().getSigninEmail() == null) {
				navigation.showNextButton(false);
			} else {
				navigation.showNextButton(true);
			}
		} else if (koboViewPager.getMyCurrentItem() != OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX
				&& koboViewPager.getMyCurrentItem() != (oobPagerAdapter
						.getCount() - 1)) {
			enableBackButton(true);
		}

		// Properly enable or disable the back button for status bar, remote
		// control, etc.
		isStatusBarBackButtonEnabled = (koboViewPager.getMyCurrentItem() == OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX) ? false
				: true;
	}

	private void initNavigation() {
		// The animations are loaded here, so handleBackButton, which uses btnFadeAnimation, needs
		// initNavigation to have run first.
		btnFadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fadein);
		btnFadeOutAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fadeout);

		switch (koboViewPager.getMyCurrentItem()) {
		case OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX:
			Analytics.trackPageView(this, "/OOB/ChooseLanguage/");
			break;
		case OOBPagerAdapter.WIFI_CHOOSER_INDEX:
			Analytics.trackPageView(this, "/OOB/Wifi/Connect/");
			break;
		case OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX:
			Analytics.trackPageView(this, "/OOB/Date/");
			break;
		case OOBPagerAdapter.FINISH_INDEX:
			Analytics.trackPageView(this, "/OOB/SetUpComplete/");
			break;
		}

		final int languageBottomStyle = (koboViewPager
				.getMyCurrentItem() == OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX) ? BottomNavigation.STYLE_GREY
				: BottomNavigation.STYLE_BLUE;

		navigation.setNextButtonStyle(languageBottomStyle);

		navigation.setNextButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A hidden Next button ignores clicks. After a click is accepted, further clicks
				// wait until onPageScrolled re-arms enableClick.
				if (enableClick && navigation.isNextButtonVisible()) {
					enableClick = false;
					sendNextButtonGoogleAnalytics();
					handleNextButtonAction();
				}
			}
		});

	}

	private void sendNextButtonGoogleAnalytics() {
		// send to Google Analytics API
		int pageIndex = koboViewPager.getMyCurrentItem();
		switch (pageIndex) {
		case OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX:
			// The language is logged by its English display name, for example "French" for a
			// French default locale.
			String lang = Locale.getDefault().getDisplayLanguage(Locale.US);
			Analytics.trackEvent(this, "OOB", "Language",
					lang, 0);
			break;
		case OOBPagerAdapter.WIFI_CHOOSER_INDEX:
			Analytics.trackEvent(this, "OOB", "Wifi", "Next", 0);
			break;
		case OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX:
			Analytics.trackEvent(this, "OOB", "Date", "Next", 0);
			break;
		}

	}

	/**
	 * Called from the sign-in view's Back callback. The hardware Back path in onKeyDown does not
	 * call it.
	 */
	private void sendBackButtonGoogleAnalytics() {
		int pageIndex = koboViewPager.getMyCurrentItem();
		switch (pageIndex) {
		case OOBPagerAdapter.WIFI_CHOOSER_INDEX:
			Analytics.trackEvent(this, "OOB", "Wifi", "Back", 0);
			break;
		case OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX:
			Analytics.trackEvent(this, "OOB", "Date", "Back", 0);
			break;
		case OOBPagerAdapter.FINISH_INDEX:
			Analytics.trackEvent(this, "OOB", "Complete", "Back", 0);
			break;
		}

	}

	public void setWifiNext() {
		// Turns Back on and the language spinner off, then animates to the WiFi page. Next is
		// hidden while an update check still needs a connection.
		enableBackButton(true);
		oobPagerAdapter.getLangview().enableLanguageSpinner(false);

		koboViewPager.setMyCurrentItem(OOBPagerAdapter.WIFI_CHOOSER_INDEX, true);
		// Do not require connection when not checking for updates
		if (!isUpdateCheckNecessary()) {
			navigation.showNextButton(true);
		} else {
			navigation.showNextButton(false);
		}
	}

    public void removeAllFilesUnder(File file){
        // Depth-first: children are deleted before their directory, because File.delete does not
        // remove a non-empty directory.
        if(file.isDirectory()){
            for(File f:file.listFiles()){
                removeAllFilesUnder(f);
            }
        }
        file.delete();
    }

    private void removeDemoData(){
        // The deletion runs off the UI thread through RemoveFilesTask. A missing folder skips it.
        if(mDemoDir.exists()){
           new RemoveFilesTask().execute(mDemoDir);
        }
    }

    private class RemoveFilesTask extends AsyncTask<File, Void, Void> {
        @Override
        protected Void doInBackground(File... params) {
            // Only the first argument is used. The erase event is logged after the recursive
            // delete finishes.
            removeAllFilesUnder(params[0]);
            AnalyticsHelper.onDemoDataErased(KoboSetupWizardActivity.this);
            return null;
        }
    };

	public void handleNextButtonAction() {
		// On the language page, a debug APK on storage or, for a normal launch, accessibility
		// being on cuts the flow short. Demo mode then branches once. After that, each page does
		// its own work and the pager moves to getMyNextItem. goToNext is false when a helper
		// method already moves the pager itself.
		final int curIndex = koboViewPager.getMyCurrentItem();

        if (curIndex == OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX) {
            if (checkDebugApp()) {
                return;
            }
            // if we're coming from the home page then continue the
            // normal oobe
            if (!KoboSetupWizardActivity.GOTO_LOGIN_PAGE_ACTION.equals(this.getIntent().getAction())) {
                
                // With accessibility turned on, a normal launch completes setup right from the
                // language page.
                if (Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1) {
                    completeSetup();
                    return;
                }
            }
        }

		if (curIndex == OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX && isDemoModeEnabled()
				&& !demoDoneOnce) {
			demoDoneOnce = true;

			// A demo folder holding only the debug APK and the version file counts as empty, so
			// the flow goes on to WiFi.
			if (!checkDemoDataAvailability(mDemoDir)) {
				this.setWifiNext();
				return;
			}

			File[] files = mDemoDir.listFiles();
			if (files.length > 0 && isUpdateCheckNecessary()) {
				// Continuing goes to the WiFi page so the update can be fetched. Failure completes
				// setup with the existing demo data.
				DialogFactory.showRetailPartnerUpdateDialog(this,
						getSupportFragmentManager(), new StepCompleteListener() {
							@Override
							public void onStepComplete() {
								KoboSetupWizardActivity.this.setWifiNext();
							}

							@Override
							public void onStepFail() {
								KoboSetupWizardActivity.this.completeSetup();
							}

							@Override
							public void onBackButtonEvent() {
							}

							@Override
							public void onNavigationBarDisabled(
									boolean disabled) {
							}

						});
				return;
			} else {
				this.setWifiNext();
				return;
			}

		}
		switch (curIndex) {
		case OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX:
			// The language change is logged only when updatePrevLocale returns true, using the
			// full display name such as "English (Canada)".
			if (oobPagerAdapter.getLangview().updatePrevLocale()) {
				String lang = Locale.getDefault().getDisplayName(Locale.US);
				AnalyticsHelper.onLanguage(this, lang);
				}
			break;
		case OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX:
			// The manual time is committed first. If an update check is needed, the dialog takes
			// over navigation instead of the pager advancing here.
			oobPagerAdapter.getDateview().commitDateTime();

			// if date and time was manually input then show download dialog
			if (isUpdateCheckNecessary()) {
				setupDownloadDialog();
				return;
			}
			break;
		}

		int nextIndex = koboViewPager.getMyNextItem(curIndex);

		// Back stays disabled only when the next page is the language page.
		enableBackButton(nextIndex != OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX);

		boolean goToNext = true;
		switch (nextIndex) {
		case OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX:
			navigation.showNextButton(true);
			oobPagerAdapter.getLangview().enableLanguageSpinner(true);
			break;
		case OOBPagerAdapter.WIFI_CHOOSER_INDEX:
			goToNext = false;
			setWifiNext();
			break;
		case OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX:
			goToNext = false;
			nextToDateTimePage();
			break;
		case OOBPagerAdapter.SIGNIN_INDEX:
			goToNext = false;
			nextToSignInPage();
			break;
		case OOBPagerAdapter.FINISH_INDEX:
			// The countdown started here is cancelled by handleBackButton if the user goes back
			// from the finish page.
			oobPagerAdapter.getFin().startCountdown();
			navigation.setVisibility(View.GONE);
			break;
		default:
			navigation.showNextButton(true);
			break;
		}

		if (goToNext) {
			koboViewPager.setMyCurrentItem(nextIndex, true);
		}
	}

	private void nextToSignInPage() {
		// In demo mode, skip the signin page entirely.
		if (isDemoModeEnabled()) {
			completeSetup();
			return;
		}

		oobPagerAdapter.getWeb().showSignInPage(true);

		if (!SignInView.alreadySigned) {
			navigation.showNextButton(false);
		} else {
			navigation.showNextButton(true);
		}
		koboViewPager.setMyCurrentItem(OOBPagerAdapter.SIGNIN_INDEX);
	}

	private void nextToDateTimePage() {
		// Refreshes the date/time view before moving to the page, so it shows current values.
		AnalyticsHelper.onDateTimePage(this);
		navigation.showNextButton(true);
		oobPagerAdapter.getDateview().refreshDateTime();
		koboViewPager.setMyCurrentItem(OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX);
	}

    public void showDownloadUpdateDialog() {

        // If the updater package is not installed, this returns without showing anything or
        // navigating.
        String pkgName = "com.garridex.otaupdater";

        try {
            this.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, pkgName + " is not installed. skipping download update check");
            return;
        }

		// The dialog is built once, with the application context. Later calls show its existing
		// Dialog again.
		if (mDownloadViewDialog == null) {
			mDownloadViewDialog = DialogFactory.createUpdateDialog(
					getApplicationContext(), new DownloadCompleteListener() {
						@Override
						public void downloadComplete() {
							setupIME();
							// The date/time page is dropped unless the user is on it now, so the
							// manual path is not removed from under them.
							if (koboViewPager.getMyCurrentItem() != OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX) {
								oobPagerAdapter.setHasDateTimeView(false);
								Persistence.getInstance().setHasDateTimeView(
										false);
							}
							nextToSignInPage();

						}

						@Override
						public void onError(int errorCode) {
							// Only REASON_NO_AFFILIATE is handled: it falls back to the manual
							// date/time page. Other error codes leave the flow where it is.
							if (errorCode == OTAIncomingHandler.REASON_NO_AFFILIATE) {
								oobPagerAdapter.setHasDateTimeView(true);
								Persistence.getInstance().setHasDateTimeView(true);
								nextToDateTimePage();
							}
						}

						@Override
						public void onChangeWifi() {
							// Goes back to the WiFi page with Next hidden and the WiFi view's
							// progress page shown.
							setWifiNext();
							navigation.showNextButton(false);
							oobPagerAdapter.getWifiview().showProgressPage(
									false, true);
						}
					});
			mDownloadViewDialog.show(getSupportFragmentManager(),
					"download_view_dialog");
		} else {
			mDownloadViewDialog.getDialog().show();
		}
	}

	private void handleBackButton() {
		// The navigation bar may have been hidden by the sign-in view or the finish page, so it is
		// shown again before going back.
		navigation.setVisibility(View.VISIBLE);

		int pageIndex = koboViewPager.getMyCurrentItem();
		switch (pageIndex) {
		case OOBPagerAdapter.WIFI_CHOOSER_INDEX:
			AnalyticsHelper.onWifiBack(this);
			navigation.showNextButton(true);
			break;
		case OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX:
			AnalyticsHelper.onDateTimePageBack(this);
			navigation.showNextButton(true);
			break;
		case OOBPagerAdapter.SIGNIN_INDEX:
			AnalyticsHelper.onSigninBack(this);
			// Covers the case where the sign-in page was reached without a WiFi success having set
			// up the timezone.
			if (!isTimezoneDataSet) {
				oobPagerAdapter.getDateview().setupTimezone();
				oobPagerAdapter.getDateview().refreshDateTime();
				isTimezoneDataSet = true;
			}

			// Unless the web view overrides Back, the sign-in page is reloaded; otherwise only the
			// page view is tracked. The pager moves back in both cases.
			if (!oobPagerAdapter.getWeb().isOverrideBackButton()) {
				oobPagerAdapter.getWeb().showSignInPage(true);
			} else {
				Analytics.trackPageView(this, "/OOB/Account/");
			}
			navigation.showNextButton(true);
			break;
		case OOBPagerAdapter.FINISH_INDEX:
			oobPagerAdapter.getFin().cancelCountdown();
			navigation.showNextButton(true);
			break;
		default:
			break;
		}

		// The smooth scroll fires onPageScrolled, which re-arms enableClick for the next press.
		koboViewPager.setMyCurrentItem(
				koboViewPager.getMyPrevItem(pageIndex),
				true);

		navigation.showNextButton(true);

		// Back is disabled and the language spinner re-enabled only when the landing page is the
		// language page. The spinner's key sequence is also reset there.
		if (koboViewPager.getMyCurrentItem() == OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX) {
			enableBackButton(false);
			if (oobPagerAdapter.getLangview() != null) {
				oobPagerAdapter.getLangview().enableLanguageSpinner(true);
				oobPagerAdapter.getLangview().resetKeySequence();
			}
		} else {
			enableBackButton(true);
			if (oobPagerAdapter.getLangview() != null) {
				oobPagerAdapter.getLangview().enableLanguageSpinner(false);
			}
		}
		navigation.getNextButton().startAnimation(btnFadeAnimation);
	}

	private ViewPager.OnPageChangeListener setupPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The only re-arm of enableClick besides checkDebugApp, so each accepted press
				// needs a page scroll before the next one counts.
				enableClick = true;
			}

			@Override
			public void onPageSelected(int position) {
				// Converts the raw pager position into a page index constant before the switch
				// below.
				final int pagePosition = koboViewPager.getMyCurrentItem(position);
				switch (pagePosition) {
				case OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX:
					Analytics.trackPageView(KoboSetupWizardActivity.this,
							"/OOB/ChooseLanguage/");
					break;
				case OOBPagerAdapter.WIFI_CHOOSER_INDEX:
					Analytics
							.trackPageView(KoboSetupWizardActivity.this, "/OOB/Wifi/Connect/");
					break;
				case OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX:
					Analytics.setCustomVariable(KoboSetupWizardActivity.this,
							2, "Affiliate", Persistence.getInstance()
									.getAffiliateName(),
							1);
					Analytics.trackPageView(KoboSetupWizardActivity.this, "/OOB/Date/");
					break;
				case OOBPagerAdapter.SIGNIN_INDEX:
					if (SignInView.alreadySigned) {
						Analytics
								.trackPageView(KoboSetupWizardActivity.this,
										"/OOB/Account/AlreadySignedIn");
					} else {
						Analytics
							.trackPageView(KoboSetupWizardActivity.this, "/OOB/Account/");
					}
					break;
				case OOBPagerAdapter.FINISH_INDEX:
					Analytics.trackPageView(KoboSetupWizardActivity.this,
							"/OOB/SetUpComplete/");
					break;
				}

				// Every page but the finish page is saved, so a relaunch after reaching the finish
				// page resumes on the page before it.
				if (pagePosition != OOBPagerAdapter.FINISH_INDEX) {
					Persistence.getInstance().setCurrentScreen(pagePosition);
				}

				navigation.setNextButtonStyle(koboViewPager.getMyCurrentItem() == OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX ? BottomNavigation.STYLE_GREY : BottomNavigation.STYLE_BLUE);

				// if press backward and then foward onto wifi page then go to
				// date/time page after trying sntp time
				if (pagePosition == OOBPagerAdapter.WIFI_CHOOSER_INDEX) {
                    if (isUpdateCheckNecessary()) {
                        if (WiFiChooser.isConnected(getApplicationContext())) {
                            setupSNTPTime();
                            navigation.showNextButton(false);
                        }
                    } else {
                        navigation.showNextButton(true);
                        if (isDemoModeEnabled()) {
                            completeSetup();
                        }
                    }
                }
            }
        };
    }

	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		// Emptying the bundle after super means no view or fragment state is restored. The bundle
		// is still non-null, though, which makes onCreate ignore the intent's page.
		outstate.clear();
	}

	private void enableBackButton(boolean enable) {
		// Only sets the flag that onKeyDown reads; nothing visible changes here.
		isStatusBarBackButtonEnabled = enable;
	}

	@Override
	public void onDestroy() {

		// Undoes onCreate's changes: the status bar, the WiFi lock, the sleep policy, the WiFi
		// receiver and the dialog resources.
		enableStatusBar();
		super.onDestroy();

		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
		}

		Settings.Global.putInt(getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
				mWifiSetting);
		WiFi.unregisterWifiBroadcastReceiver(this);

		if (mDownloadViewDialog != null) {
			mDownloadViewDialog.cleanup();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// When the shared flag says the dialog is closed but its Dialog still exists, it is hidden
		// so it does not reappear on return.
		if (!DownloadUpdateView.isDialogOpen
				&& mDownloadViewDialog != null
				&& mDownloadViewDialog.getDialog() != null) {
			mDownloadViewDialog.getDialog().hide();
		}

		// Runs on every start, so the default IME follows the current locale after a language
		// change.
		setupIME();
	}

	@Override
	protected void onResume() {
		// Calls setupSNTPTime rather than setupDownloadDialog. If the time is already set, that
		// goes to setupDownloadDialog, which now sees the screen on and shows the dialog. The two
		// flags stop a second attempt.
		if (!updateDialogDisplayed && updateDialogDisplayNeeded) {
			setupSNTPTime();
			updateDialogDisplayNeeded = false;
			updateDialogDisplayed = true;
		}

		super.onResume();
	}

	private void setupIME() {
		// Skipped when the activity was launched to return to the login page.
		if (!GOTO_LOGIN_PAGE_ACTION.equals(getIntent().getAction())) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			List<InputMethodInfo> imis = im.getInputMethodList();

			String androidLatinId = null;
			String omronIMId = null;
			for (InputMethodInfo imi : imis) {
				String packageName = imi.getPackageName();
				if (PACKAGE_NAME_GOOGLE_LATIN.equals(packageName)
						|| PACKAGE_NAME_ANDROID_LATIN.equals(packageName)) {
					// always remember android's latin IME if present
					androidLatinId = imi.getId();
				} else if (PACKAGE_NAME_OMRON_IME.equals(packageName)) {
					omronIMId = imi.getId();
				} else if (PACKAGE_NAME_OPENWNN_IME.equals(packageName)) {
					// Openwnn fills the slot only while no omron id has been found, and a later
					// omron match overwrites it, so omron is preferred whatever the list order.
					if (omronIMId == null) {
						omronIMId = imi.getId();
					}
				}
			}

			// Nothing changes unless both a latin IME and a Japanese IME are installed.
			if (androidLatinId != null && omronIMId != null) {
				ContentResolver contentResolver = getContentResolver();

				String defInputMethod = Settings.Secure.getString(
						contentResolver,
						Settings.Secure.DEFAULT_INPUT_METHOD);
				Locale l = Locale.getDefault();
				// Locale.JAPAN is ja_JP only, so a plain "ja" locale takes the latin branch.
				if (Locale.JAPAN.equals(l)) {
					// when Locale is Japan, make sure the preferred
					// Japanese IME is enabled and selected
					if (!omronIMId.equals(defInputMethod)) {
						boolean foundInputMethod = false;
						List<InputMethodInfo> enabledIMs = im.getEnabledInputMethodList();
						for (InputMethodInfo imi : enabledIMs) {
							if (omronIMId.equals(imi.getId())) {
								foundInputMethod = true;
								break;
							}
						}
						// ENABLED_INPUT_METHODS is a colon-separated list. With existing value
						// "a:b" the result is "a:b:" plus the omron id. The contains check stops
						// duplicate entries.
						if (!foundInputMethod) {
							String enabledIME = Settings.Secure.getString(
									contentResolver,
									Settings.Secure.ENABLED_INPUT_METHODS);
							if (TextUtils.isEmpty(enabledIME)) {
								enabledIME = omronIMId;
							} else if (!enabledIME.contains(omronIMId)) {
								enabledIME = enabledIME + ":" + omronIMId;
							}
							Settings.Secure.putString(contentResolver,
									Settings.Secure.ENABLED_INPUT_METHODS,
									enabledIME);
						}
						Settings.Secure.putString(contentResolver,
								Settings.Secure.DEFAULT_INPUT_METHOD,
								omronIMId);
						// Switches the active IME at once, in addition to storing the default.
						im.setInputMethod(null, omronIMId);
					}
				} else {
					// when Locale is not Japan, revert to android's latin IME
					if (!androidLatinId.equals(defInputMethod)) {
						// Outside Japan only the stored default is changed; no immediate switch is
						// made.
						Settings.Secure.putString(contentResolver,
								Settings.Secure.DEFAULT_INPUT_METHOD,
								androidLatinId);
					}
				}
			}
		}
	}

	/**
	 * Combines the build.prop release version number with OTA incremental
	 * version.
	 * 
	 * @return The firmware version or a default number if something goes wrong.
	 */
	public static String getCurrentFirmwareVersion() {
		// Used when the system property is missing, so a device without it reports "1.0" plus any
		// numeric incremental.
		final String defaultVersion = "1.0";
		// Get the main number; if we can't, return a default number.
		String firmwareVersion = SystemProperties.get(SYSTEM_PROP_VERSION_NUMBER,
				defaultVersion);

		try {
			// Try parsing the OTA incremental number.
			Integer.parseInt(Build.VERSION.INCREMENTAL);
			firmwareVersion += "." + Build.VERSION.INCREMENTAL;
		} catch (NumberFormatException nfe) {
			// Non-numeric incremental: keep the release version only.
		}

		return firmwareVersion;
	}

    private boolean checkDebugApp(){
        // Returns true whenever the APK file exists, even while an install is running, so Next
        // does nothing else. enableClick is re-armed because no page scroll follows.
        boolean ret = false;
        final File file = new File(Environment.getExternalStorageDirectory(),
                FILE_PATH_KOBO_DEBUG_APK);
        if (file.exists()) {
            enableClick = true;
            if(!mCheckingDebugApp){
                mCheckingDebugApp = true;
                new AsyncTask<String, Void, Boolean> (){
                    @Override
                    protected java.lang.Boolean doInBackground(String... params) {
                        // Runs off the UI thread. The result decides whether the debug app is
                        // launched.
                        return Utils.installPackage(params[0], true);
                    }
    
                    @Override
                    protected void onPostExecute(Boolean result){
                        if (result) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(
                                    "com.garridex.debug", "com.garridex.debug.MainActivity"));
    
                            try {
                               startActivity(intent);
                            } catch (ActivityNotFoundException e){
                                Log.e(LOG_TAG, "failed to launch kobo debug app");
                            }
                        }
    
                        // The APK is deleted whatever the result, so a later Next press goes
                        // through the normal flow.
                        file.delete();
                        mCheckingDebugApp = false;
                    }
    
                }.execute(file.getAbsolutePath());
            }
            ret = true;
        }
        return ret;
    }

    private void dumpVersion() {
        // Overwrites the file on each create with the build incremental, creating parent folders
        // as needed.
        File file = new File(Environment.getExternalStorageDirectory(), FILE_PATH_DUMP_VERSION);
        file.getParentFile().mkdirs();
        
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, false);
            writer.write(Build.VERSION.INCREMENTAL);
            // Asks the media scanner to index the file so it becomes visible through storage
            // listings.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
        } catch (IOException e) {
            Log.e(LOG_TAG, "failed to dump version info");
        } finally {
            if(writer != null){
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private boolean checkDemoDataAvailability(File dir){
        // Recursive. It returns true as soon as it finds a regular file whose path ends in neither
        // FILE_PATH constant. For example, a folder holding only debug/KoboDebug.apk and
        // version/version.txt gives false.
        boolean ret = false;
        if(dir != null && dir.exists()){
            if(dir.isDirectory()){
                for(File f:dir.listFiles()){
                    if(checkDemoDataAvailability(f)){
                        //found
                        ret = true;
                        break;
                    }
                }
            } else {
                // demo folder is considered empty if it contains nothing but the
                // KoboDebug.apk and/or the dumped version.txt
                String currentFile = dir.getAbsolutePath();
                if(!currentFile.endsWith(FILE_PATH_KOBO_DEBUG_APK)
                        && !currentFile.endsWith(FILE_PATH_DUMP_VERSION)){
                    // found
                    ret = true;
                }
            }
        }
        return ret;
    }

    private void tryKeepDemoStatus() {
        // Only for non-login launches. Any property value other than "0" turns the global demo
        // setting back on and resets the property to "0"; an unset property reads as "0".
        if (!GOTO_LOGIN_PAGE_ACTION.equals(getIntent().getAction())) {
            if(!"0".equals(SystemProperties.get(SYSTEM_PROP_DATA_RESET_NEEDED, "0"))){
                // a pending data reset means demo mode was on: keep it and clear the flag
                Settings.Global.putInt(getContentResolver(), "kobo_demo_mode", 1);
                SystemProperties.set(SYSTEM_PROP_DATA_RESET_NEEDED, "0");
            }
        }
    }
}
