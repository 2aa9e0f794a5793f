/*
 * Lays out adapter items in a multi-column staggered flow. Each item goes into the column the
 * adapter asks for, or else the shortest one, directly below that column's previous item; an
 * optional header spans the top. Positions are computed lazily and kept in three structures that
 * must stay in step: the list by adapter index, one list per column, and each column's current
 * bottom. The visible-index lookups and getContentSize extend that cache on demand, layoutChildren
 * places views from it, and size, gap, header or adapter changes discard it so it is rebuilt.
 * Index -1 stands for the header in the visible range.
 */
package com.garridex.readerlibrary.flow.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.garridex.readerlibrary.R;
import com.garridex.readerlibrary.flow.ui.IFlowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * AdapterView that supports a multi-column flow layout.
 *
 */
public class FlowView extends CustomAdapterView<IFlowAdapter> {

    /**
     * Pixel defaults used when the XML attributes are absent. A column count of 0 means the count
     * is derived from the available width and the minimum column width.
     */
    private static final int DEFAULT_VERTICAL_GAP = 20;
    private static final int DEFAULT_COLUMN_GAP = 20;
    private static final int DEFAULT_MIN_COLUMN_WIDTH = 280;
    private static final int DEFAULT_COLUMN_COUNT = 0;
    /**
     * Pseudo item index for the header. The visible-index methods return it, and layoutChildren
     * recognizes it.
     */
    private static final int HEADER_INDEX = -1;

    private int mVerticalGap;
    private int mColumnGap;
    private int mMinColumnWidth;
    /**
     * Explicit column count. Only values above 0 override the width-based computation in
     * getNumColumns.
     */
    private int mColumnCount;

    /**
     * Header height as last measured by measureHeader, or 0 when there is no header. Every column
     * starts at this y.
     */
    private int mHeaderHeight;
    private View mHeader;

    // cache layout data to facilitate scrolling quickly
    private List<ItemPosition> mPositionCacheByIndex;
    /**
     * Holds the same ItemPosition objects as mPositionCacheByIndex, grouped by column in
     * top-to-bottom order. It is null until initializeCache runs.
     */
    private List<ItemPosition>[] mPositionCacheByColumn;
    /**
     * Current bottom y of each column, including the header offset. Its length is the column count
     * the cache was built for, which onSizeChanged compares against.
     */
    private int[] mColumnHeightCache;

    public FlowView(final Context context) {
        this(context, null, 0);
    }


    public FlowView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public FlowView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by position in the FlowView styleable. The gaps use
        // getDimensionPixelOffset, which truncates, while the minimum width uses
        // getDimensionPixelSize, which rounds.
        TypedArray myAttrs = context.obtainStyledAttributes(attrs, R.styleable.FlowView);
        mVerticalGap = myAttrs.getDimensionPixelOffset(R.styleable.FlowView_arl__verticalGap, DEFAULT_VERTICAL_GAP);
        mColumnGap = myAttrs.getDimensionPixelOffset(R.styleable.FlowView_arl__columnGap, DEFAULT_COLUMN_GAP);
        mMinColumnWidth = myAttrs.getDimensionPixelSize(R.styleable.FlowView_arl__minColumnWidth, DEFAULT_MIN_COLUMN_WIDTH);
        mColumnCount = myAttrs.getInt(R.styleable.FlowView_arl__columnCount, DEFAULT_COLUMN_COUNT);
        myAttrs.recycle();

        // Only the index list is created here. The per-column lists and heights wait for
        // initializeCache because the column count depends on the measured width.
        mPositionCacheByIndex = new ArrayList<ItemPosition>();

        setUseSmoothScrollBars(false);
    }


    /**
     * Sets the vertical margin in pixels between each item.
     *
     * @param verticalGap the vertical margin in pixels
     */
    public void setVerticalGap(final int verticalGap) {
        mVerticalGap = verticalGap;
        // Every cached y position already includes the vertical gap, so the whole cache must be
        // dropped before relayout.
        resetCache();
        requestLayout();
    }


    /**
     * Returns the vertical margin in pixels between each item.
     *
     * @return the vertical margin in pixels
     */
    public int getVerticalGap() {
        return mVerticalGap;
    }


    /**
     * Sets the minimum width in pixels for columns.  The number of columns will
     * be chosen so that each column is at least this wide.
     *
     * @param columnWidth the minimum width for columns in pixels
     */
    public void setMinColumnWidth(final int columnWidth) {
        // When the count stays the same, cached positions are kept even though the column width
        // may change. layoutChildren re-measures each item and invalidates the cache from the
        // first item whose height differs.
        final int oldColumnCount = getNumColumns();
        mMinColumnWidth = columnWidth;
        // if the number of columns aren't going to change, our column heights will stay the same.
        // but if the old column count no longer works with the new width, we'll have to re-layout.
        final int newColumnCount = getNumColumns();
        if (oldColumnCount != newColumnCount) {
            resetCache();
        }
        requestLayout();
    }


    /**
     * Gets the minimum width for columns.
     *
     * @return the minimum width in pixels
     */
    public int getMinColumnWidth() {
        return mMinColumnWidth;
    }


    /**
     * Gets the actual width for columns.  This is not necessarily the same as the minimum.
     * See {@link #setMinColumnWidth(int)} for details.
     *
     * @return the width of columns in pixels
     */
    public int getColumnWidth() {
        final int columnCount = getNumColumns();
        // Gaps sit before, between and after the columns, so there is one more gap than columns.
        // Example: available width 1000, gap 20 and 3 columns give (1000 - 4 * 20) / 3 = 306,
        // leaving 2 pixels unused.
        final int totalWidth = getAvailableWidth() - (columnCount + 1) * getColumnGap();
        return totalWidth / columnCount;
    }


    /**
     * The horizontal gap (in pixels) of the space between columns.
     *
     * @param columnGap the horizontal gap (in pixels) of the space between columns
     */
    public void setColumnGap(final int columnGap) {
        // Same rule as setMinColumnWidth: only a change in column count drops the cache here.
        final int oldColumnCount = getNumColumns();
        mColumnGap = columnGap;
        // if the number of columns aren't going to change, our column heights will stay the same.
        // but if the old column count no longer works with the new width, we'll have to re-layout.
        final int newColumnCount = getNumColumns();
        if (oldColumnCount != newColumnCount) {
            resetCache();
        }
        requestLayout();
    }


    /**
     * The horizontal gap (in pixels) of the space between columns.
     *
     * @return the horizontal gap (in pixels) of the space between columns
     */
    public int getColumnGap() {
        return mColumnGap;
    }


    /**
     * Gets the number of columns used to display the data.
     *
     * @return the number of columns
     */
    public int getNumColumns() {
        final int columnCount;
        if (mColumnCount > 0) {
            // an explicit column count was provided
            columnCount = mColumnCount;
        } else {
            // if an explicit column count wasn't provided, compute the number of columns
            // from the target column width
            final int totalWidth = getAvailableWidth() - getColumnGap();
            // Each column needs its width plus one gap, and the single extra leading gap was
            // removed above. Example: width 1000, gap 20 and minimum 280 give (1000 - 20) / (280 +
            // 20) = 3 columns.
            final int minColumnWidth = getMinColumnWidth() + getColumnGap();
            columnCount = totalWidth / minColumnWidth;
            // Widths too small for one column, including 0 before the first layout, still yield a
            // single column.
            if (columnCount < 1) {
                return 1;
            }
        }
        return columnCount;
    }


    /**
     * Gets the view's width, minus padding.
     *
     * @return the usable width of the view
     */
    protected int getAvailableWidth() {
        // Both the view padding and the content padding are subtracted. The columns and the header
        // share this width.
        return getWidth() - getPaddingLeft() - getPaddingRight() - getContentPaddingLeft() - getContentPaddingRight();
    }


    /**
     * Sets the view to display above all of the data.
     *
     * @param header the view to display above the data
     */
    public void setHeader(final View header) {
        // The header's height shifts every column, so cached positions cannot survive a header
        // change.
        mHeader = header;
        resetList(); // forces the header to be re-laid out
        requestLayout();
    }


    /**
     * Gets the header view, or null if there is none.
     *
     * @return the header view
     */
    public View getHeader() {
        return mHeader;
    }


    /**
     * Gets rid of all cached layout state, so that it will be recomputed when next needed.
     */
    private void resetCache() {
        // Nulling the per-column structures makes initializeCache rebuild them with the current
        // column count. The index list is cleared rather than replaced because it is created only
        // in the constructor.
        mPositionCacheByColumn = null;
        mPositionCacheByIndex.clear();
        mColumnHeightCache = null;
    }


    @Override
    protected void resetList() {
        // Any list reset also discards all cached positions.
        resetCache();
        super.resetList();
    }


    @Override
    public void setAdapter(final IFlowAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter is also registered as the recycler listener, so an IFlowAdapter must be
        // usable in that role.
        setRecyclerListener(adapter);
    }


    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // The cache is discarded only when it exists and was built for a different column count. A
        // width change that keeps the count keeps cached positions, and layoutChildren catches any
        // item whose height changed.
        int columns = getNumColumns();
        if (mColumnHeightCache != null && mColumnHeightCache.length != columns) {
            resetCache();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * Creates the per-column position lists and column heights if they don't exist yet,
     * and measures the header so that all columns start below it.
     */
    private void initializeCache() {
        int numColumns = getNumColumns();
        // initialize the data structures necessary to cache the data
        if (mPositionCacheByColumn == null) {
            // Java cannot create a generic array, so a raw ArrayList array is cast. Every slot is
            // then filled, so no column list is null.
            mPositionCacheByColumn = (List<ItemPosition>[]) new ArrayList[numColumns];
            for (int i = 0; i < numColumns; i++) {
                mPositionCacheByColumn[i] = new ArrayList<ItemPosition>();
            }
        }
        // measure the header if necessary and figure out the offsets of all the columns
        measureHeader();
        // measureHeader runs on every call, so mHeaderHeight is current even when the arrays
        // already exist. Column bottoms start at the header height so each column's first item is
        // placed below the header.
        if (mColumnHeightCache == null) {
            mColumnHeightCache = new int[numColumns];
            for (int i = 0; i < numColumns; i++) {
                // all columns start off below the header
                mColumnHeightCache[i] = mHeaderHeight;
            }
        }
    }


    /**
     * Computes item positions up to the requested pixel height.
     * When filling from the top, items are added until the tallest column passes the height;
     * otherwise until the shortest column reaches it.
     *
     * @param height the max height to ensure the cache is computed up to
     * @param fromTop whether to compute lists from the top of the view
     */
    private void fillCacheUpToHeight(final int height, final boolean fromTop) {
        initializeCache();

        if (fromTop) {
            // From the top, items are added while the tallest column still ends at or above
            // height, so adding stops once any column passes it. The isEmpty check guarantees at
            // least one item. Example: bottoms 300 and 500 with height 400 stop at once, since 500
            // > 400.
            while ((mColumnHeightCache[getMaxHeightColumn()] <= height || mPositionCacheByIndex.isEmpty()) &&
                    mPositionCacheByIndex.size() < getAdapter().getCount()) {
                addItem();
            }
        } else {
            // From the bottom, items are added until every column reaches height, so the whole
            // range is covered. Both loops also stop when the adapter runs out of items.
            while (mColumnHeightCache[getMinHeightColumn()] < height &&
                    mPositionCacheByIndex.size() < getAdapter().getCount()) {
                addItem();
            }
        }
    }


    /**
     * Adds an item to the list for the next item.
     * Determines the column for the item, the height of the column thus far, and the index of the item.
     * Measures the item, updates the column height and adds the position
     * for the item to the lists
     */
    private void addItem() {
        // fetch information about this newest item
        int column = getNextColumn();
        // columnHeight becomes the new item's top. The column bottom gets the gap now and the item
        // height after measuring.
        int columnHeight = mColumnHeightCache[column];
        int newIndex = mPositionCacheByIndex.size();

        // A nonzero bottom means the column already holds an item or starts below a header, so a
        // gap is added. Example with gap 20: with no header, an empty column puts the item at y 0
        // and a column ending at 150 puts it at 170. With a 100 px header, the first item sits at
        // 120.
        if (mColumnHeightCache[column] != 0) {
            // a difference between the top of the column is needed if there is at least one item in that column
            columnHeight += getVerticalGap();
            mColumnHeightCache[column] += getVerticalGap();
        }

        // actually measure the view to figure out its height
        View view = obtainView(newIndex, true);
        measureView(view);

        // add the item height to the running column height
        ItemPosition newPosition = new ItemPosition(newIndex, column, columnHeight, view.getMeasuredHeight());
        // The same object goes into both lists, which lets invalidateCacheFromIndex remove it from
        // its column by reference.
        mPositionCacheByColumn[column].add(newPosition);
        mPositionCacheByIndex.add(newPosition);
        mColumnHeightCache[column] += view.getMeasuredHeight();
    }


    /**
     * Gets the column that the next added item should go into.
     * Uses the adapter's column bias if there is one, otherwise the shortest column.
     *
     * @return the column of the next item to add
     */
    private int getNextColumn() {
        int newIndex = mPositionCacheByIndex.size();

        // if we've been told to put the item in a specific column, let's do that
        int column = Math.min(getAdapter().getColumnBias(newIndex), mColumnHeightCache.length - 1);
        // The min above clamps a bias beyond the last column to the last one, and -1 means no
        // preference. Example: with 3 columns, a bias of 5 puts the item in column 2.
        if (column == -1) {
            // put it in the shortest column. put it on the left if there's a tie.
            column = getMinHeightColumn();
        }
        return column;
    }


    /**
     * Gets the column currently with the smallest height.
     *
     * @return the column with the smallest height
     */
    private int getMinHeightColumn() {
        int column = 0;
        // Strict comparison keeps the leftmost column on ties, so an empty layout fills left to
        // right.
        int minHeight = Integer.MAX_VALUE;
        for (int i = 0; i < mColumnHeightCache.length; i++) {
            if (mColumnHeightCache[i] < minHeight) {
                minHeight = mColumnHeightCache[i];
                column = i;
            }
        }
        return column;
    }


    /**
     * Gets the column currently with the largest height.
     *
     * @return the column with the largest height
     */
    private int getMaxHeightColumn() {
        int column = 0;
        // Starting at 0 with strict comparison returns column 0 when all bottoms are 0, and the
        // leftmost column on ties.
        int maxHeight = 0;
        for (int i = 0; i < mColumnHeightCache.length; i++) {
            if (mColumnHeightCache[i] > maxHeight) {
                maxHeight = mColumnHeightCache[i];
                column = i;
            }
        }
        return column;
    }


    /**
     * Measures the header view if there is one. Stores the height.
     */
    private void measureHeader() {
        if (mHeader != null) {
            // The header spans the full available width rather than a single column.
            int width = getAvailableWidth();
            measureViewWithWidth(mHeader, width);
            mHeaderHeight = mHeader.getMeasuredHeight();
        } else {
            mHeaderHeight = 0;
        }
    }


    /**
     * Measures the given view to the correct size using the column width.
     * If it has no layout parameters, some basic defaults are applied to it.
     *
     * @param view the view to measure
     */
    private void measureView(final View view) {
        int width = getColumnWidth();
        measureViewWithWidth(view, width);
    }


    private void measureViewWithWidth(final View view, final int width) {
        // A view without layout params gets the defaults from generateDefaultLayoutParams. They
        // are stored on the view, so later measures and addViewInLayout use the same params.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            view.setLayoutParams(params);
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec;
        // A height of 0 or below, which includes MATCH_PARENT and WRAP_CONTENT, is measured
        // unconstrained so the content decides it. A positive height is applied exactly, and the
        // width is always fixed to the given width.
        if (params.height <= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        view.measure(widthSpec, heightSpec);
    }


    /**
     * Computes lists to calculate scroll positions up to the requested index.
     * That is, if index is 10, lists for 10 items are computed for scrolling.
     * If index is 22, this will compute lists for 12 more items.
     *
     * @param index the item to ensure the cache is computed up to
     */
    private void fillCacheUpToIndex(final int index) {
        // make sure everything is properly initialized, and then compute
        // lists for scrolling from where we left off to the given index
        initializeCache();
        // Adds indices from the current cache size through index inclusive. Nothing is added when
        // index is below the cache size, or when it is -1 for an empty adapter.
        for (int i = mPositionCacheByIndex.size(); i <= index; i++) {
            addItem();
        }
    }


    /**
     * Invalidate a single item's cached layout information.  This is called when the item's contents
     * changed and may have a new size.  Everything after the item is invalidated as well.
     *
     * @param indexToInvalidate the index of the item that has changed
     */
    private void invalidateCacheFromIndex(final int indexToInvalidate) {
        // Removing at the same index again and again drops that item and every later one, since
        // later positions were computed from column bottoms that included it.
        while (mPositionCacheByIndex.size() > indexToInvalidate) {
            ItemPosition position = mPositionCacheByIndex.remove(indexToInvalidate);
            // Removal from the column list uses reference equality, because ItemPosition does not
            // override equals.
            mPositionCacheByColumn[position.mColumn].remove(position);
        }
        // reset column heights too
        for (int i = 0; i < mPositionCacheByColumn.length; i++) {
            int height;
            List<ItemPosition> column = mPositionCacheByColumn[i];
            // Each bottom is rebuilt from the last surviving item in its column, or from the
            // header height when none remain. This matches the running value addItem would have
            // left.
            if (column.isEmpty()) {
                height = mHeaderHeight;
            } else {
                ItemPosition lastItem = column.get(column.size() - 1);
                height = lastItem.mYPos + lastItem.mHeight;
            }
            mColumnHeightCache[i] = height;
        }
    }


    /**
     * Gets the absolute top y position of the portion of the view that is currently visible.
     * May be less than zero if the header is visible at all.
     *
     * @return the absolute top y position of the portion of the view that is currently visible
     */
    private int getRangeStart() {
        // The content padding is subtracted so the result compares directly with ItemPosition y
        // values, which are measured from the top of the content.
        return getScrollYPosition() - getContentPaddingTop();
    }


    /**
     * Gets the absolute bottom y position of the range to lay out, which extends one view height
     * past the currently visible portion.
     *
     * @return the absolute bottom y position of the range to lay out
     */
    private int getRangeEnd(final int rangeStart) {
        // Example: a view height of 800, no vertical padding and a range start of 1000 give 2600,
        // so the range spans two view heights.
        return getHeight() * 2 + rangeStart - getPaddingTop() - getPaddingBottom();
    }


    @Override
    public int getFirstVisibleIndex() {
        final int rangeStart = getRangeStart();
        final int rangeEnd = getRangeEnd(rangeStart);
        int visibleIndex;

        // While the header is still in view, the answer is HEADER_INDEX and the cache is not
        // touched.
        if (mHeader == null || rangeStart >= mHeaderHeight) {
            // the header isn't even in view, so we can do a fast lookup.
            // search through computed column positions for the column that has items
            // in the pixel range we're looking for
            fillCacheUpToHeight(rangeStart, true); // fill positions for enough rows to the given start range
            // and then search over those calculations for a visible item
            for (int i = 0; i < mPositionCacheByIndex.size(); i++) {
                ItemPosition itemPosition = mPositionCacheByIndex.get(i);
                // Items are checked in adapter order, so the lowest index that overlaps the range
                // is returned.
                if (isVisibleInRange(itemPosition, rangeStart, rangeEnd)) {
                    return i; // found it!
                }
            }
            visibleIndex = Integer.MIN_VALUE; // didn't find it! this should only happen when the
                                              // data adapter is cleared or the top of the header
                                              // is not visible
        } else {
            visibleIndex = HEADER_INDEX; // the header is somehow visible
        }

        return visibleIndex;
    }


    @Override
    public int getLastVisibleIndex() {
        final int rangeStart = getRangeStart();
        final int rangeEnd = getRangeEnd(rangeStart);

        // we need to compute lists to find the last visible item
        // start at the bottom of the view and calculate lists up to that point.
        // keep checking whether or not an item is visible. return the latest one that was.
        // worst case scenario, we have to create every list so we can find the last item
        fillCacheUpToHeight(rangeEnd, false);
        int visibleIndex;

        // go through the bottom of the view looking for the last item to be visible.
        for (int i = mPositionCacheByIndex.size() - 1; i >= 0; i--) {
            // Scanning down from the highest cached index returns the highest index that overlaps
            // the range.
            ItemPosition itemPosition = mPositionCacheByIndex.get(i);
            if (isVisibleInRange(itemPosition, rangeStart, rangeEnd)) {
                return i;
            }
        }

        // With no overlapping item, the header counts as the last visible entry if it is in range.
        // Otherwise Integer.MIN_VALUE signals that nothing is visible.
        if (mHeader != null && rangeStart < mHeaderHeight) {
            visibleIndex = HEADER_INDEX;
        } else {
            visibleIndex = Integer.MIN_VALUE;
        }
        return visibleIndex;
    }


    private boolean isVisibleInRange(final ItemPosition itemPosition, final int top, final int bottom) {
        int itemTop = itemPosition.mYPos;
        int itemBottom = itemPosition.mYPos + itemPosition.mHeight;

        // True when the item covers the range top, covers the range bottom, or lies strictly
        // inside; touching edges count. Example: an item from 100 to 200 with a range from 200 to
        // 1800 is visible through the first clause.
        return (itemTop <= top && top <= itemBottom)
                || (itemTop <= bottom && bottom <= itemBottom)
                || (itemTop > top && itemBottom < bottom);
    }


    @Override
    protected boolean layoutChildren(final int newFirst, final int newLast, final int l, final int t, final int r, final int b) {
        boolean shouldRemoveHeader = true; // whether the header should be removed from the viewgroup.
                                           // starts out true and is set to false when it's found
        for (int i = newFirst; i <= newLast; i++) {
            if (i == HEADER_INDEX) {
                // the header is exactly where it needs to be
                shouldRemoveHeader = false;
                // addViewInLayout attaches a view during layout without requesting another pass,
                // and it is called only when the view has no parent yet.
                if (mHeader.getParent() == null) {
                    addViewInLayout(mHeader, -1, mHeader.getLayoutParams());
                }
                // The header is placed at content y 0 with its own measured width, offset only by
                // the left padding.
                int left = getPaddingLeft();
                int top = 0;
                layoutChild(mHeader, left, top, left + mHeader.getMeasuredWidth(), top + mHeaderHeight);
            } else {
                // Until the header index is seen, the header is removed each time an item is laid
                // out, so it is detached whenever the range starts below it.
                if (shouldRemoveHeader) {
                    // the header should no longer be added since it's no longer on screen
                    removeView(mHeader);
                }

                View view = obtainView(i, false);
                // Each item is re-measured at the current column width, so a size change since
                // caching is detected below.
                measureView(view);

                // view should be added when it is first laid out
                if (view.getParent() == null) {
                    addViewInLayout(view, -1, view.getLayoutParams());
                }

                // make sure the view's new bounds are right
                ItemPosition position = mPositionCacheByIndex.get(i);
                if (view.getMeasuredHeight() != position.mHeight) {
                    // the size of the item has changed since it was first measured. need to re-measure
                    // our layout falls apart since other items probably changed too. start layout over.
                    invalidateCacheFromIndex(i);
                    // After the size-change notification, returning false abandons this pass.
                    // Positions from i onward are recomputed lazily on the next request.
                    onContentSizeChanged();
                    return false;
                }

                // figure out the bounds of the view and layout
                int left = position.mColumn * getColumnWidth() + (position.mColumn + 1) * getColumnGap();
                int top = position.mYPos;
                // Example: column 2 with width 306 and gap 20 starts at 2 * 306 + 3 * 20 = 672.
                // The item gets the full column width and its cached height.
                layoutChild(view, left, top, left + getColumnWidth(), top + position.mHeight);
            }
        }
        return true;
    }


    @Override
    protected Point getContentSize() {
        Point point;
        if (getAdapter() != null) {
            // figures out the size of the whole view
            fillCacheUpToIndex(getAdapter().getCount() - 1);
            // The whole adapter is measured, so the tallest column bottom gives the full content
            // height. The width is a fixed 1, matching the vertical-only scrolling declared below.
            int maxHeight = mColumnHeightCache[getMaxHeightColumn()];
            point = new Point(1, maxHeight);
        } else {
            // Without an adapter, the content size is 0 by 0.
            point = new Point();
        }
        return point;
    }


    @Override
    protected boolean isContentFullyMeasured() {
        // True once every adapter item has a cached position, as after getContentSize.
        return mPositionCacheByIndex.size() == getAdapter().getCount();
    }


    @Override
    protected boolean canScrollVertical() {
        return true; // can only scroll up/down
    }


    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        TouchDelegate delegate = getTouchDelegate();
        // If a touch delegate consumes the event, this view intercepts it from its children;
        // otherwise the base class decides.
        if (delegate != null && delegate.onTouchEvent(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }


    /**
     * Internal class that holds information needed to position an item.
     */
    private static class ItemPosition {
        /**
         * Adapter index, equal to the item's position in the index list.
         */
        int mIndex;
        int mColumn;
        /**
         * mYPos is an absolute content position, so it already includes the header height and any
         * gaps above the item.
         */
        int mYPos; // y offset of the item within that column
        int mHeight;

        public ItemPosition(final int index, final int column, final int yPos, final int height) {
            mIndex = index;
            mColumn = column;
            mYPos = yPos;
            mHeight = height;
        }

        @Override
        public String toString() {
            // Example output: 3:(1, 120->270) for item 3 in column 1, spanning y 120 to 270.
            return mIndex + ":(" + mColumn + ", " + mYPos + "->" + (mYPos + mHeight) + ")";
        }
    }
}
