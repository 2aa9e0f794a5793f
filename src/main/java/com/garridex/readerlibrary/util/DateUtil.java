package com.garridex.readerlibrary.util;

import android.text.format.Time;
import android.util.Log;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	private static final String TAG = "DateUtil";

	public static final String  	INCOMING_DATE_FORMAT		            = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String  	INCOMING_DATE_FORMAT_FULL		        = "yyyy-MM-dd'T'HH:mm:ss.SS";
	public static final String  	INCOMING_DATE_FORMAT_FULL_TIME_ZONE		= "yyyy-MM-dd'T'HH:mm:ss.SSZ";

	public static final String  	LOCAL_DATE_FORMAT			            = "MMM dd, yyyy";

	public static final int			DAYS_IN_MONTH				= 30;
	public static final int			DAYS_IN_YEAR				= 365;
	public static final int			DAYS_IN_LEAP_YEAR			= 366;
	public static final int			HOURS_IN_DAY				= 24;
	public static final long	    MILLISECONDS_IN_SECOND		= 1000;
	public static final long 		MILLISECONDS_IN_MINUTE		= MILLISECONDS_IN_SECOND * 60;
	public static final long 		MILLISECONDS_IN_TWO_HOURS		= MILLISECONDS_IN_MINUTE * 60 * 2;
	public static final long 		MILLISECONDS_IN_HOUR		= MILLISECONDS_IN_MINUTE * 60;
	public static final long 		MILLISECONDS_IN_DAY			= MILLISECONDS_IN_HOUR  * 24;
	public static final int 		MINUTES_IN_HOUR				= 60;
	public static final long 		MILLISECONDS_IN_FIVE_MINUTES		= MILLISECONDS_IN_MINUTE * 5;

	public static final String 	GMT_TIMEZONE			    = "GMT";

	public static final String  	SECOND				    = "s";
	public static final String  	MILLISECOND				= "ms";

	private DateUtil(){
	}

	/**
	 * Returns a calendar with a GMT time zone and English (US), POSIX Locale.
	 * 
	 * @return the GMT calendar
	 */
	public static GregorianCalendar getCalendar() {
		GregorianCalendar calendar = getCalendar(GMT_TIMEZONE);
		return calendar;
	}

	/**
	 * Returns a calendar with the provided time zone and English (US), POSIX Locale.
	 * 
	 * @return the calendar in the given time zone
	 */
	private static GregorianCalendar getCalendar(String timeZone) {
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone), new Locale("en", "US", "POSIX"));
		return calendar;
	}

	/**
	 * Returns a clean calendar set to the time of the passed in long value, with GMT timezone.
	 * 
	 * @param time - an unix time stamp in milliseconds.
	 * 
	 * @return a GMT calendar set to the passed time
	 */
	public static GregorianCalendar getCalendar(long time) {
		GregorianCalendar calendar = getCalendar();
		calendar.setTimeInMillis(time);
		return calendar;
	}

	/**
	 * Returns a calendar with a device timezone and English (US), POSIX Locale.
	 * 
	 * @return the device calendar
	 */
	public static GregorianCalendar getDeviceCalendar() {
		GregorianCalendar calendar = getCalendar(Time.getCurrentTimezone());
		return calendar;
	}

	/**
	 * Returns the current device hour (0-23). 
	 * 
	 * @return current device hour (0-23)
	 */
	public static int getDeviceHour() {
		return getDeviceCalendar().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Returns a clean calendar set to the time of the passed in long value, with device timezone.
	 * 
	 * @param time - an unix time stamp in milliseconds.
	 * 
	 * @return a device calendar set to the passed time
	 */
	public static GregorianCalendar getDeviceCalendar(long time) {
		GregorianCalendar calendar = getDeviceCalendar();
		calendar.setTimeInMillis(time);
		return calendar;
	}

	/**
	 * Returns the raw offset of the device timezone from GMT
	 * (Calendar.ZONE_OFFSET), without the daylight saving offset.
	 * 
	 * @return the Timezone offset
	 */
	public static long getTimeZoneOffset() {
		return getDeviceCalendar().get(Calendar.ZONE_OFFSET);
	}

	public static String getDateStringForRequest(long time) {
		return DateUtil.getDateString(DateUtil.getCalendar(time), true);
	}

	public static String getDateStringForRequest() {
		return DateUtil.getDateString(DateUtil.getCalendar(), true);
	}

	public static String getDateString(GregorianCalendar calendar, boolean isGivenCalendarInUTC) {
		StringBuffer sb = new StringBuffer();
		sb.append(calendar.get(Calendar.YEAR)).append("-").append(ensureDoubleDigitTimeValue(calendar.get(Calendar.MONTH) + 1)).append("-")
		.append(ensureDoubleDigitTimeValue(calendar.get(Calendar.DAY_OF_MONTH))).append("T").append(ensureDoubleDigitTimeValue(calendar.get(Calendar.HOUR_OF_DAY)))
		.append(":").append(ensureDoubleDigitTimeValue(calendar.get(Calendar.MINUTE))).append(":").append(ensureDoubleDigitTimeValue(calendar.get(Calendar.SECOND)))
		.append(".").append(ensureTripleDigitTimeValue(calendar.get(Calendar.MILLISECOND)));
		if (isGivenCalendarInUTC) {
			sb.append("Z");
		}
		return sb.toString();
	}

	private static String ensureDoubleDigitTimeValue(int timePart) {
		StringBuffer sb = new StringBuffer();
		if (timePart < 10) {
			sb.append("0");
		}
		sb.append(timePart);
		return sb.toString();
	}

	private static String ensureTripleDigitTimeValue(int timePart) {
		StringBuffer sb = new StringBuffer();
		if (timePart < 100) {
			sb.append("0");
		}
		if (timePart < 10) {
			sb.append("0");
		}
		sb.append(timePart);
		return sb.toString();
	}


	/**
	 * Converts to a long the given dateString, using a GMT calendar
	 * 
	 * @param dateString the date string, must not be null
	 * *
	 * @return the parsed date long in milliseconds, otherwise 0
	 */
	public static long parseDateStringToLong(final String dateString) {
		return parseDateStringToLong(dateString, getCalendar());
	}

	/**
	 * Converts to a long the given dateString. The date will be created based
	 * on the passed in calendar settings
	 * 
	 * @param dateString the date string to parse, must be not null
	 * @param calendar the calendar to be used, must be not null
	 * *
	 * @return the parsed date long in milliseconds, otherwise 0
	 */
	public static long parseDateStringToLong(final String dateString, final GregorianCalendar calendar) {
		return parseDateStringToLong(dateString, calendar, false);
	}

	/**
	 * Converts to a long the given dateString. The date will be created based
	 * on the passed in calendar settings
	 * 
	 * @param dateString the date string, must be not null
	 * @param calendar the calendar to be used, must be not null
	 * @param isDayOnlyLong if true, the returned date long will contain hours and next lower order 
	 *           measure units as 0
	 * *
	 * @return the parsed date long in milliseconds, otherwise 0
	 */
	public static long parseDateStringToLong(final String dateString, final GregorianCalendar calendar, final boolean isDayOnlyLong) {
		return parseDateStringToLong(dateString, calendar, isDayOnlyLong, false);
	}

	/**
	 * Converts to a long the given dateString. The date will be created based
	 * on the passed in calendar settings
	 * 
	 * @param dateString the date string, must be not null
	 * @param calendar the calendar to be used, must be not null
	 * @param isDayOnlyLong if true, the returned date long will contain hours and next lower order 
	 *           measure units as 0
	 * @param handleZoneOffset if true, the zone offset is read from the date string
	 * *
	 * @return the parsed date long in milliseconds, otherwise 0
	 */
	public static long parseDateStringToLong(final String dateString, final GregorianCalendar calendar, final boolean isDayOnlyLong, 
			final boolean handleZoneOffset) {

		try {
			calendar.set(Calendar.YEAR, Integer.parseInt((dateString.substring(0, 4))));
			calendar.set(Calendar.MONTH, Integer.parseInt((dateString.substring(5, 7))) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt((dateString.substring(8, 10))));

			if (isDayOnlyLong) {
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
			} else {
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt((dateString.substring(11, 13))));
				calendar.set(Calendar.MINUTE, Integer.parseInt((dateString.substring(14, 16))));
				calendar.set(Calendar.SECOND, Integer.parseInt((dateString.substring(17, 19))));
				if (dateString.length() > 20) {
					int ms = Integer.parseInt((dateString.substring(20, 21))) * 100;
					try {
						ms += Integer.parseInt((dateString.substring(21, 22))) * 10;
						ms += Integer.parseInt((dateString.substring(22, 23)));
					} catch (Exception e) {
						// fewer than three fraction digits
					}
					calendar.set(Calendar.MILLISECOND, ms);
				} else {
					calendar.set(Calendar.MILLISECOND, 0);
				}
				if (handleZoneOffset) {
					try {
						// the offset ends the string as a sign, hours and minutes, e.g. +0530
						String zone = dateString.substring(dateString.length() - 5);
						int offset = (int) (Integer.parseInt(zone.substring(1, 3)) * MILLISECONDS_IN_HOUR
								+ Integer.parseInt(zone.substring(3)) * MILLISECONDS_IN_MINUTE);
						calendar.set(Calendar.ZONE_OFFSET, zone.charAt(0) == '-' ? -offset : offset);
						// the given offset already holds any daylight saving
						calendar.set(Calendar.DST_OFFSET, 0);
					} catch (Exception e) {
						Log.e(TAG, "No zone offset provided", e);
					}
				}
			}
			return calendar.getTimeInMillis();
		} catch (Exception e) {
			Log.e("parseDateStringToDate", "Cannot parse given date String", e);
		}
		return 0;
	}

	/**
	 * Returns the current time in milliseconds
	 * 
	 * @return the current time in milliseconds
	 */
	public static long getStandardDate() {
		GregorianCalendar gc = getCalendar();
		return gc.getTimeInMillis();
	}

	/**
	 * Checks if the two dates are in different hours
	 * 
	 * @param date1 first date, cannot be null 
	 * @param date2 second date, cannot be null
	 * @return true if the dates are on different days, or on the same day
	 *         but in different hours, otherwise false
	 */
	public static boolean isDifferentHour(GregorianCalendar date1, GregorianCalendar date2) {
		return (isDifferentDay(date1, date2) || (date1.get(Calendar.HOUR_OF_DAY) != date2.get(Calendar.HOUR_OF_DAY))); 
	}

	/**
	 * Checks if the two dates are in different days
	 * 
	 * @param date1 first date, cannot be null 
	 * @param date2 second date, cannot be null
	 * @return true if the year, month or day of month differ, otherwise false
	 */
	private static boolean isDifferentDay(GregorianCalendar date1, GregorianCalendar date2) {
		if (date1.get(Calendar.YEAR) != date2.get(Calendar.YEAR)) {
			return true;
		}
		return date1.get(Calendar.MONTH) != date2.get(Calendar.MONTH)
				|| date1.get(Calendar.DAY_OF_MONTH) != date2.get(Calendar.DAY_OF_MONTH);
	}

	public static boolean isDifferentDay(long firstDateMs, GregorianCalendar secondDate) {
		GregorianCalendar firstDate = getDeviceCalendar(firstDateMs);
		return isDifferentDay(firstDate, secondDate);		
	}

	public static boolean isDifferentDay(long firstDatems, long secondDatems, long timeZoneOffset) {
		long firstDateDaysFromEpoch = getDaysFromEpoch(firstDatems, timeZoneOffset);
		long secondDateDaysFromEpoch = getDaysFromEpoch(secondDatems, timeZoneOffset);
		return secondDateDaysFromEpoch != firstDateDaysFromEpoch;		
	}

	public static boolean isConsecutiveDay(long firstDatems, long secondDatems, long timeZoneOffset) {
		long firstDateDaysFromEpoch = getDaysFromEpoch(firstDatems, timeZoneOffset);
		long secondDateDaysFromEpoch = getDaysFromEpoch(secondDatems, timeZoneOffset);
		long dayDifference = secondDateDaysFromEpoch - firstDateDaysFromEpoch;
		return dayDifference == 1;		
	}

	private static long getDaysFromEpoch(long datems, long timeZoneOffset) {
		return (datems + timeZoneOffset)/ DateUtil.MILLISECONDS_IN_DAY;
	}


	public static String getFormattedTimeAndDateString(long returnLong, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return getFormattedTimeAndDateString(returnLong, sdf);
	}

	public static String getFormattedTimeAndDateString(long returnLong, DateFormat sdf) {
		Date d = new Date(returnLong);
		return sdf.format(d);
	}

	public static boolean isCurrentMonth(long date) {
		GregorianCalendar gregorianCalendar = DateUtil.getCalendar(date);
		return isCurrentMonth(gregorianCalendar.get(Calendar.YEAR), gregorianCalendar.get(Calendar.MONTH));
	}

	public static boolean isCurrentMonth(int year, int month) {
		GregorianCalendar currentCalendar = DateUtil.getCalendar();
		return currentCalendar.get(Calendar.MONTH) == month && currentCalendar.get(Calendar.YEAR) == year;
	}

	public static String getMonthName(int month) {
		return new DateFormatSymbols().getMonths()[month];
	}

	public static long parseJsonDateString(String jsonDateString) {
		String trimmedString = jsonDateString.substring(6, jsonDateString.length() - 2); // "/Date(" doesn't count, and neither does ")/"

		long timezoneOffset = 0;
		long offsetMultiplier = 1;
		int timeZoneIndex = trimmedString.indexOf('+');
		if (-1 == timeZoneIndex) {
			timeZoneIndex = trimmedString.indexOf('-');
			offsetMultiplier = -1;
		}

		String finalPart = trimmedString;

		if (-1 != timeZoneIndex) {
			finalPart = finalPart.substring(0, timeZoneIndex);

			String hourOffset = trimmedString.substring(timeZoneIndex + 1, timeZoneIndex + 3);
			String minuteOffset = trimmedString.substring(timeZoneIndex + 3, timeZoneIndex + 5);

			timezoneOffset += Long.parseLong(hourOffset) * MILLISECONDS_IN_HOUR;
			timezoneOffset += Long.parseLong(minuteOffset) * MILLISECONDS_IN_MINUTE;
		}

		return Long.parseLong(finalPart) + offsetMultiplier * timezoneOffset;
	}

	/**
	 * Given a timestamp (a long that represents a date and time),
	 * return a timestamp that represents the timestamp for the beginning of the week,
	 * I.e., primarily Sunday (manually set, not dependent on locale), 00:00
	 * @param timestamp
	 * @return the timestamp of the beginning of the week, in GMT
	 */
	public static long getWeekBeginning(long timestamp) {
		GregorianCalendar date = getCalendar(timestamp);
		// DAY_OF_WEEK is 1 for Sunday
		long beginningOfWeek = DateUtil.MILLISECONDS_IN_DAY * (date.get(Calendar.DAY_OF_WEEK) - 1) + DateUtil.MILLISECONDS_IN_HOUR * date.get(Calendar.HOUR_OF_DAY) + DateUtil.MILLISECONDS_IN_MINUTE * date.get(Calendar.MINUTE) + DateUtil.MILLISECONDS_IN_SECOND * date.get(Calendar.SECOND) + date.get(Calendar.MILLISECOND);
		return timestamp - beginningOfWeek;
	}
}
