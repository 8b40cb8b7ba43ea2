package com.quatador.mobile.analytics;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.flurry.android.FlurryModule;
import com.quatador.mobile.analytics.Config.ColdStart;
import com.quatador.mobile.analytics.Config.EventTrigger;
import com.quatador.mobile.analytics.Config.EventType;
import com.quatador.mobile.analytics.Util.Preconditions;
import com.quatador.mobile.analytics.helper.ColdStartParamMap;
import com.quatador.mobile.analytics.helper.EventParamMap;
import com.quatador.mobile.analytics.helper.TelemetryParamMap;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

import java.util.List;

/**
 * This class represents all publicly supported apis that allow developers to interact with Oath analytics
 * SDK. Following sets of APIs are supported in this file:
 * 1.  APIs to initialize OathAnalytics
 * 2.  APIs to send event / telemetry information to Oath servers
 * 3.  APIs to update analytics SDK with user preferences
 */
public final class OathAnalytics {

    /**
     * Throws to prevent instantiation. The class exposes only static methods.
     */
    private OathAnalytics() {
        throw new UnsupportedOperationException();
    }

    /**
     * Log an event of the standard event type with the given trigger.
     */
    public static void logEvent(@NonNull String name,
                                @NonNull Config.EventTrigger eventTrigger,
                                @Nullable EventParamMap params) {
        logEvent(name, Config.EventType.STANDARD, eventTrigger, params);
    }

    /**
     * Log a common internal event.
     *
     * @param name         must be non-null.
     * @param eventType    event type, default value is {@link Config.EventType#STANDARD}.
     * @param eventTrigger event trigger, default value is {@link Config.EventTrigger#UNCATEGORIZED}.
     * @param params       parameters of this event, default value is no optional parameters.
     */
    public static void logEvent(@NonNull String name,
                                @NonNull Config.EventType eventType,
                                @NonNull Config.EventTrigger eventTrigger,
                                @Nullable EventParamMap params) {
        // Before init, or with a null or empty name, the event is dropped silently instead of
        // throwing.
        if (!Analytics.canLogEvent(name)) {
            return;
        }

        // Null arguments are replaced with defaults despite the @NonNull annotations.
        Analytics.getInstance().logEvent(
                name,
                Preconditions.defaultIfNull(eventType, EventType.STANDARD),
                Preconditions.defaultIfNull(eventTrigger, EventTrigger.UNCATEGORIZED),
                Preconditions.defaultIfNull(params, EventParamMap.withDefaults())
        );
    }

    /**
     * Log direct event.
     *
     * @param name               must be non-null.
     * @param params             parameters of this event, default value is no optional parameters.
     * @param samplingPercentage percentage of sampling when logging this event; 100 means every
     *                           event is logged.
     */
    public static void logDirectEvent(@NonNull String name,
                                      @NonNull EventParamMap params,
                                      @IntRange(from = 0, to = 100) int samplingPercentage) {
        // Same silent drop as logEvent. samplingPercentage is passed on unchecked.
        if (!Analytics.canLogEvent(name)) {
            return;
        }

        Analytics.getInstance().logDirectEvent(
                name,
                Preconditions.defaultIfNull(params, EventParamMap.withDefaults()),
                samplingPercentage
        );
    }

    /**
     * This method returns whether current running app is in foreground.
     */
    public static boolean isAppForeground() {
        // Unlike the log methods, this call and the setters below have no initialization check.
        // They go straight to the underlying tracker.
        return Analytics.isAppForeground();
    }

    /**
     * All location related events will use the same location criteria, you can configure your
     * location criteria using this function.
     *
     * @see Criteria
     */
    public static void setLocationCriteria(@NonNull Criteria criteria) {
        Analytics.setLocationCriteria(criteria);
    }

    /**
     * Set userId so all events and telemetry will use the same userId.
     *
     * @param userId primary id that will be used for all tracking.
     */
    public static void setUserId(@NonNull String userId) {
        Analytics.setUserId(userId);
    }

    /**
     * Enable Network Monitoring Feature
     *
     * @param enable enable/disable network monitoring tracking
     */
    public static void enableTelemetry(@NonNull Context context, boolean enable) {
        // A null context throws here instead of being ignored.
        Preconditions.checkNotNull(context, "Context cannot be null");

        Analytics.enableTelemetry(context, enable);
    }

    /**
     * Log telemetry information for a network operation
     *
     * @param op           name of the operation
     * @param url          url of the API call
     * @param timeInMill   round trip response time
     * @param statusCode   http status code
     * @param params       extra parameters for telemetry
     */
    public static void logTelemetry(@NonNull String op,
                                    @NonNull String url,
                                    @IntRange(from = 1) long timeInMill,
                                    @IntRange(from = 100, to = 600) int statusCode,
                                    @NonNull TelemetryParamMap params) {
        // Only op is validated. url, timeInMill and statusCode are passed on without range checks.
        if (!Analytics.canLogEvent(op)) {
            return;
        }

        Analytics.getInstance().logTelemetry(
                op,
                url,
                timeInMill,
                statusCode,
                Preconditions.defaultIfNull(params, TelemetryParamMap.withDefaults())
        );
    }

    /**
     * Log cold start stats.
     *
     * @param type type of cold start tracking
     * @param time cold start time
     */
    public static void logColdStartStats(@NonNull ColdStart type,
                                         @IntRange(from = 1) long time,
                                         @NonNull ColdStartParamMap params) {
        // A null type throws in toString before checkNotNull runs. checkNotNull only catches a
        // null toString result. The init and name checks then happen in logDurationEvent.
        logDurationEvent(
                Preconditions.checkNotNull(type.toString(), "Cold Start Type cannot be null"),
                time,
                params
        );
    }

    /**
     * Log current memory stats.
     *
     * @param name    name of the event
     */
    public static void logMemoryStats(@NonNull Context context, @NonNull String name) {
        // The name check comes first, so before init a null context goes unnoticed.
        if (!Analytics.canLogEvent(name)) {
            return;
        }

        Analytics.getInstance().logMemoryStats(
                name, Preconditions.checkNotNull(context, "Context cannot be null")
        );
    }

    /**
     * Log a duration event.
     *
     * @param name    name of the event
     * @param time    the duration in milliseconds
     * @param params  extra parameters for the event
     */
    public static void logDurationEvent(@NonNull String name,
                                        @IntRange(from = 1) long time,
                                        @NonNull ColdStartParamMap params) {
        if (!Analytics.canLogEvent(name)) {
            return;
        }

        Analytics.getInstance().logDurationEvent(
                name,
                time,
                Preconditions.defaultIfNull(params, ColdStartParamMap.withDefaults())
        );
    }

    /**
     * Add something that applies to all events.
     *
     * @param key   the key
     * @param value the value
     */
    public static void setGlobalParameter(@NonNull String key, @NonNull String value) {
        Analytics.setGlobalParameter(key, value);
    }

    /**
     * Add something that applies to all events.
     *
     * @param key   the key
     * @param value the value
     */
    public static void setGlobalParameter(@NonNull String key, int value) {
        Analytics.setGlobalParameter(key, value);
    }

    /**
     * This can be used to identify a group of apps or sdk that has used the analytics library.
     *
     * @return returns a shared unique spaceId for multiple apps/sdks, or null if not initialized
     */
    @Nullable
    public static String applicationSpaceId() {
        // Returns null before init instead of throwing.
        return Analytics.canLog()
                ? Analytics.getInstance().applicationSpaceId()
                : null;
    }

    public static void logLocationEvent(@NonNull Location location,
                                        @Nullable EventParamMap params) {
        // Only the init state is checked, since there is no event name. location is passed on as
        // given.
        if (!Analytics.canLog()) {
            return;
        }

        Analytics.getInstance().logLocationEvent(location,
                Preconditions.defaultIfNull(params, EventParamMap.withDefaults()));
    }

    /**
     * Bundle of properties that needs to be initialized before using Oath Analytics.
     */
    public static Initializer with(@NonNull Application application, @NonNull String appId, @IntRange(from = 1) long sessionTO) {
        // Nothing takes effect until init() is called on the returned builder.
        return new Initializer(application, appId, sessionTO);
    }

    public static final class Initializer {
        final YSNSnoopy.YSNTypeSafeMap properties;

        private Initializer(Application application, String appId, long sessionTO) {
            // The application is stored under APPLICATION. Analytics.init reads it back as the
            // context, and so does enableFlurryPulse.
            this.properties = YSNSnoopy.YSNTypeSafeMap.with(application, appId, sessionTO);
        }

        /**
         * Environment where AnalyticsSDK will be running.
         */
        public Initializer environment(@NonNull Config.Environment env) {
            properties.put(YSNSnoopy.OPTIONS_KEY.ENVIRONMENT, env.environment);
            return this;
        }

        /**
         * Flavor of our integrators.
         */
        public Initializer flavor(@NonNull Config.Flavor flavor) {
            properties.put(YSNSnoopy.OPTIONS_KEY.FLAVOR, flavor.flavor);
            return this;
        }

        /**
         * Log level used by Analytics SDK.
         */
        public Initializer logLevel(@NonNull Config.LogLevel level) {
            properties.put(YSNSnoopy.OPTIONS_KEY.LOG_LEVEL, level.level);
            return this;
        }

        /**
         * Enable location collection.
         */
        public Initializer locationTracking(boolean enableLocation) {
            properties.put(YSNSnoopy.OPTIONS_KEY.ENABLE_LOCATION, enableLocation);
            return this;
        }

        /**
         * Set to true to opt out of targeting for this app.
         */
        public Initializer optOutTargeting(boolean optOutTargeting) {
            properties.put(YSNSnoopy.OPTIONS_KEY.OPTOUT_TARGETING, optOutTargeting);
            return this;
        }

        /**
         * Sets whether the flush schedule is delayed.
         */
        public Initializer delayFlushSchedule(boolean delayOnSessionUpdate) {
            properties.put(YSNSnoopy.OPTIONS_KEY.DELAY_FLUSH, delayOnSessionUpdate);
            return this;
        }

        /**
         * Enable the use of Flurry pulse. Ignored when GDPR applies.
         */
        public Initializer enableFlurryPulse(boolean enableFlurryPulse) {
            final Context context = properties.get(YSNSnoopy.OPTIONS_KEY.APPLICATION);
            // GDPR is evaluated when this builder method runs, not at init. While GDPR applies,
            // pulse stays off whatever is passed.
            boolean enablePulse = enableFlurryPulse && !PrivacyTrapsManager.with(context).isGDPR();
            this.properties.put(YSNSnoopy.OPTIONS_KEY.ENABLE_FLURRY_PULSE, enablePulse);
            return this;
        }

        /**
         * Passes a list of FlurryModules to configure the FlurryAgent.
         */
        public Initializer flurryModules(List<FlurryModule> flurryModules) {
            this.properties.put(YSNSnoopy.OPTIONS_KEY.FLURRY_MODULES, flurryModules);
            return this;
        }

        /**
         * Whether Flurry counts background sessions as DAUs.
         */
        public Initializer flurryIncludeBackgroundSessionsAsDAUs(boolean includeBackgroundSessionsAsDAus) {
            this.properties.put(YSNSnoopy.OPTIONS_KEY.FLURRY_INCLUDE_BACKGROUND_SESSIONS_AS_DAUS, includeBackgroundSessionsAsDAus);
            return this;
        }

        /**
         * This should be called by clients to complete the setup process.
         */
        public void init() {
            // Only the first init in the process takes effect. Later calls are ignored.
            Analytics.init(this);
        }
    }
}
