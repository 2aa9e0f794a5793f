/*
 * Builds the welcome screen's language list and watches taps on the logo and language label for
 * hidden key sequences. Each constructor inflates the layout, then setupView wires the sequences
 * and touch listeners, then initLanguageSelector fills the list, and tapping a language applies
 * that locale through LocaleUtils. Taps and back presses fed in through onBackKeyPressed go into
 * one bounded history. The escape sequence completes setup on the hosting activity and the demo
 * sequence toggles demo mode. Unless the wizard was launched for the login page or accessibility
 * is already on, a five-second two-finger hold on the background turns on accessibility feedback
 * services.
 */
package com.garridex.setupwizard.views;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garridex.setupwizard.KoboSetupWizardActivity;
import com.garridex.setupwizard.R;
import com.garridex.setupwizard.analytics.AnalyticsHelper;
import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.utils.locale.LocaleUtils;
import com.garridex.util.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LanguageChooser extends FrameLayout {

    /**
     * Default locale when the list was built; updatePrevLocale compares selectedLocale against it
     * and then replaces it.
     */
    private Locale prevLocale;
    private ListView listLang;
    private TextView currentLanguage;
    /**
     * Last locale tapped in the list; stays null until an item is clicked.
     */
    private Locale selectedLocale;

	private final String TAG = "LanguageChooser";
	/**
	 * Expected orders of touched objects, filled in setupView and matched by identity against the
	 * tail of secretKeyHistory.
	 */
	private Object escapeKeySequence[];
	private Object demoKeySequence[];

	/**
	 * Recent secret presses, oldest first; after each press it is cut back to the longer sequence
	 * length, six entries.
	 */
	private List<Object> secretKeyHistory = new LinkedList<Object>();
    /**
     * Marker object standing in for the back key, so back presses can be stored and matched
     * alongside the touched views.
     */
    private Object backKeySurrogate = new Object();

    public LanguageChooser(Context context) {
        super(context);
        inflateLayout();
    }

    public LanguageChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public LanguageChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    /**
     * Inflation comes first because both setup steps look up child views by id inside the inflated
     * layout.
     */
    private void inflateLayout() {
        inflate(getContext(), R.layout.welcome_view, this);
        setupView();
        initLanguageSelector();
    }

    private void initLanguageSelector() {

        final ArrayAdapter<LocaleUtils.LocaleInfo> adapter = LocaleUtils.constructOptAdapter(getContext());

        // Captured before any pick, so updatePrevLocale has a baseline to compare the first
        // selection against.
        prevLocale = Locale.getDefault();

        currentLanguage = (TextView) findViewById(R.id.lbl_welcome_language_current);
        currentLanguage.setText(LocaleUtils.getCurrentLocale());

        listLang = (ListView) findViewById(R.id.listLanguages);
        listLang.setAdapter(adapter);
        // The click listener is attached from a posted runnable, so it only takes effect once the
        // view's message queue runs it.
        listLang.post(new Runnable() {
            @Override
            public void run() {
                listLang.setOnItemClickListener(new ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Persistence.getInstance().removeScreen();
                        selectedLocale = adapter.getItem(position).locale;
                        LocaleUtils.updateLocale(selectedLocale);
                        // Returns the list to its first row after every pick.
                        listLang.setSelection(0);
                    }
                });
            }
        });
    }

    public void enableLanguageSpinner(boolean enable) {
        listLang.setEnabled(enable);
    }

    /**
     * Drops any partial sequence so earlier presses cannot combine with later ones into a match.
     */
    public void resetKeySequence() {
        secretKeyHistory.clear();
    }

    /**
     * Used to check for demo-mode and escape sequence
     */
    public void onBackKeyPressed() {
        // Only the demo sequence ends with the back marker, so a back press can complete that
        // sequence but never the escape one.
        onSecretKeyPressed(backKeySurrogate);
    }

    private void setDemoMode() {
        ContentResolver cr = getContext().getContentResolver();

        // Flips the current state: turning on writes 1 to the global demo setting, shows the label
        // and reports to analytics. Turning off writes 0 and hides the label with INVISIBLE, so it
        // keeps its space.
        boolean demomode = Utils.isInDemoMode(cr);
        View demo_mode_label = findViewById(R.id.demo_mode_notification);

        if (!demomode) {
            Log.d(TAG, "Putting device in demo mode");
            Settings.Global.putInt(cr, "kobo_demo_mode", 1);
            demo_mode_label.setVisibility(View.VISIBLE);
            AnalyticsHelper.onDemoModeEnabled(getContext());
        } else {
            Log.d(TAG, "Putting device out of demo mode");
            Settings.Global.putInt(cr, "kobo_demo_mode", 0);
            demo_mode_label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Records a secret key press. The escape key-sequence jumps through the whole setup,
     * the demo key-sequence toggles demo mode.
     * @param view the pressed key
     */
    private void onSecretKeyPressed(Object view) {
        // The press is appended before matching so it counts as the final element of either
        // sequence.
        secretKeyHistory.add(view);
        // Escape is tested first and the else allows one action per press; the sequences end in
        // different objects (logo versus back marker), so both cannot match at once.
        if (isSecretKeySequenceFinished(escapeKeySequence)) {
            Log.d(TAG, "Escaping from KoboSetupWizard early");
            ((KoboSetupWizardActivity) getContext()).completeSetup();
        } else if (isSecretKeySequenceFinished(demoKeySequence)) {
            setDemoMode();
        }
        // Keeps max(6, 4) = 6 entries: a seventh press removes the oldest, enough history for the
        // longer escape sequence.
        int inputSize = Math.max(escapeKeySequence.length, demoKeySequence.length);
        while (secretKeyHistory.size() > inputSize) {
            secretKeyHistory.remove(0);
        }
    }

    /**
     * Iterate through the _last_ n events in the history, starting from the most recent event
     * @param theSequence the sequence to match
     * @return true if the history ends with the sequence
     */
    private boolean isSecretKeySequenceFinished(Object[] theSequence) {
        // Walks backwards: i = 1 pairs the last sequence element with the newest history entry, i
        // = 2 the ones before. With history [label, logo, logo, logo, back] the demo sequence
        // passes all four checks. A history shorter than the sequence returns false without
        // comparing.
        boolean success = false;

        if (secretKeyHistory.size() >= theSequence.length) {
            success = true;
            for (int i = 1; i <= theSequence.length; i++) {
                Object keyPressed = theSequence[theSequence.length - i];
                Object keyEntry = secretKeyHistory.get(secretKeyHistory.size() - i);
                // Reference comparison works because the history stores the same view instances
                // and marker object held in the sequences.
                if (keyPressed != keyEntry) {
                    success = false;
                    break;
                }
            }
        }

        return success;
    }


    private void setupView() {
        final View logo = findViewById(R.id.logo);
        final View language = findViewById(R.id.lbl_welcome_language_selection);

        // Escape is label, label, logo, label, label, logo; demo is three logo taps followed by
        // back.
        escapeKeySequence = new Object[] { language, language, logo, language, language, logo };
        demoKeySequence = new Object[] { logo, logo, logo, backKeySurrogate };

        ContentResolver cr = getContext().getContentResolver();

        // do we need to show the demo-mode icon (or rather hide it?)
        View demo_mode_label = findViewById(R.id.demo_mode_notification);
        demo_mode_label.setVisibility(Utils.isInDemoMode(cr) ? View.VISIBLE : View.GONE);

        // Returns before any secret listener is attached when launched with the login-page action
        // or when accessibility is already enabled, so then neither touch sequences nor the
        // two-finger hold are active.
        String starter_action = ((KoboSetupWizardActivity) this.getContext()).getIntent().getAction();
        boolean gotoLogin = KoboSetupWizardActivity.GOTO_LOGIN_PAGE_ACTION.equals(starter_action);
        if (gotoLogin || Settings.Secure.getInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 0) {
            return;
        }

        View.OnTouchListener l = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN is recorded, giving one entry per touch; returning false leaves
                // the event to the view's normal handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onSecretKeyPressed(view);
                }
                return false;
            }
        };
        logo.setOnTouchListener(l);
        language.setOnTouchListener(l);

        final View langBackgroundView = findViewById(R.id.localeLayout);

        // HACK: ADDING secret touch-event handler to allow users to turn on TalkBack mode
        View.OnTouchListener talkBackTouchListener = new OnTouchListener() {
            // Fires only after an uninterrupted hold. It first detaches all three touch listeners
            // so the secret gestures stop, then turns on the services.
            private Runnable talkBackRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "turn on talkback");
                    langBackgroundView.setOnTouchListener(null);
                    logo.setOnTouchListener(null);
                    language.setOnTouchListener(null);
                    enableTalkBack();
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // schedule a runnable for 5s after the 2nd finger is added
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Each additional finger restarts the 5000 ms timer instead of queuing a
                        // second runnable.
                        v.removeCallbacks(talkBackRunnable);
                        v.postDelayed(talkBackRunnable, 5000);
                        break;
                    // cancel the action when the last finger is lifted off the screen
                    case MotionEvent.ACTION_UP:
                        v.removeCallbacks(talkBackRunnable);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // During POINTER_UP the count still includes the finger leaving, so 2
                        // means the hold is dropping to one finger and the timer is cancelled.
                        if (event.getPointerCount() == 2) {
                            v.removeCallbacks(talkBackRunnable);
                        }
                        break;
                }
                // Consumes every event so the background keeps getting the rest of the multi-touch
                // gesture.
                return true;
            }
        };

        langBackgroundView.setOnTouchListener(talkBackTouchListener);
    }

    /**
     * Compares by reference and then stores the selection. Before any pick selectedLocale is null,
     * so the first call returns true and prevLocale becomes null.
     */
    public boolean updatePrevLocale() {
        boolean isLocaleChanged = selectedLocale != prevLocale;
        prevLocale = selectedLocale;
        return isLocaleChanged;
    }

    /**
     * HACK: special method to enable TalkBack functionality
     */
    private void enableTalkBack() {
        AccessibilityManager am =
                AccessibilityManager.getInstance(getContext());

        // Gathers the flattened component names of installed services with spoken, haptic or
        // audible feedback, each followed by ':'.
        StringBuilder b = new StringBuilder();
        List<AccessibilityServiceInfo> services = am.
                getInstalledAccessibilityServiceList();
        final int serviceCount = services.size();
        for (int i = 0; i < serviceCount; i++) {
            AccessibilityServiceInfo info = services.get(i);
            if ((info.feedbackType & (AccessibilityServiceInfo.FEEDBACK_SPOKEN
                    | AccessibilityServiceInfo.FEEDBACK_HAPTIC
                    | AccessibilityServiceInfo.FEEDBACK_AUDIBLE)) != 0) {
                ServiceInfo serviceInfo = info.getResolveInfo().serviceInfo;
                ComponentName componentName = new ComponentName(serviceInfo.packageName,
                        serviceInfo.name);
                b.append(componentName.flattenToString()).append(':');
            }
        }
        int len = b.length();
        // Nothing is written when no service matched; otherwise the trailing ':' is removed,
        // giving for example a/.A:b/.B.
        if (len > 0) {
            b.deleteCharAt(len - 1);

            ContentResolver cr = getContext().getContentResolver();
            String lastEnabledService = b.toString();
            // The same list goes into both the enabled and the touch-exploration-granted settings
            // before the switches are set to 1.
            Settings.Secure.putString(cr,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    lastEnabledService);

            // enable service
            Settings.Secure.putString(cr,
                    Settings.Secure.TOUCH_EXPLORATION_GRANTED_ACCESSIBILITY_SERVICES,
                    lastEnabledService);
            Settings.Secure.putInt(cr, Settings.Secure.TOUCH_EXPLORATION_ENABLED, 1);
            Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
            Settings.Secure.putInt(cr, "accessibility_script_injection", 1);
            Settings.Secure.putInt(cr,
                    "enable_accessibility_global_gesture_enabled", 1);
        }
    }
}
