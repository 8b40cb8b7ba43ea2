package com.yahoo.mobile.client.share.telemetry;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.SystemClock;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TelemetryLog helps with Unifying Performance and Network Monitoring.
 *
 * Builds telemetry events as JSON and logs them to Snoopy. <br>
 */
public class TelemetryLog {
    public static final String LOG_TAG = "Telemetry";

    /**
     * Prepended to every caller-supplied key and to the ignore-sampling flag.
     */
    public static final String PROPERTY_PREFIX = "c-";
    /**
     * Sent as "ver" in every event.
     */
    public static final String VERSION = "4.0.1";
    public static final String UNKNOWN = "unknown";
    public static final String FOREGROUND = "foreground";
    public static final String BACKGROUND = "background";
    public static final String WIFI = "wifi";
    public static final String WWAN = "wwan";
    public static final String BLUETOOTH = "bluetooth";
    public static final String ETHERNET = "ethernet";
    public static final String ERROR = "Error encoding Telemetry";

    // JSON keys
    public static final String KEY_VERSION = "ver";
    public static final String KEY_NAME = "name";
    public static final String KEY_SESSION_ID = "sid";
    public static final String KEY_REQUEST_ID = "rid";
    public static final String KEY_START_TIME_MS = "stms";
    public static final String KEY_DURATION = "dur";
    public static final String KEY_NETWORK = "nwt";
    public static final String KEY_URL = "url";
    public static final String KEY_BYTES_RECEIVED = "bytes_recv";
    public static final String KEY_BYTES_SENT = "bytes_sent";
    public static final String KEY_SSL_TIME_MS = "ssl";
    public static final String KEY_HTTP_STATUS = "httpstatus";
    public static final String KEY_RETRIES = "retries";
    public static final String KEY_SERVER_IP = "sip";
    public static final String KEY_DNS = "dns";
    public static final String KEY_CON = "con";
    public static final String KEY_FB = "fb";
    public static final String KEY_UP = "up";
    public static final String KEY_APP_STATE = "app_state";
    public static final String IGNORE_SAMPLING = "ignore_sampling";

    // Special event keys
    public static final String COLD_START_EVENT_NAME = "cold_start";
    public static final String COLD_START_FRESH_CONTENT_EVENT_NAME = "cold_start_fresh_content";
    public static final String COLD_START_STALE_CONTENT_EVENT_NAME = "cold_start_stale_content";
    public static final String COLD_START_NO_CONTENT_EVENT_NAME = "cold_start_no_content";
    public static final String KEY_MEMORY = "memory";

    private static final String EVENT_NAME_MISSING_MSG = "logDurationStop event name not found: ";
    private static final String NULL_CONTEXT_MSG =
            "Context is null - skipping memory logging";

    /**
     * Eagerly created singleton. All callers share its settings, sampling state and duration
     * table.
     */
    private static final TelemetryLog mInstance = new TelemetryLog();

    /**
     * Off by default, so nothing is logged until enableTracking turns it on.
     */
    private boolean mTrack = false;

    private String mNetworkType = UNKNOWN;

    /**
     * With a null table, every event uses the default percentage.
     */
    private Map<Object, Float> mSamplingTable = null;
    private boolean mSamplingUseRegEx = false;
    /**
     * The default of 1 keeps every event that no table entry matches.
     */
    private float mSampleAllRequests = 1f;
    private static final float MAX_PERCENTAGE = 1f;

    /**
     * This is a plain HashMap with no locking. Start, stop and cancel for these entries must not
     * run concurrently.
     */
    private Map<String, Long> mDurationTable = null;

    private boolean mSkipNetworkTracking = false;

    private Random mRandom = null;

    private Executor mExecutor = null;

    private YSNSnoopy mSnoopy;

    private TelemetryLog() {
        mExecutor = ThreadPoolExecutorSingleton.getInstance();
        // Seeded from the clock at creation, so draws differ between runs. A single Random is
        // shared across threads.
        mRandom = new Random(System.currentTimeMillis());
        mDurationTable = new HashMap<String, Long>();
        mSnoopy = YSNSnoopy.getInstance();
    }

    private boolean canLogTelemetry(boolean ignoreSampling, @NonNull String eventName) {
        // Tracking must be on in all cases. ignoreSampling bypasses only the sampling draw, not
        // the tracking switch.
        return isTracking() && (ignoreSampling || sample(eventName));
    }

    @NonNull
    public static TelemetryLog getInstance() {
        return mInstance;
    }

    /**
     * Set current network type name for logging network related snoopy logging <br>
     * 
     * @param networkType Usually one of: unknown, wifi, ethernet, 3g, 4g, etc. Null or empty is stored as unknown.
     */
    public void setNetworkType(@NonNull String networkType) {
        // An empty string falls back to unknown, the same as null.
        if (networkType == null || "".equalsIgnoreCase(networkType)) {
            mNetworkType = UNKNOWN;
        } else {
            mNetworkType = networkType;
        }
    }

    /**
     * Get current network type name for logging network related snoopy logging
     *
     * @return Network type name. Usually: "unknown", "wifi", "ethernet", etc.
     */
    @NonNull
    public String getNetworkType() {
        return mNetworkType;
    }

    /**
     * Optional sampling table that customers can set to sample telemetry events. The value is a
     * float from 0 to 1.0. Keys must be Patterns when RegEx sampling is enabled, otherwise Strings
     * that are matched as substrings of the event name.
     * 
     * @param table A map.
     */
    public void setSamplingTable(@Nullable Map<Object, Float> table) {
        mSamplingTable = table;
    }

    @Nullable
    public Map<Object, Float> getSamplingTable() {
        return mSamplingTable;
    }

    /**
     * Whether or not the keys to the sampling table, when it is not null, are regular expressions <br>
     * <br>
     * If using regular expressions, make sure all keys to the mSamplingTable map are mapped to a
     * java.util.regex.Pattern. If this parameter is set to false with a non-null sampling table,
     * you MUST guarantee that all keys in the sampling table are java.lang.String objects. In
     * either case, all Pattern or String objects should be thread safe since a shallow copy of the
     * sampling table is made at logging time.
     * 
     * @param useRegEx Default is false
     */
    public void useRegExSampling(boolean useRegEx) {
        this.mSamplingUseRegEx = useRegEx;
    }

    public boolean useRegExSampling() {
        return this.mSamplingUseRegEx;
    }

    /**
     * Set the percentage of requests that will be sampled when no sampling table entry matches. <br>
     * <br>
     * Note: If this is not set, the default sampling percentage is 100%, or 1.0.
     * 
     * @param percentage Float from 0.0 to 1.0
     */
    public void setDefaultSamplingPercentage(@FloatRange(from = 0.0, to = 1.0) float percentage) {
        // Values are clamped into [0, 1]. For example, 1.5 is stored as 1 and -0.2 as 0.
        if (percentage < 0) {
            this.mSampleAllRequests = 0f;
        } else if (percentage > MAX_PERCENTAGE) {
            this.mSampleAllRequests = MAX_PERCENTAGE;
        } else {
            this.mSampleAllRequests = percentage;
        }
    }

    public float getDefaultSamplingPercentage() {
        return this.mSampleAllRequests;
    }

    /**
     * Call once to enable or disable tracking <br>
     * <br>
     * Tracking is only enabled if the ENABLE_TELEMETRY boolean resource of the calling app is also set.
     * 
     * @param enable whether tracking should be enabled
     * @param context used to read the ENABLE_TELEMETRY resource
     */
    public void enableTracking(boolean enable, @NonNull Context context) {
        // A null context leaves the earlier tracking state unchanged.
        if (context == null) {
            // Without a context the resource flag can't be read
            return;
        }
        // The non-short-circuit & always reads the resource. Tracking ends up true only when both
        // the resource and enable are true. A call with enable=false always turns tracking off.
        this.mTrack = context.getResources().getBoolean(R.bool.ENABLE_TELEMETRY) & enable;
    }

    public boolean isTracking() {
        return this.mTrack;
    }

    /**
     * Set whether network tracking should be skipped <br>
     * <br>
     * A less-straightforward-that-you-think-it-should-be name for a setter that complements
     * {@link #skipNetworkTracking()}
     * 
     * @param skip If set, will no-op for network tracking.
     */
    public void skipNetworkTracking(boolean skip) {
        // This affects logNetworkTime and logNetworkTimeWithAppState only. The
        // logNetworkCommunicationTime overloads ignore it.
        this.mSkipNetworkTracking = skip;
    }

    public boolean skipNetworkTracking() {
        return this.mSkipNetworkTracking;
    }

    @Deprecated
    public void logNetworkTime(@NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType) {
        logNetworkTime(eventName, startTimeMs, duration, url, bytesReceived, httpStatus, retries, networkType, null);
    }

    /**
     * Log network speed <br>
     * <br>
     * This logs network speed of any HTTP requests that do not have a SSL handshake. It will be
     * deprecated
     * 
     * @param eventName the name of the class.method that called this
     * @param startTimeMs start time in ms
     * @param duration the duration the network request took
     * @param url
     * @param bytesReceived bytes downloaded. This number can be negative if the request fails
     * @param httpStatus
     * @param retries Number of tries
     * @param networkType Network the request happened on, ex: wifi, 3g, 4g,
     *            etc
     * @param contentMap A dictionary, which will be appended to JSON generated to be logged to
     *            snoopy
     */
    @Deprecated
    public void logNetworkTime(@NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType,
            @Nullable Map<String, String> contentMap) {
        logNetworkTime(null, null, eventName, startTimeMs, duration, url, bytesReceived, httpStatus, retries,
                networkType, contentMap);
    }

    @Deprecated
    public void logNetworkTime(@Nullable String sessionId, @Nullable String requestId,
            @NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType) {
        logNetworkTime(sessionId, requestId, eventName, startTimeMs, duration, url, bytesReceived, httpStatus, retries,
                networkType, null);
    }

    /**
     * This is the same as above call but lets you provide a sessionId and requestId
     *
     * @param sessionId
     * @param requestId
     */
    @Deprecated
    public void logNetworkTime(@Nullable String sessionId, @Nullable String requestId,
            @NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType,
            @Nullable Map<String, String> contentMap) {
        // The skip flag is checked only in the logNetworkTime entry points. Calling
        // logNetworkCommunicationTime directly logs even when skipping is on.
        if (skipNetworkTracking()) {
            return;
        }
        logNetworkCommunicationTime(sessionId, requestId, eventName, startTimeMs, duration, url, bytesReceived,
                httpStatus, retries, networkType, contentMap);
    }

    /**
     * Log network speed <br>
     * <br>
     * This logs network speed including info necessary to calculate the duration of SSL handshake
     * in the network request. It will be deprecated
     * 
     * @param eventName the name of the class.method that called this
     * @param startTimeMs start time in ms
     * @param duration the duration the network request took
     * @param url
     * @param bytesReceived bytes downloaded. This number can be negative if the request fails
     * @param sslHandshakeDuration how long the SSL handshake took
     * @param httpStatus
     * @param retries Number of tries
     * @param networkType Network the request happened on, ex: wifi, 3g, 4g, etc
     * @param dnameResolutionDuration
     * @param connectDuration
     * @param firstByteDuration
     * @param uploadDuration
     */
    @Deprecated
    public void logNetworkTime(@NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived,
            @IntRange(from = 0) long bytesSent,
            @IntRange(from = 0) long sslHandshakeDuration,
            @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType,
            @IntRange(from = 0) long dnameResolutionDuration,
            @IntRange(from = 0) long connectDuration,
            @IntRange(from = 0) long firstByteDuration,
            @IntRange(from = 0) long uploadDuration) {
        logNetworkTime(null, null, eventName, startTimeMs, duration, url, bytesReceived, bytesSent, sslHandshakeDuration,
                httpStatus, retries, networkType,
                dnameResolutionDuration, connectDuration, firstByteDuration, uploadDuration);
    }

    @Deprecated
    public void logNetworkTime(@Nullable String sessionId, @Nullable String requestId,
            @NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, @IntRange(from = 0) long bytesSent,
            @IntRange(from = 0) long sslHandshakeDuration, @Nullable String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType,
            @IntRange(from = 0) long dnameResolutionDuration,
            @IntRange(from = 0) long connectDuration,
            @IntRange(from = 0) long firstByteDuration,
            @IntRange(from = 0) long uploadDuration) {
        if (skipNetworkTracking()) {
            return;
        }
        logNetworkCommunicationTime(sessionId, requestId, eventName, startTimeMs, duration,
                url, bytesReceived, bytesSent, sslHandshakeDuration,
                httpStatus, retries, networkType, dnameResolutionDuration, connectDuration,
                firstByteDuration, uploadDuration);
    }

    /**
     * Decides whether a non-forced event is kept. Network events pass the url here instead of the
     * event name, so table keys are matched against urls for those events.
     */
    private boolean sample(@NonNull String eventName) {
        // An empty or null name is never kept, even at 100%. A caller can only get such an event
        // through by passing ignoreSampling.
        if (eventName == null || eventName.equals("")) {
            return false;
        }

        float samplePercentage = this.mSampleAllRequests;

        // If sampling table
        Map<Object, Float> samplingTableCopy;
        if (null != mSamplingTable) {
            // A map from Collections.synchronizedMap uses itself as its lock, so the copy is
            // consistent with writers that go through it. The loops below then iterate the copy
            // without holding the lock.
            synchronized (mSamplingTable) {
                samplingTableCopy = new HashMap<Object, Float>(mSamplingTable);
            }

            Set<Map.Entry<Object, Float>> keys;

            // Every key is cast to Pattern here, or to String in the other branch. A key of the
            // other type throws ClassCastException. A null value throws on unboxing when it is
            // assigned.
            if (mSamplingUseRegEx) {
                keys = samplingTableCopy.entrySet();
                // The first matching entry wins. HashMap order is not defined, so when several
                // keys match the same name, which percentage applies is arbitrary.
                for (Map.Entry<Object, Float> entry : keys) {
                    Pattern p = (Pattern) entry.getKey(); // RegEx
                    // matches() requires the whole name to match. For example, "net.*" matches
                    // "network" but "net" does not.
                    if (p.matcher(eventName).matches()) {
                        samplePercentage = entry.getValue();
                        break;
                    }
                }
            } else {
                keys = samplingTableCopy.entrySet();
                for (Map.Entry<Object, Float> entry : keys) {
                    String str = (String) entry.getKey(); // String
                    // This is a substring test, so an empty-string key matches every event name.
                    if (eventName.contains(str)) {
                        samplePercentage = entry.getValue();
                        break;
                    }
                }
            }

            // A percentage above 1 means the event is always reported
            if (samplePercentage > 1f) {
                return true;
            } else if (samplePercentage < 0f) {
                samplePercentage = 0f;
            }
        }

        // If Sample == 100%, report every event
        if (samplePercentage == 1f) {
            return true;
        } else {
            float chance = mRandom.nextFloat();
            if (chance > samplePercentage) {
                log("Skipping event - dice roll: " + chance, Log.DEBUG);
                log("Name: " + eventName, Log.DEBUG);
                return false;
            }
        }

        return true;
    }

    @Deprecated
    public void logMemoryPss(@NonNull final String eventName, @NonNull final Context context) {
        // The sampling and tracking check runs before the null-context check. A dropped event
        // returns silently even with a null context.
        if (!canLogTelemetry(false, eventName)) {
            return;
        }

        // Return if context is null
        if (context == null) {
            log(NULL_CONTEXT_MSG, Log.WARN);
            return;
        }


        final Context applicationContext = context.getApplicationContext();
        final ActivityManager activityManager =
                (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }

        // The lookup and memory query run off the caller's thread. Only the captured application
        // context and ActivityManager are used inside.
        ThreadPoolExecutorSingleton.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ActivityManager.RunningAppProcessInfo> aps = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo ai : aps) {
                    // Only the process whose name equals the package name is measured. Work stops
                    // after the first match. If nothing matches, no event is sent.
                    if (ai.processName.equals(applicationContext.getPackageName())) {
                        int[] pids = {ai.pid};
                        Debug.MemoryInfo[] aMemInfo = activityManager.getProcessMemoryInfo(pids);
                        final JSONObject json = new JSONObject();

                        addToJsonObject(json, KEY_VERSION, VERSION);
                        addToJsonObject(json, KEY_NAME, eventName);
                        if (aMemInfo != null && aMemInfo.length > 0) {
                            // getTotalPss reports kilobytes. The value -1 marks an empty memory
                            // result.
                            addToJsonObject(json, KEY_MEMORY, aMemInfo[0].getTotalPss());
                        } else {
                            addToJsonObject(json, KEY_MEMORY, -1);
                        }

                        // Memory events are always subject to sampling and are never flagged as
                        // forced.
                        logToSnoopy(false, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable, json);
                        log(json.toString(), Log.DEBUG);
                        break;
                    }
                }
            }
        });
    }

    public void logEvent(@NonNull String eventName, @Nullable Map<String, String> properties) {
        logEvent(false, eventName, properties);
    }
    /**
     * To log timeable events that are not directly network related <br>
     * <br>
     * Useful for logging other things that can be timed such as app startup time, camera time,
     * etc.
     * 
     * @param eventName
     * @param properties
     */
    public void logEvent(final boolean ignoreSampling,
            @NonNull final String eventName,
            @Nullable Map<String, String> properties) {
        if (!canLogTelemetry(ignoreSampling, eventName)) {
            return;
        }

        // The copy is made on the caller's thread before the handoff, so later changes to the
        // caller's map do not reach the event. Values are shared, not copied. An empty map becomes
        // null.
        final Map<String, String> propertiesCopy = shallowCopy(properties);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = new JSONObject();
                addToJsonObject(json, KEY_VERSION, VERSION);
                addToJsonObject(json, KEY_NAME, eventName);

                if (propertiesCopy != null) {
                    for (Map.Entry<String, String> item : propertiesCopy.entrySet()) {
                        // Custom keys get the "c-" prefix so they cannot overwrite fixed keys. For
                        // example, a property "ver" is written as "c-ver".
                        addToJsonObject(json, PROPERTY_PREFIX + item.getKey(), item.getValue());
                    }
                }

                logToSnoopy(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable, json);
                log(json.toString(), Log.DEBUG);
            }
        });
    }

    @Deprecated
    public void logDurationEvent(@NonNull String eventName, @IntRange(from = 0) long duration,
            @NonNull String networkType, @Nullable Map<String, String> properties) {
        logDurationEvent(false, eventName, duration, networkType, properties);
    }

    /**
     * Log a timed event to bulk log network comms since "networkComm" might not be specific enough
     * 
     * @param eventName The name of network event. Type can also be here if preferred.
     * @param duration in milliseconds
     * @param networkType As an example, currently one of: "wifi", "2g", "3g", "4g", "unknown"
     * @param properties Any String Strings to include in log.
     */
    @Deprecated
    public void logDurationEvent(final boolean ignoreSampling, @NonNull final String eventName,
            @IntRange(from = 0) final long duration, @NonNull final String networkType,
            @Nullable Map<String, String> properties) {
        if (!canLogTelemetry(ignoreSampling, eventName)) {
            return;
        }

        final Map<String, String> propertiesCopy = shallowCopy(properties);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = new JSONObject();
                addToJsonObject(json, KEY_VERSION, VERSION);
                addToJsonObject(json, KEY_NAME, eventName);
                // The duration is sent as a string, for example "750".
                addToJsonObject(json, KEY_DURATION, String.valueOf(duration));

                // A null networkType leaves the "nwt" key out instead of writing "unknown".
                if (networkType != null) {
                    addToJsonObject(json, KEY_NETWORK, networkType);
                }

                if (propertiesCopy != null) {
                    for (Map.Entry<String, String> item : propertiesCopy.entrySet()) {
                        addToJsonObject(json, PROPERTY_PREFIX + item.getKey(), item.getValue());
                    }
                }

                logToSnoopy(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable, json);
                log(json.toString(), Log.DEBUG);
            }
        });
    }

    @Deprecated
    public void logDurationEvent(@NonNull String eventName, @IntRange(from = 0) long duration,
            @NonNull String networkType) {
        logDurationEvent(eventName, duration, networkType, null);
    }

    @Deprecated
    public void logDurationEvent(@NonNull String eventName, @IntRange(from = 0) long duration) {
        logDurationEvent(eventName, duration, UNKNOWN);
    }

    @Deprecated
    public void logDurationStart(@NonNull String eventName) {
        // A second start with the same name overwrites the first timestamp. uptimeMillis stops
        // during deep sleep, so sleep time is not counted.
        mDurationTable.put(eventName, SystemClock.uptimeMillis());
    }

    @Deprecated
    public void logDurationStop(boolean ignoreSampling, @NonNull String eventName, @NonNull String networkType,
            @Nullable Map<String, String> properties) {
        // A stop without a matching start only logs a warning, and no event is sent.
        Long start = mDurationTable.get(eventName);
        if (start != null) {
            // Both ends use uptimeMillis. For example, a start at 10000 and a stop at 10750 log a
            // duration of 750.
            long elapsed = SystemClock.uptimeMillis() - start;
            logDurationEvent(ignoreSampling, eventName, elapsed, networkType, properties);
            // The entry is removed even when sampling drops the event. A second stop for the same
            // name then warns.
            mDurationTable.remove(eventName);
        } else {
            log(EVENT_NAME_MISSING_MSG + eventName, Log.WARN);
        }
    }

    @Deprecated
    public void logDurationStop(@NonNull String eventName, @NonNull String networkType,
            @Nullable Map<String, String> properties) {
        logDurationStop(false, eventName, networkType, properties);
    }

    @Deprecated
    public void logDurationStop(@NonNull String eventName, @NonNull String networkType) {
        logDurationStop(eventName, networkType, null);
    }

    @Deprecated
    public void logDurationStop(@NonNull String eventName) {
        logDurationStop(eventName, UNKNOWN);
    }

    @Deprecated
    public void logDurationCancel(@NonNull String eventName) {
        // Removing a name that was never started does nothing.
        mDurationTable.remove(eventName);
    }

    /*
     * The following are specific type specific functions. START
     */

    @Deprecated
    public void logColdStartFreshContentTime(boolean ignoreSampling, @IntRange(from = 0) long duration,
            @NonNull String networkType, @Nullable Map<String, String> properties) {
        logDurationEvent(ignoreSampling, COLD_START_FRESH_CONTENT_EVENT_NAME, duration, networkType, properties);
    }

    @Deprecated
    public void logColdStartFreshContentTime(@IntRange(from = 0) long duration,
            @NonNull String networkType, @Nullable Map<String, String> properties) {
        logColdStartFreshContentTime(false, duration, networkType, properties);
    }

    @Deprecated
    public void logColdStartFreshContentTime(@IntRange(from = 0) long duration, @NonNull String networkType) {
        logColdStartFreshContentTime(duration, networkType, null);
    }

    @Deprecated
    public void logColdStartFreshContentTime(@IntRange(from = 0) long duration) {
        logColdStartFreshContentTime(duration, UNKNOWN);
    }

    @Deprecated
    public void logColdStartStaleContentTime(boolean ignoreSampling, @IntRange(from = 0) long duration,
            @NonNull String networkType, @Nullable Map<String, String> properties) {
        logDurationEvent(ignoreSampling, COLD_START_STALE_CONTENT_EVENT_NAME, duration, networkType, properties);
    }

    @Deprecated
    public void logColdStartStaleContentTime(@IntRange(from = 0) long duration,
            @NonNull String networkType, @Nullable Map<String, String> properties) {
        logColdStartStaleContentTime(false, duration, networkType, properties);
    }

    @Deprecated
    public void logColdStartStaleContentTime(@IntRange(from = 0) long duration, @NonNull String networkType) {
        logColdStartStaleContentTime(duration, networkType, null);
    }

    @Deprecated
    public void logColdStartStaleContentTime(@IntRange(from = 0) long duration) {
        logColdStartStaleContentTime(duration, UNKNOWN);
    }

    @Deprecated
    public void logColdStartNoContentTime(boolean ignoreSampling, @IntRange(from = 0) long duration,
            @NonNull String networkType, @Nullable Map<String, String> properties) {
        logDurationEvent(ignoreSampling, COLD_START_NO_CONTENT_EVENT_NAME, duration, networkType, properties);
    }

    @Deprecated
    public void logColdStartNoContentTime(@IntRange(from = 0) long duration,
            @NonNull String networkType, @Nullable Map<String, String> properties) {
        logColdStartNoContentTime(false, duration, networkType, properties);
    }

    @Deprecated
    public void logColdStartNoContentTime(@IntRange(from = 0) long duration, @NonNull String networkType) {
        logColdStartNoContentTime(duration, networkType, null);
    }

    @Deprecated
    public void logColdStartNoContentTime(@IntRange(from = 0) long duration) {
        logColdStartNoContentTime(duration, UNKNOWN);
    }

    /*
     * The specific type specific functions END
     */

    /**
     * Log network speed <br>
     * <br>
     * This logs network speed of any HTTP requests that do not have a SSL handshake and is
     * intended to be deprecated.
     * 
     * @param eventName the name of the class.method that called this
     * @param startTimeMs start time in ms
     * @param duration the duration the network request took
     * @param url
     * @param bytesReceived bytes downloaded. This number can be negative if the request fails
     * @param httpStatus
     * @param retries Number of tries
     * @param networkType Network the request happened on, ex: wifi, 3g, 4g, etc
     */
    @Deprecated
    public void logNetworkCommunicationTime(@NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url, @IntRange(from = 0) long bytesReceived,
            @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType) {
        logNetworkCommunicationTime(eventName, startTimeMs, duration, url, bytesReceived, httpStatus, retries,
                networkType, null);
    }

    @Deprecated
    public void logNetworkCommunicationTime(@NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType,
            @Nullable Map<String, String> properties) {
        logNetworkCommunicationTime(null, null, eventName, startTimeMs, duration, url, bytesReceived, httpStatus,
                retries, networkType, properties);
    }

    /**
     * This is the same as above call but lets you provide a sessionId and requestId.
     *
     * @param sessionId
     * @param requestId
     * @param eventName
     * @param startTimeMs
     * @param duration
     * @param url
     * @param bytesReceived
     * @param httpStatus
     * @param retries
     * @param networkType
     */
    @Deprecated
    public void logNetworkCommunicationTime(@Nullable String sessionId, @Nullable String requestId,
            @NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType) {
        logNetworkCommunicationTime(sessionId, requestId, eventName, startTimeMs, duration, url, bytesReceived,
                httpStatus, retries, networkType, null);
    }

    /**
     * Same as above, with additional properties to include in the log
     */
    @Deprecated
    public void logNetworkCommunicationTime(@Nullable String sessionId, @Nullable String requestId,
            @NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType,
            @Nullable Map<String, String> properties) {
        logNetworkCommunicationTime(false, sessionId, requestId, eventName, startTimeMs,
                duration, url, bytesReceived, httpStatus, retries,
                networkType, properties);
    }

    /**
     * This is the same as above call but lets you provide a sessionId and requestId
     *
     * @param sessionId
     * @param requestId
     */
    @Deprecated
    public void logNetworkCommunicationTime(final boolean ignoreSampling,
            @Nullable final String sessionId, @Nullable final String requestId,
            @NonNull final String eventName, @IntRange(from = 0) final long startTimeMs,
            @IntRange(from = 0) final long duration, @NonNull final String url,
            @IntRange(from = 0) final long bytesReceived, @NonNull final String httpStatus,
            @IntRange(from = 0, to = 10) final int retries, @NonNull final String networkType,
            @Nullable Map<String, String> properties) {
        // Sampling is keyed on the url, not on eventName. An empty url is never sampled in unless
        // ignoreSampling is set.
        if (!canLogTelemetry(ignoreSampling, url)) {
            return;
        }

        final Map<String, String> propertiesCopy = shallowCopy(properties);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = getJsonObjectWithParams(
                        sessionId, requestId, eventName,
                        startTimeMs, duration, url, bytesReceived, httpStatus, retries, networkType,
                        propertiesCopy);

                logToSnoopy(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm, json);
                log(json.toString(), Log.DEBUG);
            }
        });
    }

    @Deprecated
    public void logNetworkTimeWithAppState(@NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType,
            boolean isForeground) {
        if (skipNetworkTracking()) {
            return;
        }

        logNetworkCommunicationTimeWithAppState(null, null,
                eventName, startTimeMs, duration, url, bytesReceived, httpStatus, retries, networkType, isForeground,
                null);
    }

    @Deprecated
    public void logNetworkCommunicationTimeWithAppState(@Nullable String sessionId, @Nullable String requestId,
            @NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration,
            @NonNull String url, @IntRange(from = 0) long bytesReceived,
            @NonNull String httpStatus, @IntRange(from = 0, to = 10) int retries,
            @NonNull String networkType,
            boolean isForeground,
            @Nullable Map<String, String> properties) {
        logNetworkCommunicationTimeWithAppState(false, sessionId, requestId, eventName, startTimeMs,
                duration,
                url, bytesReceived, httpStatus, retries, networkType, isForeground, properties);
    }

    @Deprecated
    public void logNetworkCommunicationTimeWithAppState(final boolean ignoreSampling,
            @Nullable final String sessionId, @Nullable final String requestId,
            @NonNull final String eventName, @IntRange(from = 0) final long startTimeMs,
            @IntRange(from = 0) final long duration, @NonNull final String url,
            @IntRange(from = 0) final long bytesReceived,
            final String httpStatus, @IntRange(from = 0, to = 10) final int retries,
            @NonNull final String networkType, final boolean isForeground,
            @Nullable Map<String, String> properties) {
        if (!canLogTelemetry(ignoreSampling, url)) {
            return;
        }

        final Map<String, String> propertiesCopy = shallowCopy(properties);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = getJsonObjectWithParams(
                        sessionId, requestId, eventName,
                        startTimeMs, duration, url, bytesReceived, httpStatus, retries, networkType,
                        propertiesCopy);

                // The app state is added after the shared fields, as "foreground" or "background".
                addToJsonObject(json, KEY_APP_STATE, isForeground ? FOREGROUND : BACKGROUND);

                logToSnoopy(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm, json);
                log(json.toString(), Log.DEBUG);
            }
        });
    }

    @Deprecated
    public void logNetworkCommunicationTime(@NonNull String eventName,
            @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, @IntRange(from = 0) long bytesSent,
            @IntRange(from = 0) long sslHandshakeDuration, @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType,
            @IntRange(from = 0) long dnameResolutionDuration,
            @IntRange(from = 0) long connectDuration,
            @IntRange(from = 0) long firstByteDuration,
            @IntRange(from = 0) long uploadDuration) {
        logNetworkCommunicationTime(eventName, startTimeMs, duration, url,
                bytesReceived, bytesSent, sslHandshakeDuration, httpStatus, retries, networkType,
                dnameResolutionDuration, connectDuration, firstByteDuration, uploadDuration, null);
    }

    /**
     * Log network speed and SSL handshake time <br>
     * <br>
     * This logs additional metrics, mainly the SSL handshake time
     * 
     * @param eventName Name of the class that called this method
     * @param startTimeMs System.currentTimeMillis() or uptimeMillis() before your request
     * @param duration Time in milliseconds (SystemClock.uptimeMillis())
     * @param url
     * @param bytesReceived Total bytes downloaded, can be negative if the request fails
     * @param bytesSent Total bytes uploaded
     * @param sslHandshakeDuration How long the SSL handshake took in milliseconds
     * @param httpStatus
     * @param retries How many times it took to succeed ex) 0 for no retries
     * @param networkType Network the request happened on, ex: wifi, 3g, 4g, etc
     * @param dnameResolutionDuration
     * @param connectDuration
     * @param firstByteDuration
     * @param uploadDuration
     * @param server_ip
     *            No need to resolve the url, just supply it if you already know it
     */
    @Deprecated
    public void logNetworkCommunicationTime(@NonNull String eventName,
            @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @Nullable String url,
            @IntRange(from = 0) long bytesReceived, @IntRange(from = 0) long bytesSent,
            @IntRange(from = 0) long sslHandshakeDuration, @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType,
            @IntRange(from = 0) long dnameResolutionDuration,
            @IntRange(from = 0) long connectDuration,
            @IntRange(from = 0) long firstByteDuration,
            @IntRange(from = 0) long uploadDuration,
            @Nullable String server_ip) {
        logNetworkCommunicationTime(null, null, eventName, startTimeMs, duration, url,
                bytesReceived, bytesSent, sslHandshakeDuration, httpStatus, retries, networkType,
                dnameResolutionDuration, connectDuration, firstByteDuration, uploadDuration,
                server_ip);
    }

    @Deprecated
    public void logNetworkCommunicationTime(@Nullable String sessionId, @Nullable String requestId,
            @NonNull String eventName,
            @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @Nullable String url,
            @IntRange(from = 0) long bytesReceived, @IntRange(from = 0) long bytesSent,
            @IntRange(from = 0) long sslHandshakeDuration, @NonNull String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType,
            @IntRange(from = 0) long dnameResolutionDuration,
            @IntRange(from = 0) long connectDuration,
            @IntRange(from = 0) long firstByteDuration,
            @IntRange(from = 0) long uploadDuration) {
        logNetworkCommunicationTime(sessionId, requestId, eventName, startTimeMs, duration, url,
                bytesReceived, bytesSent, sslHandshakeDuration, httpStatus, retries, networkType,
                dnameResolutionDuration, connectDuration, firstByteDuration, uploadDuration, null);
    }

    @Deprecated
    public void logNetworkCommunicationTime(@Nullable String sessionId, @Nullable String requestId,
            @NonNull String eventName,
            @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, @IntRange(from = 0) long bytesSent,
            @IntRange(from = 0) long sslHandshakeDuration, @Nullable String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @Nullable String networkType,
            @IntRange(from = 0) long dnameResolutionDuration,
            @IntRange(from = 0) long connectDuration,
            @IntRange(from = 0) long firstByteDuration,
            @IntRange(from = 0) long uploadDuration,
            @Nullable String server_ip) {
        logNetworkCommunicationTime(false, sessionId, requestId, eventName, startTimeMs,
                duration, url, bytesReceived, bytesSent, sslHandshakeDuration, httpStatus, retries,
                networkType, dnameResolutionDuration, connectDuration, firstByteDuration,
                uploadDuration, server_ip);
    }

    @Deprecated
    public void logNetworkCommunicationTime(final boolean ignoreSampling, @Nullable final String sessionId,
            @Nullable final String requestId, @NonNull final String eventName,
            @IntRange(from = 0) final long startTimeMs,
            @IntRange(from = 0) final long duration, @NonNull final String url,
            @IntRange(from = 0) final long bytesReceived, @IntRange(from = 0) final long bytesSent,
            @IntRange(from = 0) final long sslHandshakeDuration, @NonNull final String httpStatus,
            @IntRange(from = 0, to = 10) final int retries, @NonNull final String networkTypeName,
            @IntRange(from = 0) final long dnameResolutionDuration,
            @IntRange(from = 0) final long connectDuration,
            @IntRange(from = 0) final long firstByteDuration,
            @IntRange(from = 0) final long uploadDuration,
            @Nullable final String server_ip) {
        // Sampling is keyed on the url, as in the other network overloads.
        if (!canLogTelemetry(ignoreSampling, url)) {
            return;
        }

        // This overload takes no properties map. Its extra timings are added on top of the shared
        // fields.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = getJsonObjectWithParams(
                        sessionId, requestId, eventName,
                        startTimeMs, duration, url, bytesReceived, httpStatus, retries,
                        networkTypeName, null);

                addToJsonObject(json, KEY_BYTES_SENT, String.valueOf(bytesSent));
                addToJsonObject(json, KEY_SSL_TIME_MS,
                        String.valueOf(sslHandshakeDuration));
                addToJsonObject(json, KEY_DNS,
                        String.valueOf(dnameResolutionDuration));
                addToJsonObject(json, KEY_CON,
                        String.valueOf(connectDuration));
                addToJsonObject(json, KEY_FB,
                        String.valueOf(firstByteDuration));
                addToJsonObject(json, KEY_UP,
                        String.valueOf(uploadDuration));

                // The server IP is written only when supplied, and it is not resolved from the
                // url.
                if (server_ip != null) {
                    addToJsonObject(json, KEY_SERVER_IP, server_ip);
                }

                logToSnoopy(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm, json);
                log(json.toString(), Log.DEBUG);
            }
        });
    }

    @NonNull
    private JSONObject getJsonObjectWithParams(@Nullable String sessionId, @Nullable String requestId,
            @NonNull String eventName, @IntRange(from = 0) long startTimeMs,
            @IntRange(from = 0) long duration, @NonNull String url,
            @IntRange(from = 0) long bytesReceived, String httpStatus,
            @IntRange(from = 0, to = 10) int retries, @NonNull String networkType,
            @Nullable Map<String, String> properties) {

        final JSONObject json = new JSONObject();

        if (sessionId != null) {
            addToJsonObject(json, KEY_SESSION_ID, sessionId);
        }

        if (requestId != null) {
            addToJsonObject(json, KEY_REQUEST_ID, requestId);
        }
        // JSONObject.put with a null value removes the key. A null url, httpStatus or networkType
        // is therefore left out of the event rather than written as null.
        addToJsonObject(json, KEY_VERSION, VERSION);
        addToJsonObject(json, KEY_NAME, eventName);
        // Numbers are sent as decimal strings, not JSON numbers. For example, 1500 ms is written
        // as "1500".
        addToJsonObject(json, KEY_START_TIME_MS, String.valueOf(startTimeMs));
        addToJsonObject(json, KEY_DURATION, String.valueOf(duration));
        addToJsonObject(json, KEY_URL, url);
        addToJsonObject(json, KEY_BYTES_RECEIVED, String.valueOf(bytesReceived));
        addToJsonObject(json, KEY_HTTP_STATUS, httpStatus);
        addToJsonObject(json, KEY_RETRIES, String.valueOf(retries));
        addToJsonObject(json, KEY_NETWORK, networkType);

        if (properties != null) {
            for (Map.Entry<String, String> item : properties.entrySet()) {
                // Properties are written last and prefixed, so fixed fields such as "name" or
                // "url" keep their values.
                addToJsonObject(json, PROPERTY_PREFIX + item.getKey(), item.getValue());
            }
        }

        return json;
    }

    private void logToSnoopy(boolean ignoreSampling, YSNSnoopy.YSNTelemetryEventType eventType, JSONObject json) {
        // This runs on the executor thread after the JSON is built. It marks forced events as
        // "c-ignore_sampling": true so downstream counts can tell them from sampled ones.
        if (ignoreSampling) {
            addToJsonObject(json, PROPERTY_PREFIX + IGNORE_SAMPLING, true);
        }

        mSnoopy.logTelemetry(eventType, json.toString());
    }

    /**
     * Get the current network type of the device
     *
     * @param context
     * @return Network type name. One of: unknown, wifi, ethernet, 3g, 4g, etc.
     */
    @SuppressLint("MissingPermission")
    @NonNull
    public static String getNetworkType(Context context) {
        if (context == null) {
            return UNKNOWN;
        }
        // getActiveNetworkInfo needs the network-state permission in the calling app. The lint
        // suppression only hides the warning.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNet = null;
        if (cm != null) {
            activeNet = cm.getActiveNetworkInfo();
        }

        return networkTypeName(activeNet);
    }

    @NonNull
    public static String networkTypeName(NetworkInfo networkInfo) {
        // A missing network, or one that is not connected or connecting, is reported as unknown.
        boolean notConnected = networkInfo == null || !networkInfo.isConnectedOrConnecting();

        String networkTypeName;

        if (notConnected) {
            networkTypeName = UNKNOWN;
        } else {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    networkTypeName = WIFI;
                    break;
                // WiMAX is reported as wwan.
                case ConnectivityManager.TYPE_WIMAX:
                    networkTypeName = WWAN;
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    networkTypeName = BLUETOOTH;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile networks report the radio subtype name, such as "LTE", instead of a
                    // fixed constant.
                    networkTypeName = networkInfo.getSubtypeName();
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    networkTypeName = ETHERNET;
                    break;
                default:
                    networkTypeName = UNKNOWN;
            }
        }
        return networkTypeName;
    }

    /**
     * Check if the app is in the foreground
     *
     */
    public static boolean isAppForeground() {
        // This is delegated to Snoopy's own foreground tracking.
        return YSNSnoopy.getInstance().isAppForeground();
    }

    @Nullable
    private Map<String, String> shallowCopy(Map<String, String> properties) {
        if (properties == null) {
            return null;
        }

        // An empty map returns null, the same as a null map, so callers add no custom keys.
        if (properties.isEmpty()) {
            return null;
        }

        Map<String, String> propertiesCopy = null;
        // The copy constructor iterates the source map. A concurrent write can throw here, and
        // then the event is still logged but with no custom properties.
        try {
            propertiesCopy = new HashMap<String, String>(properties);
        } catch (ConcurrentModificationException e) {
            propertiesCopy = null;
            log("Exception while doing shallow copy. " + e.getMessage(), Log.ERROR);
        }

        return propertiesCopy;
    }

    private void addToJsonObject(JSONObject obj, String key, Object value) {
        try {
            // For an Object value, put throws for a null key or a non-finite double. The failure
            // is only logged, and the event goes on without that key.
            obj.put(key, value);
        } catch (JSONException e) {
            log("Error: " + e.getMessage(), Log.ERROR);
        }
    }

    // level: Log.DEBUG, Log.WARN or Log.ERROR
    private void log(String str, int level) {
        // Nothing is written unless the shared level is debug or lower. Warnings and errors are
        // also silenced at higher levels. Any other level is ignored.
        if (Log.sLogLevel > Log.DEBUG) {
            return;
        }

        switch (level) {
            case Log.DEBUG:
                Log.d(LOG_TAG, str);
                break;
            case Log.ERROR:
                Log.e(LOG_TAG, str);
                break;
            case Log.WARN:
                Log.w(LOG_TAG, str);
        }
    }

}
