/*
 * Static argument helpers for the package. isNotEmpty reports a bad string through
 * printStacktraceInDebug and returns false instead of throwing, while Preconditions offers
 * throwing, logging and defaulting null checks.
 */
package com.quatador.mobile.analytics;

import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.Map;

final class Util {

    private Util() {
        throw new UnsupportedOperationException();
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    static boolean isNotEmpty(String param) {
        // TextUtils.isEmpty treats null and "" as empty but not " ", so whitespace-only names
        // pass.
        if (TextUtils.isEmpty(param)) {
            printStacktraceInDebug(new IllegalArgumentException("The given value cannot be null or empty"));
            return false;
        }
        return true;
    }

    // Intentionally does nothing.
    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    static void printStacktraceInDebug(RuntimeException exception) {
    }

    static class Preconditions {
        private final static String TAG = "Util$Preconditions";

        private Preconditions() {
            throw new UnsupportedOperationException();
        }

        @RestrictTo(RestrictTo.Scope.GROUP_ID)
        static <T> T checkNotNull(final T object, @Nullable final Object message) {
            if (object == null) {
                // String.valueOf turns a null message into the text "null" rather than failing.
                throw new NullPointerException(String.valueOf(message));
            }
            return object;
        }

        @RestrictTo(RestrictTo.Scope.GROUP_ID)
        static <T> T logIfNull(final T object, @Nullable final Object message) {
            if (object == null) {
                // Logs but still returns the null, so the caller must handle it.
                Log.e(TAG, String.valueOf(message));
            }
            return object;
        }

        @RestrictTo(RestrictTo.Scope.GROUP_ID)
        static <T extends Map> T defaultIfNullOrEmpty(final T mapValue, final T defaultValue) {
            // An empty map is replaced too, so an empty params map yields defaultValue.
            return mapValue == null || mapValue.isEmpty() ? defaultValue : mapValue;
        }

        @RestrictTo(RestrictTo.Scope.GROUP_ID)
        static <T> T defaultIfNull(final T object, final T defaultValue) {
            // Only null is replaced; unlike defaultIfNullOrEmpty, an empty map is kept.
            return object == null ? defaultValue : object;
        }
    }

}
