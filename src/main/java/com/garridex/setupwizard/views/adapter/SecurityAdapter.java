package com.garridex.setupwizard.views.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the Wi-Fi security types in the add-network spinner. Each name goes into the text view
 * textViewId of the given row layout, which also serves as the drop-down row, and the position of
 * a name is the security index the add-network view uses.
 */
public class SecurityAdapter extends ArrayAdapter<String> {

	public SecurityAdapter(Context context, int layout, int textViewId, ArrayList<String> securityTypes) {
		super(context, layout, textViewId, securityTypes);
	}
}
