/*
 * Writes Snoopy's messages at info level through the shared Log, all under one fixed tag.
 */
package com.yahoo.mobile.client.android.snoopy.logger;

import com.yahoo.mobile.client.share.logging.Log;

/**
 * Snoopy's log lines.
 */
public final class YSNLogger {
    private static final String TAG = "$NPY";

    private YSNLogger() {
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }
}
