/*
 * Shows a tile with author text, a quote and an avatar, with no main cover image, on top of what
 * TileView sets up. setImageLoader creates the filler that setData uses, so it must be called
 * first. onFinishInflate must also have found the child views.
 */
package com.garridex.readerlibrary.flow.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.garridex.readerlibrary.R;
import com.garridex.readerlibrary.flow.model.BaseFlowTile;
import com.garridex.readerlibrary.util.CachingImageLoader;
import com.garridex.readerlibrary.util.ImageViewFiller;

public class PulseTileView extends TileView {
    private TextView mAuthorText;
    private TextView mQuote;
    private ImageView mAvatar;
    private ImageViewFiller mImageFiller;


    /**
     * Only the attribute constructor exists, so the view can only be created with attributes, as
     * during inflation.
     */
    public PulseTileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setImageLoader(final CachingImageLoader loader) {
        // Each call replaces the filler with a new one wrapping the given loader.
        mImageFiller = new ImageViewFiller(loader);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAuthorText = (TextView) findViewById(R.id.author_text);
        mQuote = (TextView) findViewById(R.id.quote);
        mAvatar = (ImageView) findViewById(R.id.avatar);
    }


    @Override
    public void setData(final BaseFlowTile data) {
        super.setData(data);

        setTextField(mAuthorText, data.getAuthorText());
        setTextField(mQuote, data.getQuoteText());
        // fill the avatar from the second image key, then from the first one if present
        mImageFiller.fillImageView(mAvatar, data.getImageKey2(), new Runnable() {
            @Override
            public void run() {
                String avatarKey = data.getImageKey1();
                if (!TextUtils.isEmpty(avatarKey)) {
                    mImageFiller.fillImageView(mAvatar, avatarKey, null);
                }
            }
        });
    }
}
