/*
 * Turns touch events into a close request for a listener. Events given to onTouch pass through a
 * GestureDetector that calls back into this object. A fast, mostly horizontal fling to the right,
 * longer than a distance threshold, closes with fromSwipe true. A single tap left of the layout
 * offset closes with fromSwipe false. Both thresholds come from dimension resources, and the other
 * gestures are left unconsumed.
 */
package com.garridex.readerlibrary.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garridex.setupwizard.R;

public class RightFlingCloseDetector implements View.OnTouchListener, GestureDetector.OnGestureListener
{
    private GestureDetector mGestureDetector;
    private CloseDetectorListener mCloseObject;
    private int mFlingDistanceThreshold;
    private int mFlingVelocityThreshold;
    /**
     * While true, every fling is ignored. Nothing in this class clears it, so the caller must
     * reset it.
     */
    protected boolean mIgnoreNextFling;

    /**
     * Pixel x boundary; a single tap at a smaller x counts as a close tap.
     */
    private int mLayoutLeftOffset;

    public RightFlingCloseDetector(Context context, CloseDetectorListener closeObject, int leftOffset)
    {
        mGestureDetector = new GestureDetector(context, this);
        mCloseObject = closeObject;

        mFlingDistanceThreshold = context.getResources().getDimensionPixelSize(R.dimen.arl__fling_distance_threshold);
        mFlingVelocityThreshold = context.getResources().getDimensionPixelSize(R.dimen.arl__fling_velocity_threshold);
        mLayoutLeftOffset = leftOffset;
    }

    public void setIgnoreNextFling(boolean ignore)
    {
        mIgnoreNextFling = ignore;
    }

    public void setLayoutLeftOffset(int leftOffset)
    {
        mLayoutLeftOffset = leftOffset;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        return mGestureDetector.onTouchEvent(event);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Uses raw screen coordinates, so the distance does not depend on where the view sits.
        float distance = Math.abs(e1.getRawX() - e2.getRawX());
        boolean handled = false;
        // The fling must move right faster than the velocity threshold, cover more than the
        // distance threshold, and be faster horizontally than vertically. For example, velocity
        // (1200, 300) passes the direction test, while (300, 1200) fails it.
        if (!mIgnoreNextFling && Math.abs(velocityX) > Math.abs(velocityY) && distance > mFlingDistanceThreshold
                && velocityX > mFlingVelocityThreshold)
        {
            close(true);
            handled = true;
        }
        return handled;
    }

    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    public void onShowPress(MotionEvent e)
    {

    }

    public boolean onSingleTapUp(MotionEvent e)
    {
        boolean handled = false;
        // Compared against the x position relative to the view whose events were forwarded.
        if (e.getX() < mLayoutLeftOffset)
        {
            close(false);
            handled = true;
        }
        return handled;

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    public void onLongPress(MotionEvent e)
    {

    }

    private void close(boolean fromSwipe)
    {
        // fromSwipe is true for flings and false for taps, which lets the listener react to each
        // differently.
        mCloseObject.onClose(fromSwipe);
    }

    /**
     * Implement to receive notice when user has decided to close the activity.
     */
    public interface CloseDetectorListener
    {
        /**
         * Called when user is done with the view.
         * 
         * @param fromSwipe
         *            Indicates if the close was due to a fling event, or if it was from a tap on the previous view.
         */
        public void onClose(boolean fromSwipe);
    }
}
