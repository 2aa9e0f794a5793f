/*
 * Page header for the wizard that inflates a title text and an icon and offers setters for them.
 * setHeaderIconResource makes the icon visible when it sets the image.
 */
package com.garridex.setupwizard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garridex.setupwizard.R;

public class HeaderView extends FrameLayout {
	TextView title;
	ImageView imgIcon;
	Context context;

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		inflateLayout();
	}

	public HeaderView(Context context) {
		super(context);
		this.context = context;
		
		inflateLayout();		
	}

	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		inflateLayout();
	}

	/**
	 * Inflates headerview into this frame and caches the title and the icon; every setter relies
	 * on this having run in the constructor.
	 */
	private void inflateLayout() {
		inflate(getContext(), R.layout.headerview, this);
		title = (TextView)findViewById(R.id.headerTitle);
		imgIcon = (ImageView)findViewById(R.id.headerIcon);
	}
	
	/**
	 * Only forwards to the base class.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}
	
	public void setTitleResource(int res) {
		title.setText(res);
	}
	
	public void setHeaderIconResource(int res) {
		imgIcon.setVisibility(VISIBLE);
		imgIcon.setImageResource(res);
	}
	
	public void setTitle(String text) {
		title.setText(text);
	}
	
	public void setTitle(int textId) {
		title.setText(textId);
	}

	public void setTextSize(float size) {
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
}
