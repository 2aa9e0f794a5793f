/*
 * Holds one analytics event as the JSON body Gson reads and writes, with the SerializedName values
 * giving the key names. The id, type and timestamp are plain strings set by the caller. The three
 * maps are created lazily on first read, so callers can add entries without checking for null.
 * Setters store the map object they are given, so later edits through either reference show up in
 * the event.
 */
package com.garridex.readerlibrary.analytics;

import com.google.gson.annotations.SerializedName;
import com.garridex.readerlibrary.api.IJSonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * class containing attributes and metrics of an individual analytics event
 */
public class AnalyticsEvent implements IJSonObject
{
    /**
     * The type of event being recorded.
     */
    @SerializedName("EventType")
    private String mEventType;

    /**
     * The unique identifier for an event, provided by the client.
     */
    @SerializedName("Id")
    private String mId;

    /**
     * The timestamp of the event in ISO8601 format.
     */
    @SerializedName("Timestamp")
    private String mTimestamp;

    /*
     * Set of key/values attached to the event, should be relatively static,
     * useful for grouping events. A map of key/value strings.
     */
    @SerializedName("Attributes")
    private Map<String, String> mAttributes;

    /*
     * A map of key/values integers that can be incremented, set, summed over a grouping of events.
     */
    @SerializedName("Metrics")
    private Map<String, Integer> mMetrics;

    /**
     * The A/B group the customer is in for the test. Users are put into a test group for the lifetime of the test.
     */
    @SerializedName("TestGroups")
    private Map<String, Integer> mTestGroups;

    /**
     * Gets the event type key
     *
     * @return the event type key
     */
    public String getEventType() {
        return mEventType;
    }

    /**
     * Sets the event type key
     *
     * @param eventKey the event type key to set
     */
    public void setEventType(String eventKey) {
        this.mEventType = eventKey;
    }

    /**
     * Gets the event identifier
     *
     * @return the event identifier
     */
    public String getId() {
        return mId;
    }

    /**
     * Sets the event identifier
     *
     * @param id the event identifier to set
     */
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Gets the event timestamp (in ISO 8601 format)
     *
     * @return the event timestamp
     */
    public String getTimestamp() {
        return mTimestamp;
    }

    /**
     * Sets the event timestamp (in ISO8601 format)
     *
     * @param timestamp the string representing the timestamp to set
     */
    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    /**
     * Gets a mapping of attribute keys to attribute values associated with this event
     *
     * @return a mapping of attribute keys to attribute values associated with this event
     */
    public Map<String, String> getAttributes() {
        // Lazy creation covers events built without setAttributes, and events read from JSON that
        // has no Attributes key, where Gson leaves the field null. The created map is kept, so
        // entries put into the returned map stay with the event.
        if (mAttributes == null) {
            mAttributes = new HashMap<String, String>();
        }

        return mAttributes;
    }

    /**
     * Sets the mapping of attribute keys to attribute values associated with this event
     *
     * @param attributes the map represents the mapping of attribute keys to attribute values for this event
     */
    public void setAttributes(Map<String, String> attributes) {
        // Stores the reference as given, without copying it. Passing null is allowed, and the next
        // getAttributes call then replaces it with an empty map.
        this.mAttributes = attributes;
    }

    /**
     * Gets a mapping of metric keys to metric values associated with this event
     *
     * @return a mapping of metric keys to metric values associated with this event
     */
    public Map<String, Integer> getMetrics() {
        // Same lazy rule as getAttributes: the map is created once and returned live, so a metric
        // can be put or updated in place through the returned map.
        if (mMetrics == null) {
            mMetrics = new HashMap<String, Integer>();
        }

        return mMetrics;
    }

    /**
     * Sets the mapping of metric keys to metric values associated with this event
     *
     * @param metrics the map representing the mapping of metric keys to metric values for this event
     */
    public void setMetrics(Map<String, Integer> metrics) {
        // No copy is made, so the caller keeps a live reference to the map it passes in.
        mMetrics = metrics;
    }

    /**
     * Gets the tests and test groups associated with this event
     *
     * @return a mapping of test identifiers to group identifiers for the tests / test groups this particular event is associated with
     */
    public Map<String, Integer> getTestGroups() {
        // Keys are test identifiers and values are group identifiers. An empty map means the event
        // belongs to no test group.
        if (mTestGroups == null) {
            mTestGroups = new HashMap<String, Integer>();
        }

        return mTestGroups;
    }

    /**
     * Sets a mapping of tests and test groups associated with this particular event
     *
     * @param testGroups the map representing the mapping of test identifiers to group identifiers for the tests / test groups this particular event is associated with
     */
    public void setTestGroups(Map<String, Integer> testGroups) {
        // Like the other setters, this keeps the given reference, and null falls back to an empty
        // map on the next read.
        mTestGroups = testGroups;
    }
}
