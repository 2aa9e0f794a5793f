package com.garridex.readerlibrary.flow.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garridex.readerlibrary.R;
import com.garridex.readerlibrary.util.ImageViewFiller;
import com.garridex.readerlibrary.view.EnlargingImageView;

/**
 * A custom view container capable of holding 1, 2, or 3 images.
 *
 */
public class TripleImageView extends ViewGroup {
	
	private static final int MAX_IMAGES = 3;
	private static final int DEFAULT_GUTTER = 0;
	
	private ImageView[] mImageViews;
	private int mNumImages;
	private int mGutter;
	
	/**
	 * Constructs a default instance.  Does not initialize anything.
	 * 
	 * @param context 
	 */
	public TripleImageView(Context context) {
		super(context, null);
	}
	
	/**
	 * Constructs a default instance.  Primarily for use when inflated from XML.
	 * 
	 * @param context
	 * @param attrs
	 */
	public TripleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray myAttrs = context.getResources().obtainAttributes(attrs, R.styleable.TripleImageView);
		// gutter width is the first attribute of the styleable
		mGutter = myAttrs.getDimensionPixelOffset(R.styleable.TripleImageView_arl__cover_gap, DEFAULT_GUTTER);
		myAttrs.recycle();
		// initialize internal image views
		mImageViews = new ImageView[MAX_IMAGES];
		for (int i = MAX_IMAGES - 1; i >= 0; i--) {
			EnlargingImageView iv = new EnlargingImageView(context);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(iv);
			mImageViews[i] = iv;
		}
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Sets 1, 2, or 3 images in order from left to right.  Additional images
	 * (more than 3) will be ignored.
	 * 
	 * @param imageFiller implementation of method to fill image views
	 * @param imageList keys of the images to load
	 */
	public void loadImages(ImageViewFiller imageFiller, String... imageList) {
		mNumImages = Math.min(imageList.length, MAX_IMAGES);
		for (int i = 0; i < MAX_IMAGES; i++) {
			mImageViews[i].setVisibility((i < mNumImages) ? View.VISIBLE : View.GONE);
			
			if (i < mNumImages) {
				// only try to fill if we need to
				imageFiller.fillImageView(mImageViews[i], imageList[i], new Runnable() {
					@Override
					public void run() {
						// if the image loads after the initial layout, call layout
						// again so that we can try to use that extra space
						requestLayout();
					}
				});
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// get dims
		int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		
		if (wSpecMode != MeasureSpec.EXACTLY) {
			// need to know exact container width before laying out images, so
			// our simple logic will fall back to default behavior rather than
			// attempting our layout algorithm
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int availWidth = w - (mGutter * (mNumImages - 1));
			if (mNumImages < MAX_IMAGES) {
				// when there are gaps on the left and right, subtract from container width
				availWidth -= mGutter * 2;
			}
			if (mNumImages > 1) {
				availWidth = availWidth / mNumImages;
			}
			
			// height we assume we start unconstrained
			int childWidthSpec = MeasureSpec.makeMeasureSpec(availWidth, MeasureSpec.AT_MOST);
			int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			
			// measure each
			int maxChildHeight = 0;
			for (int i = 0; i < mNumImages; i++) {
				mImageViews[i].measure(childWidthSpec, childHeightSpec);
				maxChildHeight = Math.max(maxChildHeight, mImageViews[i].getMeasuredHeight());
			}
			
			// get final height
			int totalHeight = h;
			if (hSpecMode == MeasureSpec.AT_MOST) {
				totalHeight = Math.min(h, maxChildHeight);
			} else if (hSpecMode == MeasureSpec.UNSPECIFIED) {
				totalHeight = maxChildHeight;
			}
			
			setMeasuredDimension(w, totalHeight);
		}
	}

	/**
	 * Simply centers the measured images horizontally and aligns them to
	 * the bottom.  Note that the image spacing is applied to the left side
	 * of the child views.
	 * 
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		if (mNumImages == 0) {
			// no layout to be done if no images
			return;
		}
		
		int totalHeight = b - t - getPaddingBottom();
		
		// first calculate left positions for each
		int[] leftPositions = new int[mNumImages];
		int prevRight = 0;
		for (int i = 0; i < mNumImages; i++) {
			int leftMargin = (i > 0) ? mGutter : 0;
			int left = prevRight + leftMargin;
			leftPositions[i] = left;
			prevRight = left + mImageViews[i].getMeasuredWidth();
		}
		
		int shift = 0;
		int shiftMiddleIdx = mNumImages / 2;
		int centerShift = (r - l) / 2;
		if (mNumImages % 2 == 0) {
			// when there are 2 images, center on the gap between them
			shift = leftPositions[shiftMiddleIdx] - (mGutter / 2);
		} else {
			// when 1 or 3 images, center based on the center image
			shift = leftPositions[shiftMiddleIdx] + mImageViews[shiftMiddleIdx].getMeasuredWidth() / 2;
		}
		centerShift -= shift;
		
		// position each child
		for (int i = 0; i < mNumImages; i++) {
			ImageView iv = mImageViews[i];
			int left = centerShift + leftPositions[i];	
			int right = left + iv.getMeasuredWidth();
			int top = totalHeight - iv.getMeasuredHeight();
			int bottom = totalHeight;
			iv.layout(left, top, right, bottom);
		}
	}

}
