package com.flurry.android.impl.core.util;

import android.os.Build;

import java.io.Closeable;

/**
 * Stand-in for the Flurry SDK's internal GeneralUtil (the Flurry SDK is not served by a registry):
 * the three helpers the code calls.
 */
public final class GeneralUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private GeneralUtil() {
    }

    public static String hexEncode(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            out.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return out.toString();
    }

    public static boolean hasApiLevel(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
            // closing is best effort
        }
    }
}
