/*
 * Builds the parameter map for a network telemetry event, holding request timings, byte counts,
 * retry count, connection and session details. Each setter puts one Config.TelemetryParam key into
 * the inherited typed map and returns this, so calls chain from withDefaults, the only way to get
 * an instance. withDefaults fills every key except custom parameters and app state, so a report
 * carries zeros and "unknown" for anything the caller did not set.
 */
package com.quatador.mobile.analytics.helper;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatador.mobile.analytics.Config;
import com.yahoo.mobile.client.android.snoopy.util.TypeSafeMap;

import java.util.Map;

/**
 * Builder for the parameter map of a telemetry event.
 */
public final class TelemetryParamMap extends TypeSafeMap {
    private static final int ZERO = 0;
    /**
     * Default for the network type and for the request, session and server address fields.
     */
    private static final String UNKNOWN = "unknown";

    @NonNull
    public TelemetryParamMap numberOfRetries(@IntRange(from = ZERO, to = 10) int retries) {
        put(Config.TelemetryParam.NUMBER_OF_RETRIES, retries);
        return this;
    }

    /**
     * Stored under the START_TIME_IN_MILLIS key, so the value is expected in milliseconds;
     * withDefaults puts 0 here.
     */
    @NonNull
    public TelemetryParamMap startTime(@IntRange(from = ZERO) long time) {
        put(Config.TelemetryParam.START_TIME_IN_MILLIS, time);
        return this;
    }

    @NonNull
    public TelemetryParamMap bytesReceived(@IntRange(from = ZERO) long bytes) {
        put(Config.TelemetryParam.BYTES_RECEIVED, bytes);
        return this;
    }

    @NonNull
    public TelemetryParamMap bytesSent(@IntRange(from = ZERO) long bytes) {
        put(Config.TelemetryParam.BYTES_SENT, bytes);
        return this;
    }

    @NonNull
    public TelemetryParamMap networkType(@NonNull String networkType) {
        put(Config.TelemetryParam.NETWORK_TYPE, networkType);
        return this;
    }

    /**
     * Nullable, so a null session id is passed to put as is; withDefaults puts "unknown" instead.
     */
    @NonNull
    public TelemetryParamMap sessionId(@Nullable String sessionId) {
        put(Config.TelemetryParam.SESSION_ID, sessionId);
        return this;
    }

    @NonNull
    public TelemetryParamMap requestId(@Nullable String requestId) {
        put(Config.TelemetryParam.REQUEST_ID, requestId);
        return this;
    }

    @NonNull
    public TelemetryParamMap sslTime(@IntRange(from = ZERO) long time) {
        put(Config.TelemetryParam.SSL_TIME, time);
        return this;
    }

    @NonNull
    public TelemetryParamMap dnsResolutionTime(@IntRange(from = ZERO) long time) {
        put(Config.TelemetryParam.DNS_RESOLUTION, time);
        return this;
    }

    @NonNull
    public TelemetryParamMap connectTime(@IntRange(from = ZERO) long time) {
        put(Config.TelemetryParam.CONNECT, time);
        return this;
    }

    @NonNull
    public TelemetryParamMap firstByteTime(@IntRange(from = ZERO) long time) {
        put(Config.TelemetryParam.FIRST_BYTE, time);
        return this;
    }

    @NonNull
    public TelemetryParamMap uploadTime(@IntRange(from = ZERO) long time) {
        put(Config.TelemetryParam.UPLOAD, time);
        return this;
    }

    @NonNull
    public TelemetryParamMap serverip(@Nullable String serverIp) {
        put(Config.TelemetryParam.SERVER_IP, serverIp);
        return this;
    }

    /**
     * true means the app is in the foreground; it goes under the APP_STATE key and has no default.
     */
    @NonNull
    public TelemetryParamMap isAppForeground(boolean isAppForeground) {
        put(Config.TelemetryParam.APP_STATE, isAppForeground);
        return this;
    }

    @NonNull
    public TelemetryParamMap ignoreSampling(boolean ignoreSampling) {
        put(Config.TelemetryParam.IGNORE_SAMPLING, ignoreSampling);
        return this;
    }

    @NonNull
    public TelemetryParamMap customParams(Map<String, String> customParams) {
        put(Config.TelemetryParam.CUSTOM_PARAMS, customParams);
        return this;
    }

    /**
     * ZERO is an int, so it widens to long for the timing and byte setters; the order of calls
     * does not matter because each writes a different key.
     */
    @NonNull
    public static TelemetryParamMap withDefaults() {
        return new TelemetryParamMap()
                .ignoreSampling(false)
                .bytesReceived(ZERO)
                .bytesSent(ZERO)
                .connectTime(ZERO)
                .dnsResolutionTime(ZERO)
                .firstByteTime(ZERO)
                .numberOfRetries(ZERO)
                .sslTime(ZERO)
                .startTime(ZERO)
                .uploadTime(ZERO)
                .networkType(UNKNOWN)
                .requestId(UNKNOWN)
                .serverip(UNKNOWN)
                .sessionId(UNKNOWN);
    }

    private TelemetryParamMap() {
    }
}
