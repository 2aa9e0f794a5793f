/*
 * Provides the locales the setup wizard offers, builds their capitalised display labels, and
 * applies a chosen locale and its matching time zone to the device. One static map from locale to
 * time zone ID is the single source: its keys are the offered locales, and a second static map,
 * derived from it once at class load, records which language codes appear under more than one
 * country. getCurrentLocale and constructOptAdapter both label a locale from these two maps in the
 * same way. updateLocale pushes a locale into the system configuration, and setDefaultTimeZone
 * later reads whatever Locale.getDefault() returns to pick the zone and persist it.
 */
package com.garridex.setupwizard.utils.locale;

import android.app.ActivityManagerNative;
import android.app.AlarmManager;
import android.app.IActivityManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garridex.setupwizard.R;
import com.garridex.setupwizard.utils.data.Persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class LocaleUtils
{
    /**
     * Pairs a display label with its locale; toString returns the label, so any default
     * ArrayAdapter rendering shows the label rather than the locale code.
     */
    public static class LocaleInfo implements Comparable<LocaleInfo>
    {

        public String label;
        public Locale locale;

        public LocaleInfo(String label, Locale locale)
        {
            this.label = label;
            this.locale = locale;
        }

        public String getLabel()
        {
            return label;
        }

        public Locale getLocale()
        {
            return locale;
        }

        public String toString()
        {
            return label;
        }

        /**
         * Japan always sorts first, and everything else is ordered by String.compareTo on the
         * labels, which compares UTF-16 code units and is case-sensitive; for example, any locale
         * compared with Locale.JAPAN gives 1, and two Japan entries give 0.
         */
        @Override
        public int compareTo (LocaleInfo another)
        {
            // Move Japan to the top of the list.
            if (Locale.JAPAN.equals(this.locale) && Locale.JAPAN.equals(another.locale))
            {
                return 0;
            }
            if (Locale.JAPAN.equals(this.locale))
            {
                return -1;
            }
            if (Locale.JAPAN.equals(another.locale))
            {
                return 1;
            }

            String compareLabel = label;
            String anotherLabel = another.getLabel();

            return compareLabel.compareTo(anotherLabel);
        }
    }

    /**
     * Its 20 keys are the only locales offered in the picker, and setDefaultTimeZone can set a
     * zone only for a default locale found here; a locale such as fr_BE gets no entry and no time
     * zone change.
     */
    private static final HashMap<Locale, String> sLocaleTimeZoneIdMap = new HashMap<Locale, String>();
    /**
     * Maps a language code to true when more than one key of sLocaleTimeZoneIdMap uses it: "en"
     * (US, UK, AU, NZ, CA, IN, ZA) and "de" (DE, AT) become true, while "ja" and "ru" stay false.
     */
    private static final HashMap<String, Boolean> LANGUAGES = new HashMap<String, Boolean>();

    static
    {
        sLocaleTimeZoneIdMap.put(Locale.US, "America/New_York");
        sLocaleTimeZoneIdMap.put(Locale.UK, "Europe/London");
        sLocaleTimeZoneIdMap.put(new Locale("en", "AU"), "Australia/Sydney");
        sLocaleTimeZoneIdMap.put(new Locale("en", "NZ"), "Pacific/Auckland");
        sLocaleTimeZoneIdMap.put(Locale.CANADA, "America/Toronto");
        sLocaleTimeZoneIdMap.put(new Locale("pt", "PT"), "Europe/Lisbon");
        sLocaleTimeZoneIdMap.put(new Locale("es", "ES"), "Europe/Madrid");
        sLocaleTimeZoneIdMap.put(new Locale("es", "US"), "America/New_York");
        sLocaleTimeZoneIdMap.put(new Locale("nl", "NL"), "Europe/Amsterdam");
        sLocaleTimeZoneIdMap.put(Locale.FRANCE, "Europe/Paris");
        sLocaleTimeZoneIdMap.put(Locale.CANADA_FRENCH, "America/Toronto");
        sLocaleTimeZoneIdMap.put(Locale.GERMANY, "Europe/Berlin");
        sLocaleTimeZoneIdMap.put(Locale.ITALY, "Europe/Rome");
        sLocaleTimeZoneIdMap.put(Locale.JAPAN, "Asia/Tokyo");
        sLocaleTimeZoneIdMap.put(new Locale("pt", "BR"), "America/Sao_Paulo");
        sLocaleTimeZoneIdMap.put(new Locale("de", "AT"), "Europe/Vienna");
        sLocaleTimeZoneIdMap.put(new Locale("en", "IN"), "Asia/Kolkata");
        sLocaleTimeZoneIdMap.put(new Locale("nl", "BE"), "Europe/Brussels");
        sLocaleTimeZoneIdMap.put(new Locale("en", "ZA"), "Africa/Johannesburg");
        sLocaleTimeZoneIdMap.put(new Locale("ru", "RU"), "Europe/Moscow");

        // Mark languages offered in more than one country, so their country is shown too
        for(Locale lc : sLocaleTimeZoneIdMap.keySet())
        {
            String language = lc.getLanguage();
            // The first sighting of a language stores false and any later sighting overwrites it
            // with true, so the flag only means "seen at least twice".
            if (LANGUAGES.containsKey(language))
                LANGUAGES.put(language, true);
            else
            	LANGUAGES.put(language, false);
        }
    }

    /**
     * Labels the process default locale the same way constructOptAdapter labels its options:
     * languages flagged in LANGUAGES get the language plus country, named in that locale itself,
     * and the others get the language name alone, before the first character is upper-cased.
     */
    public static String getCurrentLocale()
    {
        String displayName;
    	Locale lc = Locale.getDefault();
        if (Boolean.TRUE.equals(LANGUAGES.get(lc.getLanguage())))
            displayName = lc.getDisplayName(lc);
        else
            displayName = lc.getDisplayLanguage(lc);

        return Character.toUpperCase(displayName.charAt(0)) + displayName.substring(1);
    }

    /**
     * Uses the wizard's default picker row layout and its locale text field.
     */
    public static ArrayAdapter<LocaleInfo> constructOptAdapter(Context context)
    {
    	return constructOptAdapter(context, R.layout.simple_picker_item, R.id.locale);
    }

    @SuppressWarnings("unchecked")
	public static ArrayAdapter<LocaleInfo> constructOptAdapter(Context context, int layoutId, int fieldId)
    {
        ArrayList<LocaleInfo> localeInfos = new ArrayList<LocaleInfo>();
        Locale currentLocale = Locale.getDefault();

        // HashMap iteration order is unspecified, so the list order only becomes stable after the
        // sort below.
        for(Locale lc : sLocaleTimeZoneIdMap.keySet())
        {
        		String displayName;
        		if (LANGUAGES.get(lc.getLanguage()))
        			displayName = lc.getDisplayName(lc);
        		else
        			displayName = lc.getDisplayLanguage(lc);

        		String localeDisplayName = Character.toUpperCase(displayName.charAt(0)) + displayName.substring(1);
            LocaleInfo lci = new LocaleInfo(localeDisplayName, lc);

            // Don't offer the current one
            if (!currentLocale.equals(lc))
            {
            	localeInfos.add(lci);
            }
        }

        Collections.sort(localeInfos);

        // The same localeInfos list is handed to the adapter and read back in getView, so both see
        // the sorted, filtered order.
        return new ArrayAdapter<LocaleInfo>(context, layoutId, fieldId, localeInfos)
        {
            // Only the collapsed view is replaced: it inflates a fixed row layout rather than
            // layoutId and writes the label into its spinnerItem field, reusing convertView when
            // one is given.
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = convertView;
                if (v == null)
                {
                	LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.language_chooser_text_for_row, null);
                }

                TextView tv = (TextView) v.findViewById(R.id.spinnerItem);
                tv.setText(localeInfos.get(position).getLabel());

                return v;
            }
        };
    }

    /**
     * Reads the full current global configuration first so that only the locale changes, and marks
     * it as user-set; if the activity manager call fails with RemoteException, nothing is applied
     * and the caller is not told.
     */
    public static void updateLocale(Locale locale)
    {
        try
        {
            IActivityManager am = ActivityManagerNative.getDefault();
            Configuration config = am.getConfiguration();
            // Will set userSetLocale to indicate this isn't some passing default - the user wants this remembered
            config.locale = locale;
            config.userSetLocale = true;
            am.updateConfiguration(config);
            // Trigger the dirty bit for the Settings Provider.
            BackupManager.dataChanged("com.android.providers.settings");
        }
        catch (RemoteException e)
        {
            // Intentionally left blank
        }
    }

    /**
     * Uses whatever Locale.getDefault() returns at the time of the call, so the zone follows the
     * process default rather than a locale passed in; when that locale has no entry, neither the
     * system zone nor the stored value changes.
     */
    public static void setDefaultTimeZone(Context context)
    {
        String timezoneId = sLocaleTimeZoneIdMap.get(Locale.getDefault());

        if (timezoneId != null)
        {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Sets the system time zone, and the ID is then stored through Persistence.
            alarm.setTimeZone(timezoneId);

            //Persist the timezone.
            Persistence.getInstance().setTimeZoneId(timezoneId);
        }
    }
}
