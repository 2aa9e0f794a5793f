/*
 * Makes an activity act as a panel sliding over from the right. On tablet-sized screens the window
 * behind is dimmed, and the content gets a left margin so only a fixed width stays visible. A
 * right fling or a tap on the uncovered left area closes it. The activity must call onCreate
 * before forwarding touches through dispatchTouchEvent, and setupUI once its views exist. It also
 * passes through onActivityResult and onConfigurationChanged. A tap closes with the cascade
 * result, so parents that started this activity with REQUEST_CASCADE and use this delegate also
 * finish; a fling closes only this activity.
 */
package com.garridex.readerlibrary.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garridex.setupwizard.R;

public class SlideOutActivityDelegate implements RightFlingCloseDetector.CloseDetectorListener
{
    /**
     * The request code a caller passes to startActivityForResult; onActivityResult cascades only
     * for this code.
     */
    public static final int REQUEST_CASCADE = 100;
    /**
     * The result set by cascadeFinish. It equals the request code numerically but is checked
     * separately.
     */
    public static final int RESULT_CASCADE = 100;

    private boolean mIsTabletLayout;
    private RightFlingCloseDetector mCloseDetector;
    private Activity mActivity;

    private View mCancelButton;
    private int mSlideOutWidthDimen;

    /**
     * Constructor
     * 
     * @param activity
     *            Current (Slide-out) activity to apply delegate behaviour to.
     */
    public SlideOutActivityDelegate(Activity activity)
    {
        mActivity = activity;
        // Captured once; onConfigurationChanged relies on this value and does not check the screen
        // size again.
        mIsTabletLayout = isSmallestWidth600dp();
    }

    public void onCreate()
    {
        onCreate(R.dimen.arl__tablet_right_screen_overlay_width);
    }

    /**
     * Called from OnCreate callback from activity. Setup of slide-out view is handled from this method.
     * 
     * @param slideOutWidthDimen
     *            Dimension resource for the width the Slide-out view should take in a tablet layout
     */
    public void onCreate(int slideOutWidthDimen)
    {
        mSlideOutWidthDimen = slideOutWidthDimen;
        // The offset is computed on every device but is applied to the window only on tablets. On
        // phones the detector receives 0 as its tap boundary.
        int leftOffset = getLeftOffsetAmount();
        setFixedWidthWindowOnTablets(leftOffset);
        mCloseDetector = new RightFlingCloseDetector(mActivity, this, mIsTabletLayout ? leftOffset : 0);
    }

    /**
     * Attaches listeners and handlers to activity.
     */
    public void setupUI()
    {
        mCancelButton = mActivity.findViewById(R.id.cancel_button);
        if (mCancelButton != null)
        {
            mCancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onCancelButtonClicked();
                }

            });
        }

    }

    /**
     * Finish the activity.
     */
    public void onCancelButtonClicked()
    {
        mActivity.finish();
    }

    private void setFixedWidthWindowOnTablets(int leftOffset)
    {
        if (isSmallestWidth600dp())
        {
            Window window = mActivity.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Half-dims the activity underneath; FLAG_DIM_BEHIND is what turns the dimming on.
            windowParams.dimAmount = 0.5f;
            window.setAttributes(windowParams);
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // The parent of the content frame is shifted, so everything inside it moves right. Its
            // layout params must be MarginLayoutParams, or the cast fails.
            View content = (View) mActivity.findViewById(android.R.id.content).getParent();
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
            mlp.leftMargin = leftOffset;
            content.setLayoutParams(mlp);
            content.requestLayout();
        }
    }

    /**
     * @return True if the current layout is running on a device with the smallest screen width of a 600dp device.
     */
    @SuppressLint("NewApi")
    private boolean isSmallestWidth600dp()
    {
        // smallestScreenWidthDp exists from HONEYCOMB_MR2 on, so older devices are always treated
        // as non-tablet.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 &&
                mActivity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    @SuppressWarnings("deprecation")
    private int getLeftOffsetAmount()
    {
        int width = mActivity.getResources().getDimensionPixelSize(mSlideOutWidthDimen);
        int displayWidth = getWindowWidth();
        // Example: a 1280 px display and a 500 px panel width give an offset of 780 px, the strip
        // left uncovered on the left.
        int leftOffset = displayWidth - width;

        return leftOffset;
    }

    @SuppressWarnings("deprecation")
    private int getWindowWidth()
    {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display width in pixels for the current orientation, so the offset follows rotation when
        // recomputed.
        int width = display.getWidth();
        return width;

    }

    @Override
    public void onClose(boolean fromSwipe)
    {
        // A tap on the uncovered area cascades to the callers, while a fling finishes only this
        // activity.
        if (!fromSwipe)
        {
            cascadeFinish();
        }
        else
        {
            mActivity.finish();
        }
    }

    /**
     * Close this activity and any parent caller of this activity.
     */
    public void cascadeFinish()
    {
        // The result is set before finish so the calling activity receives it in onActivityResult.
        mActivity.setResult(RESULT_CASCADE);
        mActivity.finish();
    }

    /**
     * Called from activity to process a cascaded finish request. If a child activity was started using {link
     * startActivityForResult} with this delegate, then this method will finish this activity if RESULT_CASCADE was also
     * set as the activity result.
     * 
     * @see SlideOutActivityDelegate#cascadeFinish()
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passes the cascade upward: each delegate-based caller that used REQUEST_CASCADE finishes
        // in turn with the same result.
        if (requestCode == REQUEST_CASCADE && resultCode == RESULT_CASCADE)
        {
            cascadeFinish();
        }
    }

    /**
     * Called from activity to process RightFlingCloseDetector touch events. {@link SlideOutActivityDelegate#onCreate()}
     * must have previously set the fling detector.
     * 
     * @see RightFlingCloseDetector
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // onTouch ignores its view argument, so null is passed.
        return mCloseDetector.onTouch(null, ev);
    }

    public boolean isTabletLayout()
    {
        return mIsTabletLayout;
    }

    public RightFlingCloseDetector getCloseDetector()
    {
        return mCloseDetector;
    }

    public View getCancelButton()
    {
        return mCancelButton;
    }

    public void onConfigurationChanged()
    {
        // Recomputes the offset because the display width changes with rotation, then updates both
        // the window margin and the tap boundary.
        if (mIsTabletLayout)
        {
            int leftOffset = getLeftOffsetAmount();
            setFixedWidthWindowOnTablets(leftOffset);
            mCloseDetector.setLayoutLeftOffset(leftOffset);

        }
    }

}
