/*
 * Makes an ImageView that can grow its image beyond the image's own size while keeping its aspect
 * ratio. The adjust-bounds flag comes from the layout attribute or from setAdjustViewBounds, and
 * onMeasure checks it. First it tries to fill the offered width and derive the height from it. If
 * that fails, it tries to fill the offered height and derive the width. In every other case,
 * including a drawable with no intrinsic size, it falls back to ImageView's own measuring.
 */
package com.garridex.readerlibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garridex.setupwizard.R;

public class EnlargingImageView extends ImageView {
	/**
	 * Held in this class rather than in the superclass, so the measuring below replaces
	 * ImageView's own bounds adjustment. It stays false unless the attribute or the setter turns
	 * it on.
	 */
	private boolean mAdjustViewBounds;

	public EnlargingImageView(Context context) {
		super(context);
	}


	public EnlargingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray myAttrs = getResources().obtainAttributes(attrs, R.styleable.EnlargingImageView);
		// Index 0 is the first attribute of the EnlargingImageView styleable; if the attribute is
		// absent, the value is false.
		mAdjustViewBounds = myAttrs.getBoolean(R.styleable.EnlargingImageView_arl__adjustViewBounds, false);
		myAttrs.recycle();
	}


	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		mAdjustViewBounds = adjustViewBounds;
		// Changing the flag changes the measured size, so a new layout pass is requested.
		requestLayout();
	}


	@Override
	public boolean getAdjustViewBounds() {
		return mAdjustViewBounds;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mAdjustViewBounds) {
			Drawable d = getDrawable();

			if (d != null) {
				int dIntrinsicWidth = d.getIntrinsicWidth();
				int dIntrinsicHeight = d.getIntrinsicHeight();

				if (dIntrinsicWidth == -1 || dIntrinsicHeight == -1) {
					// No intrinsic size, fall through to the default measuring
				} else {
					// Height per unit of width; for example, a 200x100 drawable gives 0.5.
					float aspect = (float) dIntrinsicHeight / dIntrinsicWidth;

					int specWidthSize = View.MeasureSpec.getSize(widthMeasureSpec);
					int specHeightSize = View.MeasureSpec.getSize(heightMeasureSpec);

					int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
					int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

					if (widthMode != View.MeasureSpec.UNSPECIFIED) {
						// Example: a width spec of 400 with an aspect of 0.5 gives a desired
						// height of 200.
						int desiredHeight = (int) (specWidthSize * aspect);

						// The width-first result is taken when the height is unconstrained, or
						// when the height mode is AT_MOST and its bound is not smaller than the
						// derived height. An EXACTLY height always goes on to the height-first
						// attempt.
						if (heightMode == View.MeasureSpec.UNSPECIFIED
								|| (heightMode == View.MeasureSpec.AT_MOST && desiredHeight <= specHeightSize)) {
							setMeasuredDimension(specWidthSize, desiredHeight);
							return;
						}
					}
					// In the other case, try to satisfy the height constraint
					if (heightMode != View.MeasureSpec.UNSPECIFIED) {
						// Example: a height spec of 300 with an aspect of 0.5 gives a desired
						// width of 600.
						int desiredWidth = (int) (specHeightSize / aspect);

						if (widthMode == MeasureSpec.UNSPECIFIED || (widthMode == MeasureSpec.AT_MOST && desiredWidth <= specWidthSize)) {
							setMeasuredDimension(desiredWidth, specHeightSize);
							return;
						}
					}
				}
			}
		}

		// In case of error, revert to the super normal onMeasure behaviour
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
