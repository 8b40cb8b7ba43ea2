package com.flurry.android.impl.core.log;

import android.util.Log;

/**
 * Stand-in for the Flurry SDK's internal logger (the Flurry SDK is not served by a registry):
 * writes to android.util.Log.
 */
public final class Flog {
    private Flog() {
    }

    public static void p(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
