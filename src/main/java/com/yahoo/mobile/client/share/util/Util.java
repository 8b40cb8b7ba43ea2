package com.yahoo.mobile.client.share.util;

import android.content.Context;

import java.util.Map;

/**
 * Small helpers of the share libraries.
 */
public class Util {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** The app's default shared preferences file, which holds the debug-logs preference. */
    public static String getSharedPrefsId(Context context) {
        return context.getPackageName() + "_preferences";
    }
}
