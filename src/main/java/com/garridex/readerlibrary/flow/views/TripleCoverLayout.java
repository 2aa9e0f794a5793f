/*
 * Shows a tile whose content is a three-image strip. setData hands the tile's three image keys,
 * together with this tile's filler, to the TripleImageView found after inflation. setImageLoader
 * must run before setData, since the filler it creates is passed on.
 */
package com.garridex.readerlibrary.flow.views;

import android.content.Context;
import android.util.AttributeSet;

import com.garridex.readerlibrary.R;
import com.garridex.readerlibrary.flow.model.BaseFlowTile;
import com.garridex.readerlibrary.util.CachingImageLoader;
import com.garridex.readerlibrary.util.ImageViewFiller;

public class TripleCoverLayout extends TileView {
    private TripleImageView mCovers;
    private ImageViewFiller mImageFiller;


    public TripleCoverLayout(final Context context) {
        this(context, null);
    }


    public TripleCoverLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCovers = (TripleImageView) findViewById(R.id.covers);
    }


    @Override
    public void setData(final BaseFlowTile data) {
        super.setData(data);
        // The keys are passed in order 1, 2, 3, together with the filler.
        mCovers.loadImages(mImageFiller, data.getImageKey1(), data.getImageKey2(), data.getImageKey3());
    }


    @Override
    public void setImageLoader(final CachingImageLoader loader) {
        // Each call wraps the given loader in a new filler.
        mImageFiller = new ImageViewFiller(loader);
    }
}
