/*
 * Lets one listener object serve both CustomAdapterView and AbsListView. The final overrides cast
 * each view to ViewGroup and forward to the ViewGroup-typed onScroll and onScrollStateChanged,
 * which do nothing by default. A subclass therefore overrides those two methods once instead of
 * once per widget type. The offset-based onScroll from CustomAdapterView is a separate no-op hook.
 */
package com.garridex.readerlibrary.flow.ui;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.garridex.readerlibrary.flow.views.CustomAdapterView;

/**
 * Adapter for scroll callbacks of both {@link CustomAdapterView} and {@link AbsListView}.
 *
 * Both kinds of scroll callbacks are forwarded to
 * {@link #onScroll(ViewGroup, int, int, int)} and
 * {@link #onScrollStateChanged(ViewGroup, int)}, which subclasses may override.
 *
 */
public class OnScrollAdapter implements
        CustomAdapterView.OnScrollListener,
        AbsListView.OnScrollListener {

    /**
     * Callback method to be invoked while the view is being scrolled.
     *
     * @param newOffset
     *            the new scroll offset.
     * @param deltaX
     *            the amount of change in the x direction.
     * @param deltaY
     *            the amount of change in the y direction.
     * @param isFling
     *            If this is as a result of fling then isFling will be true,
     *            false otherwise.
     */
    @Override
    public void onScroll(Point newOffset,
            final int deltaX, final int deltaY, final boolean isFling) {
    }

    /**
     * Simple wrapper for the
     * {@link AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int)} method. We cast the
     * passed in parameter to the super type.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Final so that subclasses cannot bypass the shared handler; the arguments pass through
        // unchanged.
        onScroll((ViewGroup)view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Simple wrapper for the {@link CustomAdapterView.OnScrollListener#onScroll(CustomAdapterView, int, int, int)} method.
     * We cast the passed in parameter to the super type.
     */
    @Override
    public final void onScroll(CustomAdapterView<?> view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Same forwarding as the AbsListView version, so both widgets reach one method with
        // identical arguments.
        onScroll((ViewGroup)view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Callback method to be invoked when the list or grid view has been scrolled.
     *
     * @param view
     *            The view whose scroll state is being reported.
     * @param firstVisibleItem
     *            the position of the first visible item
     * @param visibleItemCount
     *            the number of visible items
     * @param totalItemCount
     *            the number of items in the overall adapter
     */
    public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Simple wrapper for the {@link AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int)}.
     * We cast the passed in parameter to the super type.
     */
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // The scroll state value is passed on without translation, so the override sees whichever
        // constants the calling widget uses.
        onScrollStateChanged((ViewGroup)view, scrollState);
    }

    /**
     * Simple wrapper for the {@link CustomAdapterView.OnScrollListener#onScrollStateChanged(CustomAdapterView, int)} method.
     * We cast the passed in parameter to the super type.
     */
    @Override
    public final void onScrollStateChanged(CustomAdapterView<?> view, int scrollState) {
        onScrollStateChanged((ViewGroup)view, scrollState);
    }

    /**
     * Callback method to be invoked when the scroll state of the view changes.
     */
    public void onScrollStateChanged(ViewGroup view, int scrollState) {
    }
}
