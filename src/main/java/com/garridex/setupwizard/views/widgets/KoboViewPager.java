package com.garridex.setupwizard.views.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garridex.setupwizard.views.adapter.OOBPagerAdapter;

/**
 * The wizard's pager. Callers speak in page ids (OOBPagerAdapter's indices: 0 language, 1 Wi-Fi,
 * 2 date/time, 3 sign-in, 4 finish), which this maps onto adapter positions: while the adapter
 * has no date/time page, ids 3 and 4 sit at positions 2 and 3 and next/previous step over id 2.
 * Swiping can be switched off so that only the wizard's buttons move between pages.
 */
public class KoboViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public KoboViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    /**
     * Read from the adapter on every call, since the date/time page comes and goes while the
     * wizard runs. Without an OOBPagerAdapter every page is taken to be there.
     */
    private boolean hasDateTimeView() {
        return !(getAdapter() instanceof OOBPagerAdapter) || ((OOBPagerAdapter) getAdapter()).hasDateTimeView();
    }

    private int toPosition(int pageId) {
        return (!hasDateTimeView() && pageId > OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX) ? pageId - 1 : pageId;
    }

    public int getMyCurrentItem() {
        return getMyCurrentItem(getCurrentItem());
    }

    /**
     * The page id shown at the given adapter position.
     */
    public int getMyCurrentItem(int adapterPosition) {
        return (!hasDateTimeView() && adapterPosition >= OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX) ? adapterPosition + 1
                : adapterPosition;
    }

    public void setMyCurrentItem(int pageId) {
        setCurrentItem(toPosition(pageId));
    }

    public void setMyCurrentItem(int pageId, boolean smoothScroll) {
        setCurrentItem(toPosition(pageId), smoothScroll);
    }

    public int getMyNextItem(int pageId) {
        int next = pageId + 1;
        if (next == OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX && !hasDateTimeView()) {
            next++;
        }
        return next;
    }

    public int getMyPrevItem(int pageId) {
        int prev = pageId - 1;
        if (prev == OOBPagerAdapter.DATE_TIME_CHOOSER_INDEX && !hasDateTimeView()) {
            prev--;
        }
        return Math.max(prev, OOBPagerAdapter.LANGUAGE_CHOOSER_INDEX);
    }
}
