/*
 * Custom bottom bar that inflates its layout and exposes the next button for listener, visibility,
 * enabled-state and style changes. Every constructor calls setup, so the button reference is ready
 * before any other method runs. All other methods act on that one reference.
 */
package com.garridex.setupwizard.views.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garridex.setupwizard.R;

public class BottomNavigation extends LinearLayout {

	//The following constants are to be used to specify which style
	//of next button we want to use
	public static final int STYLE_BLUE = 0;
	public static final int STYLE_GREY = 1;

	private Button nextButton;

	public BottomNavigation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public BottomNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public BottomNavigation(Context context) {
		super(context);
		setup();
	}

	public void setup()
	{
		inflate(getContext(), R.layout.bottom_navigation, this);
		// Cached once; all the methods below use this field, so setNextButton redirects them to
		// another button.
		this.nextButton = (Button)this.findViewById(R.id.bottom_nav_btn_next);
	}

	public void setNextButtonListener(OnClickListener listener) {
		this.nextButton.setOnClickListener(listener);
	}

	/**
	 * Hiding uses INVISIBLE rather than GONE, which keeps the button's space in the layout so the
	 * bar does not shift.
	 */
	public void showNextButton( boolean show) {
		if( show)
			nextButton.setVisibility(View.VISIBLE);
		else
			nextButton.setVisibility(View.INVISIBLE);
	}

	public void setEnabledNextButton(boolean enable) {
		this.nextButton.setEnabled(enable);
	}

	public Button getNextButton() {
		return nextButton;
	}

	/**
	 * Only swaps the reference; the new button is not added to this layout.
	 */
	public void setNextButton(Button nextButton) {
		this.nextButton = nextButton;
	}

	public boolean isNextButtonVisible() { return this.nextButton.getVisibility() == View.VISIBLE; }

	public void setNextButtonStyle(int style) {
		// Example: 1 selects grey with medium gray text, while 0, 2 or -1 all fall to the default
		// of blue with white text.
		switch(style) {
		default: //Blue
			this.nextButton.setBackgroundResource(R.drawable.btn_next_blue);
			this.nextButton.setTextColor(getResources().getColor(R.color.kobo_white));
			break;

		case STYLE_GREY: //Grey
			this.nextButton.setBackgroundResource(R.drawable.btn_next_grey);
			this.nextButton.setTextColor(getResources().getColor(R.color.kobo_medium_gray));
			break;
		}
	}

}
