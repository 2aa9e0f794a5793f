/*
 * Gives a dialog button the shared look: a Georgia typeface, dark grey text, 16dp text size and
 * the kobo_btn_bg background.
 */
package com.garridex.setupwizard.utils;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Button;

import com.garridex.setupwizard.R;

public class Util {
	public static void setupDialogButton(final Button b) {
		final Typeface tf = Typeface.create("georgia", Typeface.NORMAL);
		b.setTypeface(tf);
		b.setTextColor(0xff222222);
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		b.setBackgroundResource(R.drawable.kobo_btn_bg);
	}
}
