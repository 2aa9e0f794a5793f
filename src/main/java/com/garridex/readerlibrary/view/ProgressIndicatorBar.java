/*
 * Builds a horizontal bar whose filled part is an inflated child layout. The child is sized by
 * layout weight against a weight sum of 1, so a progress of 0.3 fills 30% of the width. Three
 * colour resource IDs come from the attributes: the track background, the fill while in progress
 * and the fill when complete. setProgress sets the weight and restores the in-progress colour.
 * setComplete fills the bar and switches to the completed colour, and setReverse anchors the fill
 * to the right edge instead of the left.
 */
package com.garridex.readerlibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garridex.setupwizard.R;

public class ProgressIndicatorBar extends LinearLayout
{
    private static final float MAX_PROGRESS_PERCENT = 1.0f;

    private LinearLayout completedBar;
    private int barColorId;
    private int completedColorId;

    public ProgressIndicatorBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Child weights become fractions of 1.0, so the fill's weight is its share of the width.
        setWeightSum(MAX_PROGRESS_PERCENT);

        inflate(context, R.layout.arl__progress_indicator_bar, this);

        completedBar = (LinearLayout) findViewById(R.id.completed_bar);

        TypedArray myAttrs = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarIndicatorParameters);
        // Resource IDs are stored rather than resolved colours, because the fill colour is set
        // again on every progress change.
        barColorId = myAttrs.getResourceId(R.styleable.ProgressBarIndicatorParameters_arl__barColor,
                R.color.arl__cyan);
        completedColorId = myAttrs.getResourceId(R.styleable.ProgressBarIndicatorParameters_arl__completedColor,
                R.color.arl__light_magenta);
        int bgColorId = myAttrs.getResourceId(R.styleable.ProgressBarIndicatorParameters_arl__bgColor,
                R.color.arl__light_beige);
        myAttrs.recycle();

        completedBar.setBackgroundColor(context.getResources().getColor(barColorId));
        setBackgroundColor(context.getResources().getColor(bgColorId));
    }

    public void setReverse(boolean isReverse)
    {
        setGravity(isReverse ? Gravity.RIGHT : Gravity.LEFT);
    }

    public void setProgress(float progressPercent)
    {
        LinearLayout.LayoutParams params = ((LayoutParams) completedBar.getLayoutParams());
        // Example: 0.5 fills half the width, because the weight sum is 1.
        params.weight = progressPercent;

        // Changing the params in place does not trigger a remeasure, so a layout pass is
        // requested.
        completedBar.requestLayout();
        // Restores the in-progress colour in case setComplete switched it earlier.
        completedBar.setBackgroundColor(getResources().getColor(barColorId));
    }

    public void setComplete()
    {
        setProgress(MAX_PROGRESS_PERCENT);
        // This must come after setProgress, which would otherwise overwrite the completed colour.
        completedBar.setBackgroundColor(getResources().getColor(completedColorId));
    }

}
