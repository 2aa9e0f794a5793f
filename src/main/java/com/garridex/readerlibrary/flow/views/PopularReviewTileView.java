/*
 * Shows a review tile. On top of the main cover image handled by TileViewWithImage, it shows
 * header, title, author and quote text, a star rating and a reviewer avatar. The device-density
 * check taken in the constructor drives both the rating bar padding set after inflation and
 * whether the cover is shown at all. setImageLoader must be called before setData, because setData
 * uses the image filler that setImageLoader creates.
 */
package com.garridex.readerlibrary.flow.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.garridex.readerlibrary.R;
import com.garridex.readerlibrary.flow.model.BaseFlowTile;
import com.garridex.readerlibrary.util.DeviceUtil;
import com.garridex.readerlibrary.view.SimpleRatingBar;

public class PopularReviewTileView extends TileViewWithImage {
    private TextView mHeaderText;
    private TextView mTitleText;
    private TextView mAuthorText;
    private SimpleRatingBar mRating;
    private TextView mQuote;
    private ImageView mAvatar;
    private boolean mIsAtMostNormalHDPI;


    public PopularReviewTileView(final Context context) {
        this(context, null);
    }


    public PopularReviewTileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // This placeholder is passed to the filler for the cover, and it is shown directly when
        // the cover key is empty.
        setDefaultDrawable(context.getResources().getDrawable(R.drawable.arl__default_cover_img));
        // Read once here, because both onFinishInflate and shouldShowImage depend on it.
        mIsAtMostNormalHDPI = DeviceUtil.isAtMostNormalHDPI(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeaderText = (TextView) findViewById(R.id.header_text);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mAuthorText = (TextView) findViewById(R.id.author_text);
        mRating = (SimpleRatingBar) findViewById(R.id.rating);
        mQuote = (TextView) findViewById(R.id.quote);
        mAvatar = (ImageView) findViewById(R.id.avatar);
        // horizontal rating bar padding depends on the screen size
        int padding = getResources().getDimensionPixelSize(mIsAtMostNormalHDPI ?
                R.dimen.arl__rating_bar_padding_small : R.dimen.arl__rating_bar_padding_large);
        // Only the left and right padding change; the top and bottom padding are kept.
        mRating.setPadding(padding, mRating.getPaddingTop(), padding, mRating.getPaddingBottom());
    }


    @Override
    public void setData(final BaseFlowTile data) {
        // The base class handles the cover image first, and skips it entirely when shouldShowImage
        // returns false.
        super.setData(data);

        setTextField(mHeaderText, data.getHeaderText());
        setTextField(mTitleText, data.getTitleText());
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
        mRating.setRating(data.getRating());
    }


    @Override
    protected boolean shouldShowImage() {
        // Returning false makes the base class leave the cover untouched on at-most-normal HDPI
        // devices.
        return !mIsAtMostNormalHDPI;
    }


    @Override
    protected void onImageKeyEmpty() {
        // An empty cover key shows the placeholder instead of hiding the image, as the base class
        // would.
        mImage.setImageDrawable(getDefaultDrawable());
    }
}
