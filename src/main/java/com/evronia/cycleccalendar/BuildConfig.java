package com.evronia.cycleccalendar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
