package com.garridex.setupwizard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView whose onScrollChanged is public, so the sign-in page and its client can replay the
 * current scroll position after the view is set up and after each page load.
 */
public class ScrollChangedWebView extends WebView {

	public ScrollChangedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
