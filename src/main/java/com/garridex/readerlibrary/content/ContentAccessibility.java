/*
 * Lists content access levels. safeValueOf returns NONE for null, unknown or wrongly cased names
 * such as "full", where Enum.valueOf would throw.
 */
package com.garridex.readerlibrary.content;

public enum ContentAccessibility {
    FULL,
    PREVIEW,
    BORROWED,
    SIDELOADED,
    NONE;

    public static ContentAccessibility safeValueOf(String in) {
        for(ContentAccessibility status : values()) {
            if (status.name().equals(in)) {
                return status;
            }
        }
        return NONE;
    }
}
