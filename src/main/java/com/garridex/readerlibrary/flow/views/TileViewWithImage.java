/*
 * Base class for tiles with a main cover image. setData lets the subclass decide through
 * shouldShowImage whether to load the image, fills it from the tile's image key, and reports the
 * outcome through the onImageFilled and onImageKeyEmpty hooks. The filler comes from
 * setImageLoader and the image view from onFinishInflate, so both must happen before setData.
 */
package com.garridex.readerlibrary.flow.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garridex.readerlibrary.R;
import com.garridex.readerlibrary.flow.model.BaseFlowTile;
import com.garridex.readerlibrary.util.CachingImageLoader;
import com.garridex.readerlibrary.util.ImageViewFiller;

/**
 * Common view showing a big cover image and possibly text next to or under it.
 * Provides a common setImageLoader() and setData() method for subclasses to use.
 *
 */
public class TileViewWithImage extends TileView {
    // Default placeholder image
    private Drawable mDefaultDrawable;
    /**
     * Created by setImageLoader and shared with subclasses for their own images.
     */
    protected ImageViewFiller mImageFiller;
    protected ImageView mImage; // main cover image


    public TileViewWithImage(final Context context) {
        this(context, null);
    }


    public TileViewWithImage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = (ImageView) findViewById(R.id.image);
    }


    @Override
    public void setImageLoader(final CachingImageLoader loader) {
        mImageFiller = new ImageViewFiller(loader);
    }


    @Override
    public void setData(final BaseFlowTile tile) {
        super.setData(tile);

        if (shouldShowImage()) {
            // Made visible on every call, because an earlier empty key may have set it to GONE.
            mImage.setVisibility(View.VISIBLE);

            String imageKey = tile.getImageKey();
            if (!TextUtils.isEmpty(imageKey)) {
                // The placeholder drawable is passed along, and completion is reported through
                // onImageFilled.
                mImageFiller.fillImageView(mImage, imageKey, new Runnable() {
                    @Override
                    public void run() {
                        onImageFilled();
                    }
                }, getDefaultDrawable());
            } else {
                // An empty or null key skips loading and goes to the hook instead.
                onImageKeyEmpty();
            }
        }
    }


    /**
     * Subclasses return false to leave the image view untouched, neither loaded nor hidden.
     */
    protected boolean shouldShowImage() {
        return true;
    }


    /**
     * Called when the image filler has filled the main image.
     */
    protected void onImageFilled() {
    }


    /**
     * Called when there's no image key for the main image.
     */
    protected void onImageKeyEmpty() {
        // Resource 0 clears the current image, then GONE removes the view from layout.
        mImage.setImageResource(0);
        mImage.setVisibility(View.GONE);
    }


    protected Drawable getDefaultDrawable() {
        return mDefaultDrawable;
    }


    public void setDefaultDrawable(final Drawable defaultDrawable) {
        // Must be set before setData to take part, since setData reads it through
        // getDefaultDrawable when filling the cover.
        mDefaultDrawable = defaultDrawable;
    }
}
