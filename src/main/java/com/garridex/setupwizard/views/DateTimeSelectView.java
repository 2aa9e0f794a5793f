/*
 * Shows the current date, time and time zone as tappable rows, and keeps a Calendar that collects
 * the user's choices. Tapping a row opens a dialog from DialogFactory and passes it a freshly
 * built DateTimeListener. Its callbacks call setTime, setDate or updateDisplayedTimeZone, which
 * write into the shared calendar, refresh the text rows and mark the date dirty. Nothing reaches
 * the system clock until commitDateTime pushes the calendar's millis to AlarmManager.
 * setupTimezone separately resolves a zone through a callback and applies it to AlarmManager, and
 * setup restyles the inner DatePicker and TimePicker through reflection and a walk over their
 * children.
 */
package com.garridex.setupwizard.views;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garridex.setupwizard.KoboApp;
import com.garridex.setupwizard.R;
import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.utils.data.TimeZoneHelper;
import com.garridex.setupwizard.utils.data.TimeZoneListener;
import com.garridex.setupwizard.utils.datetime.listeners.DateTimeListener;
import com.garridex.setupwizard.utils.factories.DialogFactory;
import com.garridex.setupwizard.utils.time.TimezonePickerHelper;
import com.garridex.setupwizard.views.listeners.ViewWithCompletionStatus;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeSelectView extends LinearLayout implements ViewWithCompletionStatus {

    private TextView dateTime;
    private TextView dateTimeDate;
    private TextView timeZoneView;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private LinearLayout dateLayout;
    private LinearLayout timeLayout;
    private LinearLayout timeZoneLayout;
    /**
     * Working value edited by setTime and setDate and written to the system clock by
     * commitDateTime; refreshDateTime replaces it with the current instant.
     */
    private Calendar calendar;
    private LinearLayout dateTimeHolder;
    private LinearLayout mainLayout;
    private HeaderViewDialog headerViewDialog;
    /**
     * Must be set through setFragmentManager before any row is tapped, since every dialog is
     * created with it.
     */
    private FragmentManager fm;
    private boolean isComplete;
    /**
     * Set by setTime and setDate, cleared by refreshDateTime and by a successful commit, so
     * commitDateTime changes the clock only after a user edit.
     */
    private boolean isDateDirty = false;
    /**
     * Raised by the time-zone callback; the next setTime clears it instead of resetting the
     * calendar's zone to the default, while setDate only reads it.
     */
    boolean isTimeZoneChanged;
    private TimezonePickerHelper timezonePickerHelper;
    private DateTimeListener dateTimeListener;

    public DateTimeSelectView(final Context context) {
        super(context);
        setup(context);
    }

    public DateTimeSelectView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public DateTimeSelectView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * Replaces dateTimeListener with a new instance whose callbacks route dialog results back into
     * this view; each click handler calls it again before opening its dialog.
     */
    public void setDateTimeListener() {
        dateTimeListener = new DateTimeListener() {
            @Override
            public void onTimeChanged(final TimePicker tp) {
                setTime(tp);
            }

            @Override
            public void onDateChanged(final DatePicker datePicker) {
                setDate(datePicker);
            }

            @Override
            public void onTimeZoneChanged(final String timeZone) {
                // The flag is raised here so that the next setTime keeps the calendar's current
                // zone.
                isTimeZoneChanged = true;

                updateDisplayedTimeZone(timeZone);
            }
        };
    }

    public void setFragmentManager(final FragmentManager frm) {
        fm = frm;
    }

    /**
     * Called by every constructor. The order matters: the listeners and the styling need the views
     * found here, and refreshDateTime needs the time picker to exist already.
     */
    private void setup(final Context context) {
        calendar = Calendar.getInstance();

        // Inflates into this view itself, so the findViewById lookups below search the inflated
        // layout.
        inflate(getContext(), R.layout.date_time, this);

        headerViewDialog = (HeaderViewDialog) findViewById(R.id.date_time_header_dialog);
        dateTimeDate = (TextView) findViewById(R.id.date_time_date);
        dateTime = (TextView) findViewById(R.id.date_time_view);
        timeZoneView = (TextView) findViewById(R.id.date_time_timezone);

        dateLayout = (LinearLayout) findViewById(R.id.date_time_date_layout);
        timeLayout = (LinearLayout) findViewById(R.id.date_time_time_layout);
        timeZoneLayout = (LinearLayout) findViewById(R.id.date_time_time_zone_container);

        setDateTimeListener();

        dateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                setDateTimeListener();

                // true asks for the date dialog; the time row passes false for the same factory
                // method.
                DialogFactory.createDateTimeDialog(getContext(), fm, true, dateTimeListener);
            }
        });

        timeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                setDateTimeListener();

                DialogFactory.createDateTimeDialog(getContext(), fm, false, dateTimeListener);
            }
        });

        timeZoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                setDateTimeListener();

                DialogFactory.createTimeZoneDialog(getContext(), fm, dateTimeListener);
            }
        });

        mainLayout = (LinearLayout) findViewById(R.id.date_time_main_layout);
        dateTimeHolder = (LinearLayout) findViewById(R.id.date_time_holder_layout);
        // These pickers are built in code rather than inflated; showDateDialog later adds one of
        // them to dateTimeHolder.
        timePicker = new TimePicker(context);
        datePicker = new DatePicker(context);
        datePicker.setCalendarViewShown(false);

        // Finds the platform's internal spinner children by looking up their ids by name in the
        // system resources. If a lookup finds nothing, the child is null: the reflective method
        // swallows the resulting failure, and the recursive one ignores it.
        ViewGroup day = (ViewGroup) datePicker
                .findViewById(Resources.getSystem()
                        .getIdentifier("day", "id", "android"));
        ViewGroup month = (ViewGroup) datePicker
                .findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
        ViewGroup year = (ViewGroup) datePicker.findViewById(Resources
                .getSystem().getIdentifier("year", "id", "android"));
        ViewGroup min = (ViewGroup) timePicker.findViewById(Resources
                .getSystem().getIdentifier("minute", "id", "android"));
        ViewGroup hr = (ViewGroup) timePicker.findViewById(Resources
                .getSystem().getIdentifier("hour", "id", "android"));
        ViewGroup ampm = (ViewGroup) timePicker.findViewById(Resources
                .getSystem().getIdentifier("amPm", "id", "android"));

        changeNumberPickerColorOnRotation(day);
        changeNumberPickerColorOnRotation(month);
        changeNumberPickerColorOnRotation(year);
        changeNumberPickerColorOnRotation(min);
        changeNumberPickerColorOnRotation(hr);
        changeNumberPickerColorOnRotation(ampm);

        changeDatePickerStaticColor(day);
        changeDatePickerStaticColor(month);
        changeDatePickerStaticColor(year);
        changeDatePickerStaticColor(min);
        changeDatePickerStaticColor(hr);
        changeDatePickerStaticColor(ampm);

        // Fills the labels and pickers from the current instant and the stored time-zone id,
        // leaving the date clean.
        refreshDateTime();
        setTimeZoneData();
    }

    public void refreshDateTime() {
        // A new instance discards any pending edits, and clearing isDateDirty afterwards keeps
        // commitDateTime from writing them.
        calendar = Calendar.getInstance();
        updateDisplayedDate(calendar.getTime());
        updateDisplayedTime(calendar.getTime());
        isDateDirty = false;
    }

    /**
     * Hides the main rows, shows the header in blue, and appends either the date picker or the
     * time picker to dateTimeHolder under the matching title.
     */
    public void showDateDialog(final boolean isDateDialog) {
        mainLayout.setVisibility(View.GONE);
        headerViewDialog.setVisibility(View.VISIBLE);
        headerViewDialog.setDividerBackground(getResources().getColor(R.color.holo_blue));

        if (isDateDialog) {
            headerViewDialog.setTitle(R.string.set_date);
            dateTimeHolder.addView(datePicker);
        } else {
            headerViewDialog.setTitle(R.string.set_time);
            dateTimeHolder.addView(timePicker);
        }
    }

    /**
     * Takes the mSelectorWheelPaint field declared on the type of DatePicker's mDaySpinner, and
     * stores a new 17dp, centred, anti-aliased dark grey paint in that field on v. The catch
     * swallows any failure, including a null v or a v that is not of that field's type.
     */
    public void changeNumberPickerColorOnRotation(final View v) {
        try {
            final Class<?> temp = Class.forName("android.widget.DatePicker");
            final Field f = temp.getDeclaredField("mDaySpinner");
            f.setAccessible(true);
            final Field ff = f.getType().getDeclaredField("mSelectorWheelPaint");
            ff.setAccessible(true);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            // 17 dip is converted to pixels with the view's display metrics, matching the 17dp
            // text size that changeDatePickerStaticColor gives the EditText children.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    17, v.getContext().getResources()
                            .getDisplayMetrics()));
            paint.setColor(getResources().getColor(R.color.kobo_oob_dark_grey));
            paint.setTypeface(Typeface.create("avenir", Typeface.NORMAL));
            ff.set(v, paint);
        } catch (final Exception nsfe) {
            // Styling via reflection is best effort
        }
    }

    /**
     * Walks the view tree depth first and gives every EditText leaf the same colour, typeface and
     * 17dp size; other leaves and a null view are left untouched.
     */
    public void changeDatePickerStaticColor(final View v) {
        try {
            if (v instanceof ViewGroup) {
                final ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    final View child = vg.getChildAt(i);
                    changeDatePickerStaticColor(child);
                }
            } else if (v instanceof EditText) {
                ((EditText) v).setTextColor(getResources().getColor(R.color.kobo_oob_dark_grey));
                ((EditText) v).setTypeface(Typeface.create("avenir", Typeface.NORMAL));
                ((EditText) v).setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        17);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    public TimePicker getTimePicker() {
        return timePicker;
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    public void setSetupWifiViewAndParent(final View view, final HorizontalScrollView parent) {
        // NOOP
    }

    public boolean isComplete() {
        return isComplete;
    }

    /**
     * A null date falls back to the current instant. Besides the full date line, this also
     * rewrites the short time label from the same date.
     */
    public void updateDisplayedDate(final Date d) {
        final Date date;
        if (d == null) {
            date = new Date();
        } else {
            date = d;
        }

        dateTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
        dateTimeDate.setText(DateFormat.getDateInstance(DateFormat.FULL).format(date));
    }

    /**
     * The label comes from d, or from now when d is null, while the picker's hour and minute come
     * from the calendar field. The two agree when d is that calendar's time, as it is in every
     * call shown here.
     */
    public void updateDisplayedTime(final Date d) {
        final Date date;
        if (d == null) {
            date = new Date();
        } else {
            date = d;
        }

        dateTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(date));

        // HOUR_OF_DAY runs from 0 to 23, so 21:05 sets hour 21 and minute 5.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    public void updateDisplayedTimeZone(final String timeZoneName) {
        if (timeZoneName != null) {
            timeZoneView.setText(timeZoneName);
        }
    }

    /**
     * Copies the picker's hour and minute into the calendar. A null picker leaves those fields
     * alone, and the method still runs the zone step and the refresh.
     */
    public void setTime(final TimePicker timePicker) {
        if (timePicker != null) {
            this.calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            this.calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }

        // Unless a zone was just chosen, the calendar goes back to the default zone. After a zone
        // change the flag is used up here, so only the first setTime after it skips the reset.
        if (!isTimeZoneChanged) {
            this.calendar.setTimeZone(TimeZone.getDefault());
        } else {
            isTimeZoneChanged = false;
        }

        updateDisplayedTime(this.calendar.getTime());
        isDateDirty = true;
    }

    /**
     * Copies the year, the zero-based month and the day; for example, a picker month of 2 sets
     * Calendar.MONTH to 2, which is March.
     */
    public void setDate(final DatePicker datePicker) {
        if (datePicker != null) {
            this.calendar.set(Calendar.YEAR, datePicker.getYear());
            this.calendar.set(Calendar.MONTH, datePicker.getMonth());
            this.calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        }

        // Unlike setTime, this reads isTimeZoneChanged without clearing it.
        if (!isTimeZoneChanged) {
            this.calendar.setTimeZone(TimeZone.getDefault());
        }

        updateDisplayedDate(this.calendar.getTime());
        isDateDirty = true;
    }

    /**
     * Seeds the helper with the persisted zone id and shows the helper's display name;
     * setupTimezone reuses this helper, which exists because setup always calls this method.
     */
    public void setTimeZoneData() {
        final String tzId = Persistence.getInstance().getTimeZoneId();
        timezonePickerHelper = new TimezonePickerHelper(getContext(), tzId);
        timezonePickerHelper.createAdapter();
        updateDisplayedTimeZone(timezonePickerHelper.displayedTimeZone);
    }

    /**
     * Writes the calendar's epoch millis to the system clock only when an edit is pending and the
     * system-user check passes; otherwise the dirty flag stays set for a later call.
     */
    public void commitDateTime() {
        final AlarmManager alarm = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        if (isDateDirty && KoboApp.isSystemUser()) {
            alarm.setTime(this.calendar.getTimeInMillis());
            isDateDirty = false;
        }
    }

    /**
     * Asks TimeZoneHelper for a zone. On a non-null result it updates the helper and the label,
     * sets the system time zone through AlarmManager, and records in Persistence that a zone has
     * been displayed; a null result changes nothing.
     */
    public void setupTimezone() {
        final TimeZoneHelper timeZoneHelper = new TimeZoneHelper();
        timeZoneHelper.getTimezone(getContext(), new TimeZoneListener() {
            @Override
            public void onResult(final String timezone) {
                if (timezone != null) {
                    timezonePickerHelper.setTimeZoneId(timezone);

                    // As in setTimeZoneData, displayedTimeZone is read only after createAdapter
                    // has run for the new id.
                    timezonePickerHelper.createAdapter();
                    updateDisplayedTimeZone(timezonePickerHelper.displayedTimeZone);

                    final AlarmManager alarm = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                    alarm.setTimeZone(timezonePickerHelper.getTimeZoneId());

                    Persistence.getInstance().setHasDisplayedTZ(true);
                }
            }
        });
    }
}
