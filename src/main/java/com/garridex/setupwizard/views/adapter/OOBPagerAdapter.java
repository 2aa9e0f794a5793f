/*
 * Supplies the setup wizard's pages to a ViewPager: language, Wi-Fi, date/time, sign-in and
 * finish, with the date/time page optional. Each getter builds its page the first time it is
 * called and keeps it for the adapter's life, so instantiateItem reattaches the same instance and
 * destroyItem only detaches it. Listeners registered through the listenTo methods are handed to
 * the pages when those pages are instantiated, so they must be set before the pager first builds
 * them. Toggling the date/time page calls notifyDataSetChanged, after which getItemPosition tells
 * the pager where the remaining pages moved.
 */
package com.garridex.setupwizard.views.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garridex.setupwizard.utils.signin.listeners.SignInListener;
import com.garridex.setupwizard.views.DateTimeSelectView;
import com.garridex.setupwizard.views.FinishView;
import com.garridex.setupwizard.views.LanguageChooser;
import com.garridex.setupwizard.views.SignInView;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;
import com.garridex.setupwizard.views.wifi.WiFiChooser;

public class OOBPagerAdapter extends PagerAdapter {
    public static final int LANGUAGE_CHOOSER_INDEX = 0;
	public static final int WIFI_CHOOSER_INDEX = 1;
	public static final int DATE_TIME_CHOOSER_INDEX = 2;
    public static final int SIGNIN_INDEX = 3;
    public static final int FINISH_INDEX = 4;

	private static final int NUM_SCREENS = 5;

    private LanguageChooser langview;
    private WiFiChooser wifiview;
	private SignInView web;
	private FinishView fin;
	private Context cx;
	private DateTimeSelectView dateview;

	/**
	 * These are static, so listeners registered on one adapter are shared by every instance and
	 * outlive it.
	 */
	private static StepCompleteListener onWifiStep;
	private static StepCompleteListener onSignInStep;
	private static SignInListener signInListener;
	private static StepCompleteListener onFinishStep;
	
	private boolean hasDateTimeView = true;

	private final FragmentManager fragmentManager;

	public OOBPagerAdapter(Context cx, FragmentManager supportFragmentManager) {
		this.cx = cx;
        fragmentManager = supportFragmentManager;
	}

	/**
	 * notifyDataSetChanged makes the pager re-read getCount and call getItemPosition for each page
	 * it currently holds.
	 */
	public void setHasDateTimeView(boolean exist) {
		hasDateTimeView  = exist;
		notifyDataSetChanged();
	}

	public boolean hasDateTimeView() {
		return hasDateTimeView;
	}

	@Override
	public int getCount() {
		return hasDateTimeView ? NUM_SCREENS : NUM_SCREENS - 1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public Parcelable saveState() {
		// Returning null leaves the pager no adapter state to restore, so pages come back from the
		// cached views instead.
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Without the date/time page, later pages shift down by one
		if (!hasDateTimeView && position >= DATE_TIME_CHOOSER_INDEX) {
			// For example, with the date/time page hidden, pager position 2 becomes SIGNIN_INDEX
			// (3) and position 3 becomes FINISH_INDEX (4).
			position++;
		}
		ViewGroup view = null;
		switch (position) {
            case LANGUAGE_CHOOSER_INDEX:
                ((ViewPager) container).addView(getLangview(), 0);
                view = getLangview();
                break;
			case WIFI_CHOOSER_INDEX:
				// The current static listener is applied on every instantiation, so a listener
				// registered later takes effect the next time this page is built.
				getWifiview().setOnStepCompleteListener(onWifiStep);
				getWifiview().setFragmentManager(fragmentManager);
				((ViewPager) container).addView(getWifiview(), 0);
				view = getWifiview();
				break;
			case DATE_TIME_CHOOSER_INDEX:
				getDateview().setFragmentManager(fragmentManager);
				((ViewPager) container).addView(getDateview(), 0);
				view = getDateview();
				break;
			case SIGNIN_INDEX:
				((ViewPager) container).addView(getWeb(), 0);
				getWeb().setListener(onSignInStep);
				getWeb().setListener(signInListener);
				view = getWeb();
				break;
			case FINISH_INDEX:
				((ViewPager) container).addView(getFin(), 0);
				getFin().setStepCompleteListener(onFinishStep);
				view = getFin();
				break;
		}

        return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// The language and Wi-Fi pages keep their positions whether or not the date/time page
		// exists, and null is treated the same way.
		if (object == null || object == getLangview() || object == getWifiview()) {
			return POSITION_UNCHANGED;
		}
		if (object == getDateview() && !hasDateTimeView) {
			// POSITION_NONE makes the pager drop the date/time view once it is hidden. When the
			// page is shown, the view falls through to the final POSITION_UNCHANGED instead.
			return POSITION_NONE;
		}
		int position;
		if (object == getWeb()) {
			position = SIGNIN_INDEX;
		}
		else if (object == getFin()) {
			position = FINISH_INDEX;
		}
		else {
			return POSITION_UNCHANGED;
		}
		if (!hasDateTimeView) {
			// Later pages move down by one without date/time, so the finish page goes from 4 to 3.
			position--;
		}
		return position;
	}

	public void listenToWiFiResult(StepCompleteListener onWifiResult) {
		onWifiStep = onWifiResult;
	}
	
	public void listenToSignInResults(StepCompleteListener onSignInResult) {
		onSignInStep = onSignInResult;
	}
	
	public void listenToSignInResults(SignInListener onSignInResult) {
		signInListener = onSignInResult;
	}
	
	public void listenToFinishResults(StepCompleteListener onFinishResult) {
		onFinishStep = onFinishResult;
	}
	
	/**
	 * Each getter creates its view once with the adapter's context and then returns that same
	 * instance, which lets getItemPosition compare pages by identity.
	 */
	public DateTimeSelectView getDateview() {
		if (dateview  == null) {
			dateview = new DateTimeSelectView(cx);
		}
		
		return dateview;
	}

	public WiFiChooser getWifiview() {
		if (wifiview == null) {
			wifiview = new WiFiChooser(cx);
		}
		
		return wifiview;
	}
	
	public LanguageChooser getLangview() {
		if (langview == null) {
			langview = new LanguageChooser(cx);
		}
		
		return langview;
	}
	
	public FinishView getFin() {
		if (fin == null) {
			fin = new FinishView(cx);
		}
		
		return fin;
	}
	
	public SignInView getWeb() {
		if (web == null) {
			web = new SignInView(cx);
		}
		
		return web;
	}
}
