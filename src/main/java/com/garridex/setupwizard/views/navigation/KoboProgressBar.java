/*
 * Frame that pairs a ProgressBar with an image showing one of four indicator drawables. Progress
 * values go straight to the inner bar, whose maximum is fixed, and setState swaps the indicator by
 * index.
 */
package com.garridex.setupwizard.views.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garridex.setupwizard.R;

public class KoboProgressBar extends FrameLayout {

	private ProgressBar pg; 
	private ImageView imgHolder;
	
	/**
	 * Indicator drawables indexed by setState; the valid states are 0 to 3.
	 */
	int[] states = new int[] {
		R.drawable.zeus_oob_progress_indicator_1,
		R.drawable.zeus_oob_progress_indicator_2_1,
		R.drawable.zeus_oob_progress_indicator_3_1,
		R.drawable.zeus_oob_progress_indicator_4_1,
	};
	
	public KoboProgressBar(Context context) {
		super(context);
		setup();
	}

	public KoboProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public KoboProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
	
	private void setup() {
		inflate(getContext(), R.layout.koboprogressbar, this);
		pg = (ProgressBar)this.findViewById(R.id.progress);
		imgHolder = (ImageView)this.findViewById(R.id.imgHolder);
	}

	public void setMax(int i) {
		// The maximum is always 10000 whatever is passed, so a progress of 5000 shows the bar half
		// full.
		pg.setMax(10000);
	}
	
	public void setProgress(int i ) {
		pg.setProgress(i);
	}

	public int getProgress() {
		return pg.getProgress();
	}

	public void setState( int state) {
		// Indexes states directly; a value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		imgHolder.setImageResource(states[state]);
	}

}
