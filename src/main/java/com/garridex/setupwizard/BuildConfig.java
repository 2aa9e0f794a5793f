package com.garridex.setupwizard;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
