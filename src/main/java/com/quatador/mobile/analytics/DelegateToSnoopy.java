/*
 * Static bridge that unpacks the package's typed parameter maps into the positional arguments of
 * the YSNSnoopy and TelemetryLog singletons. Event, location, user and global-parameter calls go
 * to YSNSnoopy.getInstance() at call time. Telemetry, memory and duration calls use a TelemetryLog
 * instance fetched once when the class loads. Map arguments are read without null checks; the
 * public OathAnalytics methods substitute withDefaults() maps for null ones before the calls reach
 * here.
 */
package com.quatador.mobile.analytics;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatador.mobile.analytics.helper.ColdStartParamMap;
import com.quatador.mobile.analytics.helper.EventParamMap;
import com.quatador.mobile.analytics.helper.TelemetryParamMap;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.telemetry.TelemetryLog;

import java.util.List;
import java.util.Map;

final class DelegateToSnoopy {
    /**
     * Fetched once at class initialisation and shared by every telemetry method here.
     */
    private static TelemetryLog sTelemetryInstance = TelemetryLog.getInstance();

    private DelegateToSnoopy() {
        // Throwing blocks instantiation even through reflection; all members are static.
        throw new UnsupportedOperationException();
    }

    static void start(@NonNull YSNSnoopy.YSNTypeSafeMap properties) {
        YSNSnoopy.getInstance().start(properties);
    }

    static void logDirectEvent(String name,
                               EventParamMap params,
                               int samplingPercentage) {
        // Only the custom params and the host name are taken from the map; the sampling percentage
        // passes through unchanged.
        YSNSnoopy.getInstance().logDirectEvent(
            name,
            params.get(Config.EventParam.CUSTOM_PARAMS),
            samplingPercentage,
            params.get(Config.EventParam.LOG_DIRECT_HOST_NAME)
        );
    }

    static void logEvent(String name,
                         Config.EventType eventType,
                         Config.EventTrigger eventTrigger,
                         EventParamMap params) {
        // Each value is read by its typed key up front, then passed positionally below.
        final boolean userInteraction = params.get(Config.EventParam.USER_INTERACTION);
        final Config.ReasonCode reasonCode = params.get(Config.EventParam.REASON_CODE);
        final long spaceId = params.get(Config.EventParam.SPACE_ID);
        final String sdkName = params.get(Config.EventParam.SDK_NAME);
        final List<Map<String, String>> linkedViews = params.get(Config.EventParam.LINKED_VIEWS);
        final Map<String, ?> customParams = params.get(Config.EventParam.CUSTOM_PARAMS);

        // Argument order is fixed by logEventTrigger: name, type, space id, user-interaction flag,
        // custom params, linked views, reason code, SDK name, trigger. The Config arguments are
        // reduced to their eventType, value and eventTrigger fields.
        YSNSnoopy.getInstance().logEventTrigger(
            name,
            eventType.eventType,
            spaceId,
            userInteraction,
            customParams,
            linkedViews,
            reasonCode.value,
            sdkName,
            eventTrigger.eventTrigger
        );
    }

    static boolean isAppForeground() {
        return YSNSnoopy.getInstance().isAppForeground();
    }

    static void setLocationCriteria(@NonNull Criteria criteria) {
        YSNSnoopy.getInstance().setLocationCriteria(criteria);
    }

    static void setUserId(@NonNull String userId) {
        YSNSnoopy.getInstance().setUserId(userId);
    }

    static void setGlobalParameter(String key, String value) {
        YSNSnoopy.getInstance().setGlobalParameter(key, value);
    }

    static void setGlobalParameter(String key, int value) {
        YSNSnoopy.getInstance().setGlobalParameter(key, value);
    }

    /**
     * Telemetry tracking is switched on the TelemetryLog instance, not on YSNSnoopy.
     */
    static void enableTelemetry(boolean enable, Context context) {
        sTelemetryInstance.enableTracking(enable, context);
    }

    static void logTelemetry(@NonNull String op,
                             @NonNull String url,
                             long timeInMills,
                             int statusCode,
                             @NonNull TelemetryParamMap params) {
        // Presence is checked first so that an absent app state is told apart from false; the &&
        // short-circuits, so the value is read only when the key is present.
        final boolean hasAppState = params.contains(Config.TelemetryParam.APP_STATE);
        final boolean appState = hasAppState
                && params.get(Config.TelemetryParam.APP_STATE);
        final boolean ignoreSampling = params.get(Config.TelemetryParam.IGNORE_SAMPLING);
        final int numOfRetry = params.get(Config.TelemetryParam.NUMBER_OF_RETRIES);
        final long startTimeInMillis = params.get(Config.TelemetryParam.START_TIME_IN_MILLIS);
        final long byteIn = params.get(Config.TelemetryParam.BYTES_RECEIVED);
        final long byteOut = params.get(Config.TelemetryParam.BYTES_SENT);
        final long timeSpentConnecting = params.get(Config.TelemetryParam.CONNECT);
        final long timeSpentSslHandshake = params.get(Config.TelemetryParam.SSL_TIME);
        final long timeSpentDnsResolving = params.get(Config.TelemetryParam.DNS_RESOLUTION);
        final long timeSpentTtfb = params.get(Config.TelemetryParam.FIRST_BYTE);
        final long timeSpentUpload = params.get(Config.TelemetryParam.UPLOAD);
        final String networkConnType = params.get(Config.TelemetryParam.NETWORK_TYPE);
        final String requestId = params.get(Config.TelemetryParam.REQUEST_ID);
        final String sid = params.get(Config.TelemetryParam.SESSION_ID);
        final String serverIp = params.get(Config.TelemetryParam.SERVER_IP);
        final Map<String, String> extraParams = params.get(Config.TelemetryParam.CUSTOM_PARAMS);

        // A start time of 0 means none was supplied, so it is derived from the duration: with now
        // at 10,000 ms and timeInMills at 250, startTime is 9,750.
        final long startTime = startTimeInMillis == 0 ? System.currentTimeMillis() - timeInMills : startTimeInMillis;

        // Exactly one of three overloads runs. If app state is present, the app-state variant with
        // custom params is used; otherwise non-null custom params select the shorter variant. Only
        // when both are absent is the detailed variant used, and it is the sole one carrying bytes
        // sent, SSL, DNS, connect, first-byte and upload times and the server IP.
        if (hasAppState) {
            sTelemetryInstance.logNetworkCommunicationTimeWithAppState(
                ignoreSampling,
                sid,
                requestId,
                op,
                startTime,
                timeInMills,
                url,
                byteIn,
                Integer.toString(statusCode),
                numOfRetry,
                networkConnType,
                appState,
                extraParams
            );
        } else if (extraParams != null) {
            sTelemetryInstance.logNetworkCommunicationTime(
                ignoreSampling,
                sid,
                requestId,
                op,
                startTime,
                timeInMills,
                url,
                byteIn,
                Integer.toString(statusCode),
                numOfRetry,
                networkConnType,
                extraParams
            );
        } else {
            // In every branch the status code is sent as a string, so 404 becomes "404"; the
            // timing breakdown read above is used only in this call.
            sTelemetryInstance.logNetworkCommunicationTime(
                ignoreSampling,
                sid,
                requestId,
                op,
                startTime,
                timeInMills,
                url,
                byteIn,
                byteOut,
                timeSpentSslHandshake,
                Integer.toString(statusCode),
                numOfRetry,
                networkConnType,
                timeSpentDnsResolving,
                timeSpentConnecting,
                timeSpentTtfb,
                timeSpentUpload,
                serverIp
            );
        }
    }

    static void logMemoryStats(String operationName, Context context) {
        // Memory stats go to the TelemetryLog PSS logger under the given operation name.
        sTelemetryInstance.logMemoryPss(operationName, context);
    }

    static void logDurationEvent(@NonNull String duration,
                                 long time,
                                 @NonNull ColdStartParamMap params) {
        // Cold-start maps are read with TelemetryParam keys, and only the sampling flag, network
        // type and custom params are used.
        final boolean ignoreSampling = params.get(Config.TelemetryParam.IGNORE_SAMPLING);
        final String networkType = params.get(Config.TelemetryParam.NETWORK_TYPE);
        final Map<String, String> extras = params.get(Config.TelemetryParam.CUSTOM_PARAMS);

        sTelemetryInstance.logDurationEvent(
            ignoreSampling,
            duration,
            time,
            networkType,
            extras
        );
    }

    static void logLocationEvent(@NonNull Location location, @Nullable EventParamMap params) {
        // Only the custom params from the map are forwarded along with the location.
        YSNSnoopy.getInstance().logLocationEvent(
            location, params.get(Config.EventParam.CUSTOM_PARAMS)
        );
    }

    @NonNull
    static String applicationSpaceId() {
        return YSNSnoopy.getInstance().getApplicationSpaceId();
    }
}
