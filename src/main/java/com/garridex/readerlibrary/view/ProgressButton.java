/*
 * Draws a circular download indicator. A pie in the progress colour sweeps clockwise from twelve
 * o'clock, the rest of the circle is drawn in the background colour, and a state icon from a
 * level-list drawable is centred on top. setMax and setProgress set the target angle. onDraw moves
 * the drawn angle toward that target in small steps and reposts itself until it arrives, so the
 * pie animates instead of jumping. setLevel switches between the downloading and paused looks, and
 * the paused look fills the whole circle with the background colour.
 */
package com.garridex.readerlibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garridex.setupwizard.R;

public class ProgressButton extends View
{

    /**
     * The oval the arcs are drawn in, fixed in init to the width and height read from the layout
     * attributes.
     */
    private RectF mProgressButtonSize;
    /**
     * Bounds of the state icon. They cover the whole view until setLevel centres the icon at its
     * intrinsic size.
     */
    private Rect mProgressIconSize;

    private float mWidth;
    private float mHeight;
    /**
     * Stored as a float so the ratio in calculateArcDegree is not integer division.
     */
    private float mDownloadSize;
    private float mDownloadProgress;

    private LevelListDrawable mLevelList;
    private Paint mPaint;

    /**
     * Canvas arc angles run clockwise from three o'clock, so -90 starts the sweep at the top.
     */
    private static final int START_DEGREE = -90;
    private static final int DEGREES_IN_CIRCLE = 360;
    private int mProgressColor;
    private int mBackgroundColor;

    public static final int PAUSED = 0;
    public static final int DOWNLOADING = 1;

    private static final int SMOOTHNESS_FACTOR = 5;
    /**
     * Milliseconds between animation frames. At 5 degrees per frame, a full circle takes 72
     * frames, about 3.6 seconds.
     */
    private static final int TIME_BETWEEN_DRAWS = 50;

    /**
     * Posted with a delay from onDraw to trigger the next animation frame.
     */
    private final Runnable mRedraw = new Runnable()
    {
        public void run()
        {
            invalidate();
        }
    };

    /**
     * The angle actually drawn. While animating, it lags behind mArcDegree, the target angle.
     */
    private float mCurrentArcDegree = 0;
    private float mArcDegree = 0;


    public ProgressButton(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public ProgressButton(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Set the max number of elements that needs to be downloaded.
     * 
     * @param downloadSize
     *            The number of elements to be downloaded.
     */
    public void setMax(int downloadSize)
    {
        mDownloadSize = downloadSize;
    }

    /**
     * Set the progress by number of elements downloaded. This will automatically redraw the progress button.
     * 
     * @param downloadProgress
     *            The number of elements downloaded.
     */
    public void setProgress(int downloadProgress)
    {
        mDownloadProgress = downloadProgress;
        // The target changes at once; the drawn arc catches up frame by frame in onDraw.
        calculateArcDegree();
        // postInvalidate queues the redraw on the UI thread, so this setter can also be called
        // from another thread.
        postInvalidate();
    }

    /**
     * Sets the level to one of DOWNLOADING or PAUSED.
     * 
     * @param level
     *            The level, one of DOWNLOADING and PAUSED to indicate a downloading state or paused state.
     */
    public void setLevel(int level)
    {
        // A level outside PAUSED..DOWNLOADING is ignored, and the icon and its bounds stay as they
        // were.
        if (level <= DOWNLOADING && level >= PAUSED)
        {
            mLevelList.setLevel(level);
            // Centres the icon in the view; for example, a 100x100 view and a 40x40 icon give
            // bounds (30,30)-(70,70).
            mProgressIconSize = new Rect((int) (mWidth / 2) - mLevelList.getIntrinsicWidth() / 2, (int) (mHeight / 2) - mLevelList.getIntrinsicHeight()
                    / 2, (int) (mWidth / 2) + mLevelList.getIntrinsicWidth() / 2, (int) (mHeight / 2) + mLevelList.getIntrinsicHeight() / 2);
            postInvalidate();
        }
    }

    private void calculateArcDegree()
    {
        // Example: 3 of 12 elements gives 360 * (3 / 12) = 90 degrees.
        mArcDegree = DEGREES_IN_CIRCLE * (mDownloadProgress / mDownloadSize);
    }

    /**
     * Initialize the ProgressButton from xml resource.
     */
    private void init(AttributeSet attrs)
    {
        // The indices used below follow the order of this array, so reordering it means changing
        // every index that reads from it.
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs,
                new int[] {
                        android.R.attr.layout_width,
                        android.R.attr.layout_height,
                        R.attr.arl__progressColor,
                        R.attr.arl__backgroundColor,
                        R.attr.arl__imageLevels });
        mWidth = typedArray.getDimension(0, ViewGroup.LayoutParams.MATCH_PARENT);
        mHeight = typedArray.getDimension(1, ViewGroup.LayoutParams.MATCH_PARENT);
        mProgressColor = typedArray.getColor(2, getResources().getColor(R.color.arl__flow_text_color_cyan));
        mBackgroundColor = typedArray.getColor(3, getResources().getColor(R.color.arl__eighty_percent_alpha_grey));
        // The resource must be a LevelListDrawable, or this cast fails.
        mLevelList = (LevelListDrawable) getResources().getDrawable(
                typedArray.getResourceId(4, R.drawable.arl__empty_progress_level_list));
        typedArray.recycle();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mProgressButtonSize = new RectF(0, 0, mWidth, mHeight);
        mProgressIconSize = new Rect(0, 0, (int) mWidth, (int) mHeight);

    }

    @Override
    protected synchronized void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);


        // The arc advances 5 degrees per frame toward the target, and the last step snaps exactly
        // onto it; at 85 with a target of 88, it jumps to 88. A target below the drawn angle is
        // also reached at once.
        if (mCurrentArcDegree + SMOOTHNESS_FACTOR < mArcDegree)
        {
            mCurrentArcDegree += SMOOTHNESS_FACTOR;
        }
        else
        {
            mCurrentArcDegree = mArcDegree;
        }

        // Draw the progress
        if (mLevelList.getLevel() == DOWNLOADING)
        {
            mPaint.setColor(mBackgroundColor);
            // The background covers the unfilled part, starting where the progress ends; at 90
            // degrees it starts at three o'clock and sweeps 270.
            canvas.drawArc(mProgressButtonSize, START_DEGREE + mCurrentArcDegree, DEGREES_IN_CIRCLE - mCurrentArcDegree, true, mPaint);

            mPaint.setColor(mProgressColor);
            //draws the progress arc on top of the background arc.
            canvas.drawArc(mProgressButtonSize, START_DEGREE, mCurrentArcDegree, true, mPaint);
        }
        else
        {
            //draw background behind pause button.
            mPaint.setColor(mBackgroundColor);
            canvas.drawArc(mProgressButtonSize, START_DEGREE, DEGREES_IN_CIRCLE, true, mPaint);
        }
        // getCurrent is the drawable chosen by the current level; it gets new bounds on every
        // frame.
        mLevelList.getCurrent().setBounds(mProgressIconSize);
        // Draw image
        mLevelList.getCurrent().draw(canvas);

        // Each frame schedules the next until the drawn angle equals the target.
        if (mCurrentArcDegree != mArcDegree)
        {
            postDelayed(mRedraw, TIME_BETWEEN_DRAWS);
        }
    }
}
