/*
 * Binds a book FlowTile to a library tile that shows a quote, reading progress, an annotation
 * footer, a preview badge and a download button. onFinishInflate looks up the child views and
 * hands the download button and overlay to a DownloadableStateManager. setData then fills the
 * text, builds the footer intent, picks one of three footer layouts from the annotation counts and
 * applies the current DownloadInfoCache entry. Later cache updates arrive through
 * mDownloadInfoObserver, which getObserver exposes, and re-run the same download and badge
 * refresh. Tapping the download button sends a broadcast rather than starting a download in this
 * view.
 */
package com.garridex.readerlibrary.flow.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.readerlibrary.R;
import com.garridex.readerlibrary.content.DownloadStatus;
import com.garridex.readerlibrary.download.DownloadInfoCache;
import com.garridex.readerlibrary.download.DownloadInfoObserverView;
import com.garridex.readerlibrary.flow.model.BaseFlowTile;
import com.garridex.readerlibrary.flow.ui.DownloadableStateManager;
import com.garridex.readerlibrary.util.DeviceUtil;
import com.garridex.readerlibrary.util.Log;
import com.garridex.readerlibrary.view.ProgressButton;
import com.garridex.readerlibrary.view.ProgressIndicatorBar;

/**
 * A tile view for a book in a user's library. Shows a cover with quote text, reading progress,
 * annotation counts and download state.
 *
 */
public class BookTileView extends TileViewWithImage implements DownloadInfoObserverView {
    /**
     * Constant for the fact that a book has no annotations.
     */
    public static final int SUBTYPE_NO_ANNOTATIONS = 0;

    /**
     * Constant for the fact that a book has only one "type" of annotation.
     * e.g. dog-ears only.
     */
    public static final int SUBTYPE_ONE_ANNOTATION_TYPE = 1;

    /**
     * Constant for the fact that a book has multiple types of annotations,
     * e.g. dog-ears, highlights, and notes.
     */
    public static final int SUBTYPE_MULTIPLE_ANNOTATION_TYPES = 2;

    private TextView mQuoteText;
    private View mPreviewBadge;
    private ProgressIndicatorBar mProgress;
    private View mExpandedBorder;
    private View mExpandedContainer;
    private TextView mFullAnnotation;
    private TextView mDogears;
    private TextView mHighlights;
    private TextView mNotes;
    /**
     * Fixed at construction from the device's screen class; when true, the smaller annotation
     * margin is used.
     */
    private boolean mIsAtMostNormalHDPI;

    private ProgressButton mDownloadButton;
    private Intent mFooterClickIntent;

    private DownloadableStateManager mStateManager;

    /**
     * Each update from the cache goes to setViewFromDownloadInfo, the same path setData uses for
     * the initial state.
     */
    private DownloadInfoCache.DownloadInfoObserver mDownloadInfoObserver = new DownloadInfoCache.DownloadInfoObserver() {

        @Override
        public void onUpdate(DownloadInfoCache.DownloadInfo downloadInfo) {
            setViewFromDownloadInfo(downloadInfo);
        }

    };

    public BookTileView(final Context context) {
        this(context, null);
    }

    public BookTileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Also used by onImageKeyEmpty when a tile has no image.
        setDefaultDrawable(context.getResources().getDrawable(R.drawable.arl__default_cover_img));
        mStateManager = new DownloadableStateManager();
        mIsAtMostNormalHDPI = DeviceUtil.isAtMostNormalHDPI(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mQuoteText = (TextView)findViewById(R.id.quote);
        mPreviewBadge = findViewById(R.id.preview_badge);
        mProgress = (ProgressIndicatorBar)findViewById(R.id.progress);

        mExpandedBorder = findViewById(R.id.expanded_border);
        mExpandedContainer = findViewById(R.id.expanded_container);
        mFullAnnotation = (TextView)findViewById(R.id.full_annotation);
        mDogears = (TextView) findViewById(R.id.bookmarks);
        mHighlights = (TextView) findViewById(R.id.highlights);
        mNotes = (TextView) findViewById(R.id.notes);

        // Only the dogears and highlights labels get this right margin; notes keeps its layout
        // value.
        int marginResId = mIsAtMostNormalHDPI ? R.dimen.arl__annotations_text_margin_small : R.dimen.arl__annotations_text_margin_large;
        int rightMargin = getResources().getDimensionPixelSize(marginResId);
        LinearLayout.LayoutParams dogearsParams = (LinearLayout.LayoutParams) mDogears.getLayoutParams();
        dogearsParams.rightMargin = rightMargin;
        LinearLayout.LayoutParams highlightsParams = (LinearLayout.LayoutParams) mHighlights.getLayoutParams();
        highlightsParams.rightMargin = rightMargin;

        mDownloadButton = (ProgressButton) findViewById(R.id.download_progress);
        View overlay = findViewById(R.id.content_cover_download_overlay);
        // No cover view is passed to the state manager, so download dimming toggles the overlay
        // view instead of tinting the cover.
        mStateManager.setDownloadViews(mDownloadButton, overlay);
    }

    @Override
    public void setData(BaseFlowTile tile) {
        super.setData(tile);

        String footerClickIntentUri = tile.getFooterClickIntentUri();
        // Any failure, including a null or malformed URI, leaves mFooterClickIntent null, which
        // configureFooter turns into a footer with no click listener.
        try {
            mFooterClickIntent = Intent.parseUri(footerClickIntentUri, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            mFooterClickIntent = null;
            Log.e(getClass().getName(), "Could not parse the footer click intent uri", e);
        }

        CharSequence description = tile.getQuoteText();
        setTextField(mQuoteText, description);

        final String contentId = tile.getDataId();
        final int numDogears    = tile.getNumDogears();
        final int numHighlights = tile.getNumHighlights();
        final int numNotes      = tile.getNumNotes();

        // Must run after the intent is parsed, because configureFooter reads mFooterClickIntent to
        // wire the footer click.
        configureFooter(numDogears, numHighlights, numNotes);

        if (!tile.hasBookProgress()) {
            mProgress.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.VISIBLE);
            mProgress.setProgress((float) tile.getBookProgress());
        }

        // isProgressiveDownload is passed as the isMagazine flag. That flag only affects the
        // resolver-based refresh overloads; the cache path supplies its own isOpenable.
        mStateManager.setVolumeInfo(contentId, tile.isProgressiveDownload());

        // The observer is re-pointed at this tile's content id on every bind, so a recycled view
        // follows the new book. The cached entry is then applied at once, and di must be non-null
        // because its status is read directly.
        mDownloadInfoObserver.setContentId(contentId);
        DownloadInfoCache downloadInfoCache = DownloadInfoCache.getInstance();
        DownloadInfoCache.DownloadInfo di = downloadInfoCache.getInfo(contentId);
        setViewFromDownloadInfo(di);

        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast carries the content id, a flag marking a button press, the
                // progressive-download flag and two source flags; whatever receives it decides
                // what to do.
                final Intent intent = new Intent("com.kobobooks.android.DownloadableItemClicked");
                intent.putExtra("ContentID", tile.getDataId());
                intent.putExtra("DOWNLOAD_BUTTON_CLICKED_PARAM", true);
                intent.putExtra("IS_PROGRESS_DOWNLOAD", tile.isProgressiveDownload());
                intent.putExtra("IS_FROM_LIBRARY", true);
                intent.putExtra("IS_FROM_FLOW", true);
                getContext().sendBroadcast(intent);
            }
        });
    }

    private void setViewFromDownloadInfo(DownloadInfoCache.DownloadInfo downloadInfo) {
        mStateManager.updateDownloadStatus(downloadInfo);

        // mTile has to be set before any download update arrives, since this reads its preview
        // flag.
        final boolean isPreviewBook = mTile.isPreview();
        setPreviewBadgeVisibility(isPreviewBook, downloadInfo.downloadStatus);
    }

    private void setPreviewBadgeVisibility(boolean isPreviewBook, DownloadStatus downloadStatus) {
        final int visibility;
        // The badge shows only for a fully downloaded preview; any other state hides it.
        if (isPreviewBook && downloadStatus == DownloadStatus.COMPLETE) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        mPreviewBadge.setVisibility(visibility);
    }

    @Override
    protected void onImageKeyEmpty() {
        mImage.setImageDrawable(getDefaultDrawable());
    }

    private void configureFooter(int dogears, int highlights, int notes) {
        // Set the subtype based on the types of annotations the book has.
        // If multiple types of annotations, display dogears, highlights, and
        // notes separately in their own TextView.
        // If only one type of annotation, display the subtype in a single
        // TextView with an appropriate icon.
        // If no annotations, hide the footer.
        // Note: subtypes need to change even when the book changes, so make
        // sure we don't depend on past calls of configureFooter.
        int numAnnotationTypes = dogears + highlights + notes;
        // With non-negative counts, the total equals one count exactly when the other two are
        // zero. For example, 3 dogears, 0 highlights and 0 notes give a total of 3, equal to
        // dogears, so one type; 2 dogears and 1 note give 3, equal to none of them, so multiple
        // types.
        if (numAnnotationTypes == 0) {
            setSubtype(SUBTYPE_NO_ANNOTATIONS);
        } else if (numAnnotationTypes == dogears ||
                    numAnnotationTypes == highlights ||
                    numAnnotationTypes == notes) {
            setSubtype(SUBTYPE_ONE_ANNOTATION_TYPE);

            final CharSequence annotationString;
            final int drawableId;
            if (numAnnotationTypes == dogears) {
                int bookmarkCount = dogears;
                // getQuantityString picks the plural form for the count and also formats the count
                // into the string.
                annotationString = getContext().getResources().getQuantityString(
                        R.plurals.arl__dogear_count, bookmarkCount, bookmarkCount);
                drawableId = R.drawable.arl__icon_bookmark;
            } else if (numAnnotationTypes == highlights) {
                int highlightCount = highlights;
                annotationString = getContext().getResources().getQuantityString(
                        R.plurals.arl__highlight_count, highlightCount, highlightCount);
                drawableId = R.drawable.arl__icon_highlight;
            } else {
                int noteCount = notes;
                annotationString = getContext().getResources().getQuantityString(
                        R.plurals.arl__note_count, noteCount, noteCount);
                drawableId = R.drawable.arl__icon_note;
            }
            mFullAnnotation.setText(annotationString);
            // The icon goes on the left; passing 0 for the other sides clears any icon a previous
            // tile left there.
            mFullAnnotation.setCompoundDrawablesWithIntrinsicBounds(
                    drawableId, 0, 0, 0);
        } else {
            setSubtype(SUBTYPE_MULTIPLE_ANNOTATION_TYPES);

            if (dogears > 0) {
                setTextField(mDogears, Integer.toString(dogears));
            } else {
                // A zero count passes null to setTextField instead of the string "0".
                setTextField(mDogears, null);
            }

            if (highlights > 0) {
                setTextField(mHighlights, Integer.toString(highlights));
            } else {
                setTextField(mHighlights, null);
            }

            if (notes > 0) {
                setTextField(mNotes, Integer.toString(notes));
            } else {
                setTextField(mNotes, null);
            }
        }

        // Rebound on every call, so a recycled view never keeps the previous book's intent.
        if (mFooterClickIntent != null) {
            mExpandedContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(mFooterClickIntent);
                }
            });
        } else {
            mExpandedContainer.setOnClickListener(null);
        }
    }

    /**
     * Every footer visibility is computed from subtype alone, so each call fully resets the footer
     * regardless of earlier calls.
     */
    private void setSubtype(int subtype) {
        int showExpanding = View.GONE;
        int showFullAnnotation = View.GONE;
        int showExpandedAnnotations = View.GONE;

        if (subtype != SUBTYPE_NO_ANNOTATIONS) {
            showExpanding = View.VISIBLE;
        }

        if (subtype == SUBTYPE_ONE_ANNOTATION_TYPE) {
            showFullAnnotation = View.VISIBLE;
        }

        if (subtype == SUBTYPE_MULTIPLE_ANNOTATION_TYPES) {
            showExpandedAnnotations = View.VISIBLE;
        }

        mExpandedBorder.setVisibility(showExpanding);
        mExpandedContainer.setVisibility(showExpanding);

        mFullAnnotation.setVisibility(showFullAnnotation);
        mDogears.setVisibility(showExpandedAnnotations);
        mHighlights.setVisibility(showExpandedAnnotations);
        mNotes.setVisibility(showExpandedAnnotations);
    }

    @Override
    public DownloadInfoCache.DownloadInfoObserver getObserver() {
        return mDownloadInfoObserver;
    }

}
