/*
 * The salt appended to the device id before it is hashed into the id the store sees, so the raw
 * serial number never leaves the device.
 */
package com.garridex;

public class Salt {

    private static final String SALT = "c24c054cd34ed8b623d7b72e5eb9eab9";

    private Salt() {
    }

    public static String getSalt() {
        return SALT;
    }
}
