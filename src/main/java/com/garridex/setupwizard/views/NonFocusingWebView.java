/*
 * A WebView that turns down focus requests while locked and takes long clicks without running the
 * base view's long-click handling.
 */
package com.garridex.setupwizard.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NonFocusingWebView extends WebView {
    /**
     * Starts true, so focus requests fail from construction until setFocusLocked(false) is called.
     */
    private boolean focusLocked = true;

    public NonFocusingWebView(Context context) {
        super(context);
    }

    public NonFocusingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // While locked, returns false without asking the base view, so the request fails.
        return focusLocked ? false : super.requestFocus(direction, previouslyFocusedRect);
    }

    public void setFocusLocked(boolean lock) {
        focusLocked = lock;
    }

    @Override
    public boolean performLongClick() {
        // Reports the long click as handled without calling the base method.
        return true;
    }
}
