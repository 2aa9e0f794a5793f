/*
 * Draws a row of five stars, with the first mRating filled and the rest empty. The user can set
 * the rating by touching or dragging along the row, or with the left and right D-pad keys. Every
 * change goes through the private setRating, which clamps the value and redraws. Programmatic
 * changes notify the listener at once, while user changes are reported when a drag ends or a key
 * press changes the value. The star size is the larger intrinsic size of the two drawables, and it
 * drives both measuring and the mapping from touch x to a rating.
 */
package com.garridex.readerlibrary.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.garridex.setupwizard.R;

public class SimpleRatingBar extends View
{
	public static final int MIN_STAR_COUNT = 1;
	public static final int MAX_STAR_COUNT = 5;

	private int mRating;
	/**
	 * The minimum is applied to user changes only; a rating set in code can go below it.
	 */
	private int mMinRating;

	/**
	 * True from ACTION_DOWN until UP or CANCEL. While it is true, touches are still handled even
	 * if the view becomes disabled or not editable.
	 */
	private boolean mIsDragging;
	private boolean mIsEditable;


	private Drawable mFilledStarDrawable;
	private Drawable mEmptyStarDrawable;

	private int mSpacingBetweenStars;

	private int mStarImgWidth;
	private int mStarImgHeight;

	private RatingChangeListener ratingChangeListener;

	public interface RatingChangeListener
	{
		void onRatingChanged(int rating, boolean fromUser);

		void onDragStateChanged(boolean isDragging);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SimpleRatingBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SimpleRatingBar(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public SimpleRatingBar(Context context)
	{
		super(context);
		init(context, null);
	}

	private void init(final Context context, final AttributeSet attrs)
	{
		// Editable by default; the attribute at index 0 can override this.
		mIsEditable = true;

		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleRatingBar);

			mIsEditable = a.getBoolean(R.styleable.SimpleRatingBar_arl__isEditable, mIsEditable);
			mMinRating = a.getInteger(R.styleable.SimpleRatingBar_arl__minRating, mMinRating);

			// With no attribute, the spacing stays 0.
			mSpacingBetweenStars = a.getDimensionPixelSize(R.styleable.SimpleRatingBar_arl__spacingBetweenStars,
					mSpacingBetweenStars);

			int startRating = a.getInteger(R.styleable.SimpleRatingBar_arl__startRating, 0);

			int filledStarID = a.getResourceId(R.styleable.SimpleRatingBar_arl__filledStar, R.drawable.arl__star_large_blue);
			int blankStarID = a.getResourceId(R.styleable.SimpleRatingBar_arl__blankStar, R.drawable.arl__star_large_empty);

			a.recycle();

			// An ID of 0 leaves the drawable unset, and onDraw then draws no stars.
			if (filledStarID != 0)
			{
				setFilledStarDrawable(getResources().getDrawable(filledStarID));
			}

			if (blankStarID != 0)
			{
				setEmptyStarDrawable(getResources().getDrawable(blankStarID));
			}

			// A programmatic change, so the minimum rating is not applied. No listener can be
			// registered yet, so no callback fires.
			setRating(startRating);
		}
	}

	public void setEmptyStarDrawable(Drawable drawable)
	{
		// Compared by identity, so passing the same instance again skips the size calculation.
		if (drawable != mEmptyStarDrawable)
		{
			mEmptyStarDrawable = drawable;
			calculateStarDimensions();
		}
	}

	public void setFilledStarDrawable(Drawable drawable)
	{
		if (drawable != mFilledStarDrawable)
		{
			mFilledStarDrawable = drawable;
			calculateStarDimensions();
		}
	}


	public void setSpacingBetweenStars(int spacingBetweenStars)
	{
		this.mSpacingBetweenStars = spacingBetweenStars;
	}

	private void calculateStarDimensions()
	{
		// Waits until both drawables exist. Until then the star size stays 0, and onMeasure counts
		// only padding and four gaps of spacing.
		if (mEmptyStarDrawable != null && mFilledStarDrawable != null)
		{
			// Both drawables get the larger size, so empty and filled stars occupy identical
			// cells.
			mStarImgWidth = Math.max(mFilledStarDrawable.getIntrinsicWidth(), mEmptyStarDrawable.getIntrinsicWidth());
			mStarImgHeight = Math.max(mFilledStarDrawable.getIntrinsicHeight(), mEmptyStarDrawable.getIntrinsicHeight());

			mEmptyStarDrawable.setBounds(0, 0, mStarImgWidth, mStarImgHeight);
			mFilledStarDrawable.setBounds(0, 0, mStarImgWidth, mStarImgHeight);

			invalidate();
		}
	}

	public void setEditable(boolean editable)
	{
		mIsEditable = editable;
	}

	public void setMinRating(int minRating)
	{
		mMinRating = minRating;
	}

	public void setRating(int value)
	{
		setRating(value, false);
	}

	public void setRatingChangeListener(RatingChangeListener ratingChangeListener)
	{
		this.ratingChangeListener = ratingChangeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = false;
		// When this holds, every event is consumed, including events that leave the rating
		// unchanged.
		if ((mIsDragging || (mIsEditable && isEnabled())))
		{

			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					setPressed(true);
					onStartTrackingTouch();
					trackTouchEvent(event);
					// Keeps parent containers from intercepting the drag once it has started.
					attemptClaimDrag();
					break;

				case MotionEvent.ACTION_UP:
					if (mIsDragging)
					{
						trackTouchEvent(event);
						onStopTrackingTouch();
					}

					setPressed(false);
					invalidate();
					break;

				case MotionEvent.ACTION_CANCEL:
					if (mIsDragging)
					{
						onStopTrackingTouch();
					}

					setPressed(false);
					invalidate();
					break;

				case MotionEvent.ACTION_MOVE:
					if (mIsDragging)
					{
						trackTouchEvent(event);
					}
					break;
				default:
					break;
			}

			handled = true;
		}

		return handled;
	}

	private void trackTouchEvent(MotionEvent event)
	{
		// Relative to the left padding and clamped at 0, so touches left of the first star map to
		// rating 0.
		final float x = Math.max(0, event.getX() - getPaddingLeft());
		float progress = 0;

		final int shift = mStarImgWidth + mSpacingBetweenStars;

		if (shift != 0)
		{
			progress = x / shift;
		}

		// Rounding up maps a touch anywhere in a cell to that cell's star. With 40 px stars and 10
		// px spacing, the shift is 50, and x = 120 gives 2.4, which rounds up to 3.
		int value = (int) Math.ceil(progress);
		setRating(value, true);
	}

	private void attemptClaimDrag()
	{
		final ViewParent parent = getParent();
		if (parent != null)
		{
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	protected void onStartTrackingTouch()
	{
		mIsDragging = true;

		if (ratingChangeListener != null)
		{
			ratingChangeListener.onDragStateChanged(mIsDragging);
		}

	}

	protected void onStopTrackingTouch()
	{
		mIsDragging = false;

		if (ratingChangeListener != null)
		{
			ratingChangeListener.onDragStateChanged(mIsDragging);
		}

		// The final rating is reported once per drag, not on every move.
		dispatchRatingChange(true);
	}

	protected void onKeyChange()
	{
		dispatchRatingChange(true);
	}

	private void dispatchRatingChange(boolean fromUser)
	{
		if (ratingChangeListener != null)
		{
			ratingChangeListener.onRatingChanged(getRating(), fromUser);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (isEnabled() && mIsEditable)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// setRating returns whether the clamped value changed. A press at either end,
					// such as right at 5 stars, therefore falls through to super.onKeyDown.
					if (setRating(mRating - 1, true))
					{
						onKeyChange();
						handled = true;
					}
					break;

				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (setRating(mRating + 1, true))
					{
						onKeyChange();
						handled = true;
					}
					break;
				default:
					break;
			}
		}

		if (!handled)
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	public int getRating()
	{
		return mRating;
	}

	private synchronized boolean setRating(int value, boolean fromUser)
	{
		int prev = mRating;

		// Clamps in this order: cap at 5, then the user minimum, then a floor of 0. From the user,
		// 7 becomes 5, and with a minimum of 1, a value of 0 becomes 1.
		if (value > MAX_STAR_COUNT)
		{
			value = MAX_STAR_COUNT;
		}

		if (fromUser && value < mMinRating)
		{
			value = mMinRating;
		}

		if (value < 0)
		{
			value = 0;
		}

		boolean changed = (prev != value);

		mRating = value;

		// Runs even when nothing changed, so every programmatic call notifies the listener.
		onRatingChange(value, fromUser);

		return changed;
	}

	protected void onRatingChange(int value, boolean fromUser)
	{
		if (!fromUser)
		{
			dispatchRatingChange(false);
		}

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Five cells with four gaps: 40 px stars and 10 px spacing give 5 * 50 - 10 = 240.
		final int contentWidth = (mStarImgWidth + mSpacingBetweenStars) * MAX_STAR_COUNT - mSpacingBetweenStars;

		final int width = getPaddingLeft() + contentWidth + getPaddingRight();

		final int heigth = mStarImgHeight + getPaddingTop() + getPaddingBottom();

		setMeasuredDimension(width, heigth);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		final int shift = mStarImgWidth + mSpacingBetweenStars;

		Drawable filledStar = mFilledStarDrawable;
		Drawable emptyStar = mEmptyStarDrawable;

		if ((shift != 0) && (filledStar != null) && (emptyStar != null))
		{
			canvas.save();

			// Each drawable draws at its own bounds origin, and the canvas moves one cell to the
			// right after each star.
			canvas.translate(getPaddingLeft(), getPaddingTop());

			final int currentRating = mRating;

			int i = 0;

			for (; i < currentRating; i++)
			{
				filledStar.draw(canvas);
				canvas.translate(shift, 0);
			}

			for (; i < MAX_STAR_COUNT; i++)
			{
				emptyStar.draw(canvas);
				canvas.translate(shift, 0);
			}

			canvas.restore();
		}
	}
}
