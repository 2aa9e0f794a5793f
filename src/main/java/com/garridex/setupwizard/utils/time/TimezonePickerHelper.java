/*
 * Loads the time zones listed in an XML resource, shows them sorted by current UTC offset in a
 * list, and applies the one the user picks. The constructor stores a starting zone id, which may
 * be null. getZones, called from createAdapter, reads the resource and turns each entry into a map
 * with id, name, GMT label and offset. It sorts the list and then selects the closest match to the
 * starting zone, which sets itemPosition, timezoneID and displayedTimeZone. onItemClick sets the
 * system time zone through AlarmManager, saves the id in Persistence and tells the listener.
 * setDateTimeListener must be called before any click or onTimezoneSet, and the date and time
 * pickers should be set too.
 */
package com.garridex.setupwizard.utils.time;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.utils.data.Persistence;
import com.garridex.setupwizard.utils.datetime.listeners.DateTimeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class TimezonePickerHelper implements AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "OOB";

	private static final String KEY_ID = "id";
	private static final String KEY_DISPLAYNAME = "name";
	private static final String KEY_GMT = "gmt";
	private static final String KEY_OFFSET = "offset";

	private static final String XMLTAG_TIMEZONE = "timezone";

	private static final int HOURS_1 = 60 * 60000;
	
	/**
	 * Text of the selected zone as "GMT label, display name", for example "GMT+1:00, Paris". It is
	 * filled by getZones and by onItemClick.
	 */
	public String displayedTimeZone;

	private final Context ctx;
	
	private String timezoneID;
	
	private DateTimeListener dateTimeListener; 
	/**
	 * Index of the selected zone in the sorted list, set by getZones. It stays at -1 until
	 * createAdapter has run.
	 */
	public int itemPosition = -1;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public TimezonePickerHelper(Context context, String defaultTimezoneId) {
		ctx = context;
		setTimeZoneId(defaultTimezoneId);
	}

	public void setTimeZoneId(String timeZoneId) {
		timezoneID = timeZoneId;
	}

	public String getTimeZoneId() {
		return timezoneID;
	}

	/**
	 * Each call parses the resource again and builds a new list. The second sort keeps the order
	 * of the already sorted list.
	 */
	public SimpleAdapter createAdapter() {
		final String[] from = new String[] { KEY_DISPLAYNAME, KEY_GMT };
		final int[] to = new int[] { android.R.id.title, android.R.id.summary };

		final List<HashMap<String, Object>> timezoneSortedList = getZones();

		final MyComparator comparator = new MyComparator();
		Collections.sort(timezoneSortedList, comparator);

		final SimpleAdapter mTimezoneSortedAdapter = new SimpleAdapter(ctx,
				timezoneSortedList,
				R.layout.kobo_time_zone_preference,
				from, to) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				// Rows are recycled when a view is passed in. Otherwise a new row is inflated into
				// a throwaway LinearLayout parent, which supplies layout params but does not
				// attach the row to it.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) ctx.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.date_time_timezone_dropdown_text_for_row, 
							new LinearLayout(ctx));
				}

				Map<String, Object> map = timezoneSortedList.get(position);
				
				TextView displayName = (TextView)v.findViewById(R.id.date_time_timezone_display_name);
				TextView gmt = (TextView)v.findViewById(R.id.date_time_timezone_gmt);
				
				displayName.setText((String)map.get(KEY_DISPLAYNAME));
				gmt.setText((String)map.get(KEY_GMT));

				return v;
			}
		};
		
		
		
		mTimezoneSortedAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);

		return mTimezoneSortedAdapter;
	}
	
	public void setDateTimeListener(DateTimeListener dateTimeListener) {
		this.dateTimeListener = dateTimeListener;
	}
	
	public void setDatePicker(DatePicker datePicker) {
		this.datePicker = datePicker;
	}
	
	public void setTimePicker(TimePicker timePicker) {
		this.timePicker = timePicker;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(LOG_TAG, getClass() + ": +onItemClick()");
		Log.d(LOG_TAG, getClass() + ": position = "+position);
		// Each item is one of the maps from getZones, so KEY_ID and KEY_GMT are always present.
		Map<String, Object> map = (Map<String, Object>)parent.getItemAtPosition(position);
		timezoneID = (String) map.get(KEY_ID);
		
		// displayedTimeZone is set before onTimezoneSet, because that method passes it to the
		// listener.
		displayedTimeZone = map.get(KEY_GMT) + ", "+map.get(KEY_DISPLAYNAME);
		
		onTimezoneSet(timezoneID);
		Persistence.getInstance().setTimeZoneId(timezoneID);
		
		// Both pickers are passed back so the listener can refresh the shown date and time under
		// the new zone.
		dateTimeListener.onDateChanged(datePicker);
		dateTimeListener.onTimeChanged(timePicker);
	}

	/**
	 * Gets the supported time zones in a List<HashMap<String, Object>> data
	 * structure. This can be used to build a SimpleAdapter for a ListView.
	 * 
	 * Each entry holds the time zone ID, its display name, the gmt offset
	 * string (for example GMT+01:00) and the raw offset in milliseconds.
	 */
	private List<HashMap<String, Object>> getZones() {
		// Offsets are computed for one shared instant, so every zone is labelled and sorted at the
		// same moment, including its daylight-saving state.
		List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();

		final long date = Calendar.getInstance().getTimeInMillis();
		try {
			final XmlResourceParser xrp = ctx.getResources().getXml(
					R.xml.timezones);
			// Skips to the root element's start tag and then steps past it into its children.
			while (xrp.next() != XmlResourceParser.START_TAG) {
			}
			xrp.next();
			// Loops over the root's children until the root's end tag. The inner loop skips text
			// and whitespace up to the next start tag, and stops early with the list gathered so
			// far if the document ends.
			while (xrp.getEventType() != XmlResourceParser.END_TAG) {
				while (xrp.getEventType() != XmlResourceParser.START_TAG) {
					if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
						return myData;
					}
					xrp.next();
				}
				if (xrp.getName().equals(XMLTAG_TIMEZONE)) {
					// The zone id is taken from the first attribute of the timezone element, and
					// its text content is the display name.
					final String id = xrp.getAttributeValue(0);
					final String displayName = xrp.nextText();
					addItem(myData, id, displayName, date);
				}
				// nextText leaves the parser on the element's end tag. For other elements this
				// loop moves forward to an end tag, and the next call steps past it.
				while (xrp.getEventType() != XmlResourceParser.END_TAG) {
					xrp.next();
				}
				xrp.next();
			}
			xrp.close();
		} catch (XmlPullParserException xppe) {
			Log.e(LOG_TAG, getClass() + ": Ill-formatted timezones.xml file");
		} catch (IOException ioe) {
			Log.e(LOG_TAG, getClass() + ": Unable to read timezones.xml file");
		}
		final MyComparator comparator = new MyComparator();
		Collections.sort(myData, comparator);

		getTimeZonePosition(myData);

		return myData;
	}

	/**
	 * The label is built as hours and minutes from the absolute offset. For example, offset
	 * -12600000 ms gives p = 12600000, hours = 12600000 / 3600000 = 3, minutes = 210 % 60 = 30, so
	 * the label is "GMT-3:30". Offset 3600000 gives "GMT+1:00". Hours are not zero-padded, and
	 * minutes below 10 get a leading 0. A zero offset gets "+".
	 */
	protected void addItem(List<HashMap<String, Object>> myData, String id, String displayName, long date) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_ID, id);
		map.put(KEY_DISPLAYNAME, displayName);
		final TimeZone tz = TimeZone.getTimeZone(id);
		final int offset = tz.getOffset(date);
		final int p = Math.abs(offset);
		final StringBuilder name = new StringBuilder();
		name.append("GMT");

		if (offset < 0) {
			name.append("-");
		} else {
			name.append("+");
		}

		name.append(p / (HOURS_1));
		name.append(':');

		int min = p / 60000;
		min %= 60;

		if (min < 10) {
			name.append('0');
		}
		name.append(min);

		map.put(KEY_GMT, name.toString());
		// The raw offset in milliseconds is stored as an Integer so MyComparator can sort on it.
		map.put(KEY_OFFSET, offset);
        myData.add(map);
	}

	/**
	 * Finds the list position of the current time zone and updates the
	 * selected time zone ID and its displayed text.
	 * 
	 * @param timezoneList The sorted list of time zones.
	 */
	private void getTimeZonePosition(final List<HashMap<String, Object>> timezoneList) {

		// Matching works in order of strength. An exact id match stops the search. A zone with the
		// same rules as the target is the next best match, and a later such zone replaces an
		// earlier one. Next comes the first zone with the same current offset and the same use of
		// daylight saving. Last comes the last zone with the same offset but different
		// daylight-saving use. If none of these is found, index 0 is used. With a null id the
		// device default zone is the target, and no exact match is possible.
		final long date = Calendar.getInstance().getTimeInMillis();
		final TimeZone currentTimeZone;

		if (timezoneID == null) {
			currentTimeZone = TimeZone.getDefault();
		} else {
			currentTimeZone = TimeZone.getTimeZone(timezoneID);
		}
		int currentOffSet = currentTimeZone.getOffset(date);

		boolean currentUseDST = currentTimeZone.useDaylightTime();

		itemPosition = -1;
		int alternateOffsetMatch = -1;

		for (HashMap<String, Object> map : timezoneList) {
			final String selectedTimezoneID = (String) map.get(KEY_ID);
			if (selectedTimezoneID.equals(timezoneID)) {
				itemPosition = timezoneList.indexOf(map);
				// exact match
				break;
			} else {
				TimeZone tz = TimeZone.getTimeZone(selectedTimezoneID);
				if (tz.hasSameRules(currentTimeZone)) {
					itemPosition = timezoneList.indexOf(map);
					// best match
					continue;
				}
				int offset = tz.getOffset(date);
				if (offset == currentOffSet) {
					boolean useDST = tz.useDaylightTime();
					if (useDST == currentUseDST) {
						// same DST setting, best match based on DST
						if (itemPosition == -1) {
							itemPosition = timezoneList.indexOf(map);
						}
					} else {
						// alternate match, offsets match but not DST
						alternateOffsetMatch = timezoneList.indexOf(map);
					}
				}
			}
		}
		if (itemPosition == -1) {
			itemPosition = alternateOffsetMatch;
		}

		if (itemPosition == -1) {
			itemPosition = 0;
		}
		
		// Replaces timezoneID with the chosen entry's id. For example, a starting id that is not
		// in the list becomes the listed zone with the same rules or offset.
		Map<String, Object> currentMap = timezoneList.get(itemPosition);
		timezoneID = (String) currentMap.get(KEY_ID);
		displayedTimeZone = currentMap.get(KEY_GMT) + ", "+currentMap.get(KEY_DISPLAYNAME);
	}
	
	/**
	 * Sorts zones by raw offset in ascending order, for example GMT-5:00 before GMT+1:00. Entries
	 * with no Integer offset go after all others, and two such entries compare equal.
	 */
	private static class MyComparator implements Comparator<HashMap<String, Object>> {

		/**
		 * Compares its two arguments for order.  Returns a negative integer, 
		 * zero, or a positive integer as the first argument is less than, equal 
		 * to, or greater than the second.
		 * 
		 * @param map1 The first object to be compared.
		 * @param map2 The second object to be compared.
		 * @return A negative integer, zero, or a positive integer as the first 
		 * argument is less than, equal to, or greater than the second.
		 */
		@Override
		public int compare(HashMap<String, Object> map1, HashMap<String, Object> map2) {

			Integer offset1 = (Integer) map1.get(KEY_OFFSET);
			Integer offset2 = (Integer) map2.get(KEY_OFFSET);
			if (!isComparable(offset1)) {
				return isComparable(offset2) ? 1 : 0;
			} else if (!isComparable(offset2)) {
				return -1;
			}
			return offset1.compareTo(offset2);
		}
		
		/**
		 * Defines if the object is able to compare.
		 * Object must implement a Comparable interface.
		 * 
		 * @param map The object to be checked.
		 * @return True in case the object is able to compare, otherwise false.
		 */
		private boolean isComparable(Object map) {
			return (map != null && map instanceof Comparable<?>);
		}
	}

	/**
	 * Changes the device's system time zone through AlarmManager, then passes the current
	 * displayedTimeZone text to the listener. That text is not recomputed from the argument.
	 */
	public void onTimezoneSet(String timezone) {
		Log.d(LOG_TAG, getClass() + ": +onTimezoneSet()");
		final AlarmManager alarm = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		alarm.setTimeZone(timezone);
		dateTimeListener.onTimeZoneChanged(displayedTimeZone);
	}
}
