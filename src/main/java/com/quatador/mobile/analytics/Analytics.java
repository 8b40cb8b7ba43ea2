/*
 * Holds the process-wide analytics singleton behind a set of static package-level entry points.
 * init runs under the class lock and, in this order, builds the implementation, copies the
 * application context out of the startup properties, starts the tracker, registers the GUID
 * listener and sets up privacy, then raises sInitialized. getInstance and canLog read only that
 * flag, so logging calls are blocked until init finishes. The static setters forward to
 * DelegateToSnoopy without checking the flag.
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
import com.quatador.mobile.privacy.IConsentListener;
import com.quatador.mobile.privacy.PrivacyClient;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

abstract class Analytics implements PrivacyClient, IConsentListener {
    /**
     * Written before sInitialized in init; because both are volatile, a thread that reads the flag
     * as true also sees this instance.
     */
    private static volatile Analytics sInstance;
    private static volatile boolean sInitialized;

    protected Context context;

    public static final String OATH_ANALYTICS_VERSION = "oasdkver";

    private static Analytics populate(OathAnalytics.Initializer initializer) {
        return AnalyticsImpl.getInstance();
    }

    static Analytics getInstance() {
        // Throws even while init is still running, since the flag is raised only after every setup
        // step.
        if (!sInitialized) {
            throw new IllegalStateException("Analytics not initialized!");
        }
        return sInstance;
    }

    synchronized static void init(OathAnalytics.Initializer initializer) {
        // Later calls do nothing, so options from a second Initializer are ignored. If a setup
        // step throws, the flag stays false and a later call reruns the whole sequence with a new
        // instance.
        if (!sInitialized) {
            sInstance = populate(initializer);
            // Must come before setupPrivacy, which builds the privacy manager from this context.
            sInstance.context = initializer.properties.get(YSNSnoopy.OPTIONS_KEY.APPLICATION);
            sInstance.startSnoopy(initializer.properties);
            sInstance.registerFlurryGuidListener();
            sInstance.setupPrivacy();
            sInitialized = true;

            // Runs after the flag is raised and after the tracker has started, so the library
            // version is attached as a global parameter.
            setGlobalParameter(OATH_ANALYTICS_VERSION, "3.2.0");
        }
    }

    static boolean canLog() {
        return sInitialized;
    }

    /**
     * False before init and for a null or empty name; for example, "" gives false without reaching
     * the implementation.
     */
    static boolean canLogEvent(String eventName) {
        return canLog() && Util.isNotEmpty(eventName);
    }

    static void setGlobalParameter(@NonNull String key, int value) {
        DelegateToSnoopy.setGlobalParameter(key, value);
    }

    static void setGlobalParameter(@NonNull String key, @NonNull String value) {
        DelegateToSnoopy.setGlobalParameter(key, value);
    }

    static void enableTelemetry(@NonNull Context context, boolean enable) {
        DelegateToSnoopy.enableTelemetry(enable, context);
    }

    static void setLocationCriteria(@NonNull Criteria criteria) {
        DelegateToSnoopy.setLocationCriteria(criteria);
    }

    static void setUserId(@NonNull String userId) {
        DelegateToSnoopy.setUserId(userId);
    }

    static boolean isAppForeground() {
        return DelegateToSnoopy.isAppForeground();
    }

    abstract void startSnoopy(@NonNull YSNSnoopy.YSNTypeSafeMap properties);

    abstract void logDirectEvent(@NonNull String name,
                                 @Nullable EventParamMap params,
                                 @IntRange(from = 0, to = 100) int samplingPercentage);

    abstract void logEvent(@NonNull String name,
                           @NonNull Config.EventType eventType,
                           @NonNull Config.EventTrigger eventTrigger,
                           @Nullable EventParamMap params);

    abstract void logTelemetry(@NonNull String op,
                               @NonNull String url,
                               @IntRange(from = 1) long timeInMill,
                               @IntRange(from = 100, to = 600) int statusCode,
                               @NonNull TelemetryParamMap params);

    abstract void logDurationEvent(@NonNull String duration,
                                   @IntRange(from = 0) long time,
                                   @NonNull ColdStartParamMap params);

    abstract void logLocationEvent(@NonNull Location location, @Nullable EventParamMap params);

    abstract void logMemoryStats(@NonNull String name, @NonNull Context context);

    @NonNull
    abstract String applicationSpaceId();

    abstract void registerFlurryGuidListener();

    abstract void setupPrivacy();
}
