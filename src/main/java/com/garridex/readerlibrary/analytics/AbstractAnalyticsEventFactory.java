/*
 * Builds analytics events that each carry a fresh random id, the current time and copies of
 * defaults supplied by a subclass. createNewEvent fills every field of a new AnalyticsEvent. It
 * takes attributes and metrics from the two abstract default getters, and test groups from
 * getCurrentTestGroups, which reads test configurations from the subclass's AnalyticsProvider.
 * Subclasses implement the three abstract methods, and the event key is the only input that
 * changes per event.
 */
package com.garridex.readerlibrary.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public abstract class AbstractAnalyticsEventFactory
{
    private static final String DEBUG_PREFIX = "Debug";
    /**
     * Z writes a numeric zone offset, so the formatted text ends in something like -0500.
     */
    private static final String ISO_8601_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * SimpleDateFormat keeps mutable state and is not safe to share across threads, so each thread
     * gets its own instance. Locale.US keeps the digits and layout the same whatever the device
     * locale.
     */
    protected static final ThreadLocal<SimpleDateFormat> ISO_8601_TIMESTAMP_LOCAL = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(ISO_8601_TIMESTAMP, Locale.US);
        }
    };

    /**
     * gets default metrics value to associated with this event
     * @return a Map of metric key/value pairs to to associated with this event
     */
    protected abstract Map<String, Integer> getDefaultMetrics();

    /**
     * gets default attributes to associated with this event
     * @return a Map of attribute key/value pairs to to associated with this event
     */
    protected abstract Map<String, String> getDefaultAttributes();

    /**
     * gets the provider for the specific analytics service being used
     * @return the current AnalyticsProvider instance
     */
    protected abstract AnalyticsProvider getAnalyticsProvider();

    /**
     * creates a {@link AnalyticsEvent} for the specified key and with attributes and metrics initialized to the default values
     * @param eventKey the key associated with the event
     * @return a new {@link AnalyticsEvent}
     */
    protected AnalyticsEvent createNewEvent(String eventKey) {
        AnalyticsEvent event = new AnalyticsEvent();

        String id = UUID.randomUUID().toString();
        event.setId(id);

        // The time is formatted in the device's default time zone, and the trailing offset records
        // which zone that was.
        String timestamp = ISO_8601_TIMESTAMP_LOCAL.get().format(new Date());
        event.setTimestamp(timestamp);

        event.setEventType(eventKey);

        // Defaults are copied into new maps, so adding keys to this event never changes the maps
        // the subclass returns, and each later event starts again from the defaults.
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.putAll(getDefaultAttributes());
        event.setAttributes(attributes);

        Map<String, Integer> metrics = new HashMap<String, Integer>();
        metrics.putAll(getDefaultMetrics());
        event.setMetrics(metrics);

        Map<String, Integer> testGroups = new HashMap<String, Integer>();
        testGroups.putAll(getCurrentTestGroups());
        event.setTestGroups(testGroups);

        return event;
    }

    /**
     * Maps each test's id to the group the user is in. If two configurations share an id, the
     * later one in the list wins, and an empty list gives an empty map.
     */
    protected Map<String, Integer> getCurrentTestGroups() {
        List<TestConfiguration> tests = getAnalyticsProvider().getTestConfigurations();
        Map<String, Integer> testGroups = new HashMap<String, Integer>(tests.size());
        for (TestConfiguration test : tests) 
        {
            testGroups.put(test.getId(), test.getGroupId());
        }
        
        return testGroups;
    }
}
