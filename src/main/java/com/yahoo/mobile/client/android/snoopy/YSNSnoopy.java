package com.yahoo.mobile.client.android.snoopy;

import android.app.Application;

import com.flurry.android.Consent;
import com.flurry.android.FlurryModule;
import com.yahoo.mobile.client.android.snoopy.util.TypeSafeMap;

import java.util.List;

/**
 * Snoopy's core: routes events, global parameters and telemetry to its event stores.
 */
public class YSNSnoopy {

    private static final YSNSnoopy sInstance = new YSNSnoopy();

    /**
     * Usable before start: calls made before it are buffered or dropped.
     */
    public static YSNSnoopy getInstance() {
        return sInstance;
    }

    public enum YSNEventType {
        STANDARD,
        NOTIFICATION,
        LIFECYCLE,
        SCREENVIEW,
        TIMED_START,
        TIMED_END
    }

    public enum YSNEventTrigger {
        LIFECYCLE,
        UNCATEGORIZED,
        SCREEN_VIEW
    }

    /**
     * Sent to every store as the "at" global parameter.
     */
    public enum YSNEnvironment {
        DEVELOPMENT,
        PRODUCTION
    }

    public enum YSNLogLevel {
        YSNLogLevelNone(0),
        YSNLogLevelBasic(1),
        YSNLogLevelVerbose(2);

        private final int mVal;

        YSNLogLevel(int val) {
            mVal = val;
        }

        public int getVal() {
            return mVal;
        }
    }

    public enum YSNTelemetryEventType {
        YSNTelemetryEventTypeTimeable,
        YSNTelemetryEventTypeNetworkComm
    }

    /**
     * Keys of the start options.
     */
    public static final class OPTIONS_KEY {
        public static final TypeSafeMap.Key<Application> APPLICATION = new TypeSafeMap.Key<>("application");
        public static final TypeSafeMap.Key<String> APP_ID = new TypeSafeMap.Key<>("appId");
        public static final TypeSafeMap.Key<Long> SESSION_TIMEOUT = new TypeSafeMap.Key<>("sessionTimeout");
        public static final TypeSafeMap.Key<YSNEnvironment> ENVIRONMENT = new TypeSafeMap.Key<>("environment");
        public static final TypeSafeMap.Key<String> FLAVOR = new TypeSafeMap.Key<>("flavor");
        public static final TypeSafeMap.Key<YSNLogLevel> LOG_LEVEL = new TypeSafeMap.Key<>("logLevel");
        public static final TypeSafeMap.Key<Boolean> ENABLE_LOCATION = new TypeSafeMap.Key<>("enableLocation");
        public static final TypeSafeMap.Key<Boolean> OPTOUT_TARGETING = new TypeSafeMap.Key<>("optoutTargeting");
        public static final TypeSafeMap.Key<Boolean> DELAY_FLUSH = new TypeSafeMap.Key<>("delayFlush");
        public static final TypeSafeMap.Key<Boolean> ENABLE_FLURRY_PULSE = new TypeSafeMap.Key<>("enableFlurryPulse");
        public static final TypeSafeMap.Key<Boolean> FLURRY_INCLUDE_BACKGROUND_SESSIONS_AS_DAUS = new TypeSafeMap.Key<>("flurryIncludeBackgroundSessionsAsDAUs");
        public static final TypeSafeMap.Key<List<FlurryModule>> FLURRY_MODULES = new TypeSafeMap.Key<>("flurryModules");
        public static final TypeSafeMap.Key<Consent> FLURRY_CONSENT = new TypeSafeMap.Key<>("flurryConsent");

        private OPTIONS_KEY() {
        }
    }

    /**
     * Start options, keyed by OPTIONS_KEY.
     */
    public static final class YSNTypeSafeMap extends TypeSafeMap {

        public static YSNTypeSafeMap with(Application application, String appId, long sessionTimeout) {
            YSNTypeSafeMap map = new YSNTypeSafeMap();
            map.put(OPTIONS_KEY.APPLICATION, application);
            map.put(OPTIONS_KEY.APP_ID, appId);
            map.put(OPTIONS_KEY.SESSION_TIMEOUT, sessionTimeout);
            return map;
        }

        private YSNTypeSafeMap() {
        }
    }
}
