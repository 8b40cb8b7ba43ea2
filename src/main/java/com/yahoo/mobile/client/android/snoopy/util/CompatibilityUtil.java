/*
 * Reports whether the device runs API level 11 (Honeycomb) or newer by comparing
 * Build.VERSION.SDK_INT.
 */
package com.yahoo.mobile.client.android.snoopy.util;

import android.os.Build;

public final class CompatibilityUtil {

    private CompatibilityUtil() {
    }

    public static boolean isVersionGreaterThanOrEqualTo11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
