/*
 * Static helpers for the privacy package; the constructor throws, so only the static methods are
 * used.
 */
package com.quatador.mobile.privacy;

/**
 * Utilities for Privacy SDK
 */
/* package */ class PrivacyUtils {
    private static final String TAG = "PrivacyUtils";

    PrivacyUtils () {
        throw new UnsupportedOperationException("Cannot instantiate");
    }

    /**
     * Logs with this class's tag.
     */
    public static void logExceptionInDebug(Exception e) {
        logExceptionInDebug(TAG, e);
    }

    public static void logExceptionInDebug(String tag, Exception e) {
     }
}
