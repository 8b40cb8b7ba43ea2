package com.yahoo.mobile.client.android.snoopy;

import android.app.Application;
import android.location.Criteria;
import android.location.Location;

import com.flurry.android.Consent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryModule;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.mobile.client.android.snoopy.util.SnoopyUtils;
import com.yahoo.mobile.client.android.snoopy.util.TypeSafeMap;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NFactory;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Snoopy's core: routes events, global parameters and telemetry to its event stores, YI13N and
 * Flurry. The instance exists from the start, so calls made before start() are safe: global
 * parameters, the user id and the location criteria are kept, everything else is dropped.
 */
public class YSNSnoopy {

    /**
     * YI13N's flush period in seconds, and the longest one it allows, used when the app asks for
     * a delayed flush schedule.
     */
    private static final int FLUSH_FREQUENCY_SECONDS = 27;
    private static final int DELAYED_FLUSH_FREQUENCY_SECONDS = 45;
    private static final String CONFIG_OPTION_TARGETING_OPT_OUT = "ConfigOptionTargetingOptOut";
    private static final String ADS_OPTOUT = "adsoptout";
    /**
     * The YI13N batch parameter, which every event carries, that holds the user id.
     */
    private static final String USER_ID = "uid";

    private static final YSNSnoopy sInstance = new YSNSnoopy();

    private final List<YSNEventStore> mStores = new CopyOnWriteArrayList<YSNEventStore>();
    /**
     * Global parameters set before start, handed to the stores once they exist.
     */
    private final Map<String, Object> mPendingGlobalParams = new LinkedHashMap<String, Object>();
    private final AtomicLong mSequenceId = new AtomicLong();

    private volatile boolean mStarted;
    private YSNAppLifecycleEventGenerator mLifecycleGenerator;
    private YI13N mYI13N;
    private String mApplicationSpaceId;
    private Criteria mLocationCriteria;
    private String mUserId;

    /**
     * Usable before start: calls made before it are buffered or dropped.
     */
    public static YSNSnoopy getInstance() {
        return sInstance;
    }

    /**
     * Builds the stores and starts tracking; only the first call takes effect. The app id is the
     * YI13N space id and the Flurry API key.
     */
    public synchronized void start(YSNTypeSafeMap options) {
        if (mStarted) {
            return;
        }
        Application application = options.get(OPTIONS_KEY.APPLICATION);
        String appId = options.get(OPTIONS_KEY.APP_ID);
        YSNEnvironment environment = valueOrDefault(options.get(OPTIONS_KEY.ENVIRONMENT), YSNEnvironment.PRODUCTION);
        YSNLogLevel logLevel = valueOrDefault(options.get(OPTIONS_KEY.LOG_LEVEL), YSNLogLevel.YSNLogLevelNone);
        boolean delayFlush = valueOrDefault(options.get(OPTIONS_KEY.DELAY_FLUSH), false);
        boolean optOutTargeting = valueOrDefault(options.get(OPTIONS_KEY.OPTOUT_TARGETING), false);
        boolean enableLocation = valueOrDefault(options.get(OPTIONS_KEY.ENABLE_LOCATION), false);

        // YI13N comes first: the Flurry session listener and the lifecycle generator read it.
        Properties config = new Properties();
        config.setProperty("appspid", appId);
        config.setProperty("devmode", (environment == YSNEnvironment.DEVELOPMENT ? YI13N.DevMode.STAGING : YI13N.DevMode.PROD).toString());
        config.setProperty("flushfreq", String.valueOf(delayFlush ? DELAYED_FLUSH_FREQUENCY_SECONDS : FLUSH_FREQUENCY_SECONDS));
        config.setProperty("appname", application.getPackageName());
        String versionName = Utils.getAppVersion(application);
        if (versionName != null) {
            config.setProperty("appvers", versionName);
        }
        mYI13N = YI13NFactory.createDefault(config, application);
        mYI13N.enableLocationTracking(enableLocation);
        mApplicationSpaceId = appId;

        mStores.add(new YSNYI13NForwardingStore(mYI13N, Long.parseLong(appId)));
        mStores.add(new YSNFlurryForwardingStore(application,
                appId,
                logLevel,
                environment,
                valueOrDefault(options.get(OPTIONS_KEY.ENABLE_FLURRY_PULSE), false),
                null,
                options.get(OPTIONS_KEY.FLURRY_MODULES),
                enableLocation,
                valueOrDefault(options.get(OPTIONS_KEY.FLURRY_INCLUDE_BACKGROUND_SESSIONS_AS_DAUS), false),
                options.get(OPTIONS_KEY.FLURRY_CONSENT)));
        new YSNSnoopyEnvironment(application, mStores, environment, logLevel, appId);

        Properties cookieConfig = new Properties();
        cookieConfig.setProperty(CONFIG_OPTION_TARGETING_OPT_OUT, String.valueOf(optOutTargeting));
        YIDCookie.fetchCookieData(BCookieProviderFactory.getConfiguredDefault(application, cookieConfig), null);

        mLifecycleGenerator = new YSNAppLifecycleEventGenerator(mStores, application, logLevel);
        synchronized (mPendingGlobalParams) {
            mStarted = true;
            if (mUserId != null) {
                setUserId(mUserId);
            }
            if (mLocationCriteria != null) {
                setLocationCriteria(mLocationCriteria);
            }
            for (Map.Entry<String, Object> param : mPendingGlobalParams.entrySet()) {
                storeGlobalParameter(param.getKey(), param.getValue());
            }
            mPendingGlobalParams.clear();
        }
        application.registerActivityLifecycleCallbacks(mLifecycleGenerator.getActivityLifecycleCallback());
        mLifecycleGenerator.handleApplicationStarted();
    }

    /**
     * Builds the event and hands it to every store that takes its reason code. Dropped before
     * start.
     */
    public void logEventTrigger(String eventName,
                                YSNEventType eventType,
                                long spaceId,
                                boolean userInteraction,
                                Map<String, ?> params,
                                List<Map<String, String>> linkViews,
                                int reasonCode,
                                String sdkName,
                                YSNEventTrigger eventTrigger) {
        if (!mStarted) {
            return;
        }
        // A copy, since the factory adds its keys to the map it is given.
        Map<String, Object> eventParams = params == null ? null : new HashMap<String, Object>(params);
        YSNEvent event = YSNEventFactory.getInstance().generateEvent(eventType, eventName, spaceId, eventParams,
                linkViews, userInteraction, mLifecycleGenerator.getContainerType(),
                mLifecycleGenerator.getContainerState(), sdkName, getSequenceId(), eventTrigger);
        for (YSNEventStore store : mStores) {
            if (reasonCode <= store.getValidReasonCodeForStore()) {
                store.store(event);
            }
        }
        // The factory learns the previous screen from this.
        mLifecycleGenerator.notifyEventObservers(event);
    }

    public void logEvent(String eventName, boolean userInteraction, int reasonCode) {
        logEvent(eventName, userInteraction, null, reasonCode);
    }

    public void logEvent(String eventName, boolean userInteraction, Map<String, ?> params, int reasonCode) {
        logEventTrigger(eventName, YSNEventType.STANDARD, 0L, userInteraction, params, null, reasonCode, null,
                YSNEventTrigger.UNCATEGORIZED);
    }

    /**
     * Sent at once as its own request, to the given host or YI13N's default one.
     */
    public void logDirectEvent(String eventName, Map<String, ?> params, int samplingPercentage, String host) {
        if (!mStarted) {
            return;
        }
        mYI13N.logDirectEvent(eventName, YSNYI13NForwardingStore.toPageParams(params), samplingPercentage, host);
    }

    public void logLocationEvent(Location location, Map<String, ?> params) {
        if (!mStarted) {
            return;
        }
        Map<String, Object> objectParams = params == null ? null : new HashMap<String, Object>(params);
        mYI13N.logLocation(location, SnoopyUtils.getStringMapFromObjectMap(objectParams));
    }

    public void logTelemetry(YSNTelemetryEventType eventType, String json) {
        if (!mStarted) {
            return;
        }
        mYI13N.logTelemetry(eventType == YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm
                ? YI13N.TelemetryEventType.NETWORK_COMM : YI13N.TelemetryEventType.TIMEABLE, json);
    }

    public void setGlobalParameter(String key, String value) {
        setGlobalParameterValue(key, value);
    }

    public void setGlobalParameter(String key, Integer value) {
        setGlobalParameterValue(key, value);
    }

    private void setGlobalParameterValue(String key, Object value) {
        synchronized (mPendingGlobalParams) {
            if (!mStarted) {
                mPendingGlobalParams.put(key, value);
                return;
            }
        }
        storeGlobalParameter(key, value);
    }

    private void storeGlobalParameter(String key, Object value) {
        for (YSNEventStore store : mStores) {
            if (value instanceof Integer) {
                store.setGlobalParameter(key, (Integer) value);
            } else {
                store.setGlobalParameter(key, (String) value);
            }
        }
    }

    /**
     * Sends the user's current ads opt-out choice, read from the cached cookies, to every store.
     */
    public void logPrivacyPolicyGlobalParams() {
        setGlobalParameter(ADS_OPTOUT, YIDCookie.getEffectiveAdsOptout() ? 1 : 0);
    }

    /**
     * True while an activity of the app is resumed; false before start.
     */
    public boolean isAppForeground() {
        return mStarted && mLifecycleGenerator.isForeground();
    }

    /**
     * Decides which providers' fixes YI13N's location data reads. Kept before start and handed on
     * at start.
     */
    public void setLocationCriteria(Criteria criteria) {
        synchronized (mPendingGlobalParams) {
            mLocationCriteria = criteria;
            if (!mStarted) {
                return;
            }
        }
        mYI13N.setLocationCriteria(criteria);
    }

    /**
     * Every event sent after it carries the id: Flurry's, and YI13N's as a batch parameter. Kept
     * before start and handed on at start.
     */
    public void setUserId(String userId) {
        synchronized (mPendingGlobalParams) {
            mUserId = userId;
            if (!mStarted) {
                return;
            }
        }
        FlurryAgent.setUserId(userId);
        mYI13N.setBatchParam(USER_ID, userId);
    }

    public String getApplicationSpaceId() {
        return mApplicationSpaceId;
    }

    /**
     * The next number of this process's event sequence, from 0.
     */
    public long getSequenceId() {
        return mSequenceId.getAndIncrement();
    }

    private static <T> T valueOrDefault(T value, T defaultValue) {
        return value == null ? defaultValue : value;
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
