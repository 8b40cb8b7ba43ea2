/*
 * Routes privacy SDK events to a single host-supplied Logger. Callers start with with(), which
 * returns a fresh Helper. Its chained setters fill a parameter map, and logEvent or logTelemetry
 * hands that map to the logger installed by initLogger. Until a logger is installed both calls do
 * nothing, so events raised earlier are dropped rather than queued. Event names are string
 * constants built from a shared prefix.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to log all relevant events in the Privacy SDK.
 */

public class PrivacyLog {
    private static final String PREFIX = "privacy_";

    @VisibleForTesting
    PrivacyLog() {
        // Instantiation always fails; the class is used only through its static members and
        // Helper.
        throw new UnsupportedOperationException();
    }

    /**
     * Host-implemented sink: logEvent receives events with debug identifiers and locale added,
     * while logTelemetry receives only the parameters the caller set.
     */
    public interface Logger {
        void logEvent(String tag, Map<String, String> params);

        void logTelemetry(String name, Map<String, String> values);
    }

    /**
     * Holds the first non-null logger passed to initLogger; nothing in this class replaces it
     * afterwards.
     */
    private static Logger sInstance;

    /**
     * Methods for initializing the logging from a privacy client.
     *  @param logger The logger object used to push custom events and telemetry values.
     *               Ignored if there is already a valid static reference to an {@link Logger} object.
     */
    public static synchronized void initLogger(final Logger logger) {
        // Once a logger is set, a second call does nothing. Passing null while none is set leaves
        // logging disabled.
        if (!loggerExists()) {
            sInstance = logger;
        }
    }

    private static boolean loggerExists() {
        return sInstance != null;
    }

    // Event Types
    static final String NETWORK_FAILURE = PREFIX + "network_failure";
    /**
     * Each name is PREFIX plus a suffix, e.g. NETWORK_SUCCESS is "privacy_network_success";
     * NO_CACHED_TRAP's suffix is "cached_trap_not_exists", not its constant name.
     */
    static final String NETWORK_SUCCESS = PREFIX + "network_success";
    static final String PREPARE_DASHBOARD = PREFIX + "prepare_dashboard";
    static final String DASHBOARD_SUCCESS = PREFIX + "dashboard_success";
    static final String DASHBOARD_FAILURE = PREFIX + "dashboard_failure";
    static final String CACHED_TRAP_EXISTS = PREFIX + "cached_trap_exists";
    static final String NO_CACHED_TRAP = PREFIX + "cached_trap_not_exists";
    static final String CACHED_TRAP_EXPIRED = PREFIX + "cached_trap_expired";
    static final String FETCH_TRAPS_SUCCESS = PREFIX + "fetch_trap_success";
    static final String FETCH_TRAPS_FAILURE = PREFIX + "fetch_trap_failure";
    static final String CLEAR_CACHED_TRAPS = PREFIX + "clear_cached_trap";
    static final String FETCH_TRAP = PREFIX + "fetch_trap";
    static final String DISMISS_TRAP = PREFIX + "dismiss_trap";
    /**
     * Built from DISMISS_TRAP, giving "privacy_dismiss_trap_save_guc".
     */
    static final String DISMISS_TRAP_SAVE_GUC = DISMISS_TRAP + "_save_guc";
    static final String CACHED_CONSENT_RECORD_EXISTS = PREFIX + "cached_consent_record_exists";
    static final String CACHED_CONSENT_RECORD_NOT_EXISTS = PREFIX + "cached_consent_record_not_exists";
    static final String CACHED_CONSENT_RECORD_ERROR = PREFIX + "cached_consent_record_error";
    static final String CACHED_CONSENT_RECORD_EXPIRED = PREFIX + "cached_consent_record_expired";
    static final String FETCH_CONSENT_RECORD_SUCCESS = PREFIX + "fetch_consent_record_success";
    static final String FETCH_CONSENT_RECORD_FAILURE = PREFIX + "fetch_consent_record_failure";


    /**
     * Getters for all expected logs and its attributes for structured use.
     */
    static Helper with() {
        // A new Helper per call keeps parameters from one event out of the next.
        return new Helper();
    }

    static class Helper {
        private static final String URI = "uri";
        private static final String DASHBOARD_URI = "dashboard_uri";
        private static final String RESPONSE_CODE = "response_code";
        private static final String ERROR_MESSAGE = "error_message";
        private static final String DURATION = "duration";
        private static final String RESPONSE = "response";
        private static final String GUID = "guid";
        private static final String TRAP_URI = "trap_uri";
        private static final String GUC_COOKIE = "guc_cookie";

        /**
         * Filled by the setters below, and a repeated setter overwrites its earlier value. This
         * map itself is what the logger receives.
         */
        final Map<String, String> eventParams = new HashMap<>();

        Helper uri(String uri) {
            eventParams.put(URI, uri);
            return this;
        }

        Helper dashboardUri(Uri uri) {
            // String.valueOf turns a null Uri into the text "null" instead of failing.
            eventParams.put(DASHBOARD_URI, String.valueOf(uri));
            return this;
        }

        Helper errorMessage(String message) {
            eventParams.put(ERROR_MESSAGE, message);
            return this;
        }

        Helper duration(long duration) {
            eventParams.put(DURATION, String.valueOf(duration));
            return this;
        }

        Helper responseCode(int responseCode) {
            eventParams.put(RESPONSE_CODE, String.valueOf(responseCode));
            return this;
        }

        Helper response(String response) {
            eventParams.put(RESPONSE, response);
            return this;
        }

        Helper guid(String guid) {
            // Only the device placeholder is logged as given; any other value, including null,
            // becomes "user". For example guid("abc123") stores "user", while guid("DEVICE")
            // stores "DEVICE".
            eventParams.put(GUID, PrivacyCache.DEVICE.equalsIgnoreCase(guid) ? guid : "user");
            return this;
        }

        Helper trapUri(Uri trapUri) {
            eventParams.put(TRAP_URI, String.valueOf(trapUri));
            return this;
        }

        Helper gucCookie(String gucCookie) {
            eventParams.put(GUC_COOKIE, gucCookie);
            return this;
        }

        void logEvent(final Context context, String eventName) {
            // Without a logger the parameters are neither enriched nor sent.
            if (loggerExists()) {
                // Added after the caller's parameters, so debug identifiers and deviceLocale
                // overwrite any same-named entries set earlier.
                eventParams.putAll(Identifiers.getDebugIdentifiers(context));
                eventParams.put("deviceLocale", Identifiers.getLocale());
                sInstance.logEvent(eventName, eventParams);
            }
        }

        void logTelemetry(String eventName) {
            if (loggerExists()) {
                // Unlike logEvent, no debug identifiers or locale are added.
                sInstance.logTelemetry(eventName, eventParams);
            }
        }
    }
}
