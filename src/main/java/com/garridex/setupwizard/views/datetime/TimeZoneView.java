/*
 * Lets the user pick a time zone from a list shown inside an alert dialog. When built, it inflates
 * its layout, sets the header title, and fills the list from a TimezonePickerHelper seeded with
 * the stored time zone id. A tap is passed to the helper, which reports the choice through the
 * DateTimeListener, and then the dialog closes.
 */
package com.garridex.setupwizard.views.datetime;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.utils.datetime.listeners.DateTimeListener;
import com.garridex.setupwizard.utils.time.TimezonePickerHelper;
import com.garridex.setupwizard.views.HeaderViewDialog;

public class TimeZoneView extends LinearLayout {
    private DateTimeListener mDateTimeListener;
    private TimezonePickerHelper mTimezonePickerHelper;
    private ListView mListView;
    private AlertDialog mAlertDialog;

    public TimeZoneView(Context context) {
        super(context);
        setup(context);
    }

    public TimeZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public TimeZoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * The listener is still null while the constructor runs, so it is passed here to the helper
     * that already exists.
     */
    public void setListener(final DateTimeListener mDateTimeListener) {
        this.mDateTimeListener = mDateTimeListener;
        mTimezonePickerHelper.setDateTimeListener(mDateTimeListener);
    }

    /**
     * This must be set before the first tap on the list, because the click handler dismisses this
     * dialog without checking for null.
     */
    public void setDialog(final AlertDialog alertDialog) {
        this.mAlertDialog = alertDialog;
    }

    private void setup(Context context) {
        inflate(getContext(), R.layout.date_time_timezone, this);

        final HeaderViewDialog headerViewDialog = (HeaderViewDialog) findViewById(R.id.date_time_header_dialog);
        headerViewDialog.setTitle(R.string.select_time_zone);

        mListView = (ListView) findViewById(R.id.list);
        setTimeZoneData();
    }

    private void setTimeZoneData() {
        final String tzId = Persistence.getInstance().getTimeZoneId();
        mTimezonePickerHelper = new TimezonePickerHelper(getContext(), tzId);
        mListView.setAdapter(mTimezonePickerHelper.createAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTimezonePickerHelper.onItemClick(parent, view, position, id);
                // The dialog is dismissed only after the helper has handled the tap, so the choice
                // is delivered before the dialog closes.
                mAlertDialog.dismiss();
            }
        });
        mTimezonePickerHelper.setDateTimeListener(mDateTimeListener);
    }
}
