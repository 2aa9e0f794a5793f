/*
 * Final setup screen that shows a finished message and a live countdown. The step completes when
 * the user taps the label or when the countdown runs out. The listener must be set before either
 * can happen. The owner runs or stops the timer through startCountdown and cancelCountdown.
 */
package com.garridex.setupwizard.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.views.listeners.StepCompleteListener;
import com.garridex.util.Utils;

public class FinishView extends FrameLayout {
    private CountDownTimer mCountdownTimer;
    private TextView mCountdown;
    private StepCompleteListener mListener;

    public FinishView(Context context) {
        super(context);

        inflateLayout();
    }

    public FinishView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout();
    }

    public FinishView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateLayout();
    }

    /**
     * Every constructor runs this: it inflates the layout, sets the texts and the timer, then
     * wires the tap label.
     */
    private void inflateLayout() {
        inflate(getContext(), R.layout.finish_view, this);
        setupView();
        TextView tapHere = (TextView) findViewById(R.id.lbl_finish_tap_here);
        tapHere.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onStepComplete();
            }
        });
    }

    private void setupView() {
        final Resources res = getResources();
        TextView finished = (TextView) findViewById(R.id.lbl_finish_youve_finished_setup);
        finished.setText(res.getString(R.string.youve_finished_setup, Utils.getProductName()));

        mCountdown = (TextView) findViewById(R.id.lbl_finish_countdown);
        // The length comes from the finished_countdown integer resource in milliseconds. The timer
        // ticks every 100 ms, so the text is rewritten about ten times a second, mostly with the
        // same value.
        mCountdownTimer = new CountDownTimer(res.getInteger(R.integer.finished_countdown), 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Whole seconds, rounded down: 4,950 ms left shows 4, and a tick under one second
                // shows 0.
                int secs = (int) (millisUntilFinished) / 1000;
                String countdownText = res.getQuantityString(R.plurals.or_well_take_you_there_in, secs, secs);
                mCountdown.setText(countdownText);
            }

            @Override
            public void onFinish() {
                mListener.onStepComplete();
            }
        };
    }



    public void setStepCompleteListener(StepCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Stops the timer so that onFinish, and the step completion it triggers, does not run.
     */
    public void cancelCountdown() {
        mCountdownTimer.cancel();
    }

    public void startCountdown() {
        mCountdownTimer.start();
    }

}
