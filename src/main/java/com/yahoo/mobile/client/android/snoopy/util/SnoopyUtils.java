package com.yahoo.mobile.client.android.snoopy.util;

import android.app.Application;
import android.os.Build;

import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class SnoopyUtils {
    private static final String TAG = "SnoopyUtils";

    private SnoopyUtils() {
    }

    /**
     * The name of this process, or null when it cannot be read.
     */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Older releases: the process name is the first NUL-terminated string of its cmdline.
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = 0;
            int read;
            while (length < buffer.length && (read = in.read()) > 0) {
                buffer[length++] = (byte) read;
            }
            return length > 0 ? new String(buffer, 0, length, "UTF-8") : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reports an exception in the log; the caller decides whether to throw.
     */
    public static void logException(Exception exception, YSNSnoopy.YSNEnvironment environment) {
        Log.e(TAG, "[" + environment + "] " + exception.getMessage(), exception);
    }

    /**
     * Each value as its String.valueOf; null in gives null out.
     */
    public static Map<String, String> getStringMapFromObjectMap(Map<String, Object> params) {
        if (params == null) {
            return null;
        }
        Map<String, String> stringParams = new HashMap<String, String>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            stringParams.put(param.getKey(), String.valueOf(param.getValue()));
        }
        return stringParams;
    }
}
