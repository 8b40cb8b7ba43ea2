package com.yahoo.data.bcookieprovider.impl;

/**
 * Wrappers around android.util.Log. The messages hold cookie values and ad ids, so they are
 * written only when the tag is loggable at DEBUG (setprop log.tag.BCookieProvider DEBUG).
 */
public class Logger {

    public static void d(String TAG, String msg) {
        if (android.util.Log.isLoggable(TAG, android.util.Log.DEBUG))
            android.util.Log.d(TAG, msg);
    }

    public static void e(String TAG, String msg) {
        if (android.util.Log.isLoggable(TAG, android.util.Log.DEBUG))
            android.util.Log.e(TAG, msg);
    }
}
