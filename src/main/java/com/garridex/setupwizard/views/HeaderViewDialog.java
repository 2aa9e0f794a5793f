/*
 * Header for dialogs such as the update dialog: a title text and a divider view, inflated in every
 * constructor and changed through setters for text, text size and divider color.
 */
package com.garridex.setupwizard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garridex.setupwizard.R;

public class HeaderViewDialog extends FrameLayout {
	TextView title;
	Context context;
	View divider;

	public HeaderViewDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		inflateLayout();
	}

	public HeaderViewDialog(Context context) {
		super(context);
		this.context = context;
		inflateLayout();
	}

	public HeaderViewDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflateLayout();
	}

	private void inflateLayout() {
		inflate(getContext(), R.layout.header_view_dialog, this);
		title = (TextView) findViewById(R.id.header_view_dialog_title);
		divider = findViewById(R.id.divider);
	}
	

	public void setTitleResource(int res) {
		title.setText(res);
	}
	
	public void setTitle(String text) {
		title.setText(text);
	}
	
	public void setTitle(int textId) {
		title.setText(textId);
	}

	/**
	 * Unit 2 is TypedValue.COMPLEX_UNIT_SP, so size is in scaled pixels.
	 */
	public void setTextSize(float size) {
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
	/**
	 * Takes a packed ARGB color value, not a resource id.
	 */
	public void setDividerBackground(int color) {
		divider.setBackgroundColor(color);
	}
}
