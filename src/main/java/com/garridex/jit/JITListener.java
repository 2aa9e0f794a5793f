/*
 * Declares one callback, onJITReset, with no arguments and no result.
 */
package com.garridex.jit;

public interface JITListener {
    public void onJITReset();
}
