package com.yahoo.uda.yi13n;

import android.location.Criteria;
import android.location.Location;

import java.util.Map;

/**
 * Event logging: events, screen views, clicks, lifecycle and telemetry go into batches that are
 * uploaded to the collector; direct events are sent at once. YI13NFactory gives the instance.
 */
public interface YI13N {

    /**
     * Value of the config key "devmode"; it picks the collector and is sent as yhlEnv.
     */
    enum DevMode {
        PROD, STAGING, DEBUG, MANUAL
    }

    /**
     * toString gives the event name ("_E") that logLifeCycleEvent logs.
     */
    enum LifeCycleEventType {
        APP_START("app_start"), APP_STOP("app_stop"), APP_ACTIVE("app_act"), APP_INACTIVE("app_inact");

        private final String mName;

        LifeCycleEventType(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    enum TelemetryEventType {
        TIMEABLE, NETWORK_COMM
    }

    interface CompletionCallback {
        void onCompleted(int status);
    }

    void forceRefreshAsync(CompletionCallback callback);

    void logEvent(long spaceId, String eventName, PageParams pageParams, LinkViews viewList);

    void logEvent(long spaceId, String eventName, PageParams pageParams);

    void logEvent(String eventName, PageParams pageParams);

    void logLifeCycleEvent(LifeCycleEventType lifeCycleType, PageParams pageParam);

    void logScreenview(String screenName, long spaceId, PageParams pageParams, LinkViews viewList);

    void logScreenview(String screenName, PageParams pageParams);

    void logDirectEvent(String eventName, PageParams pageParams, int samplingPercentage);

    void logDirectEvent(String eventName, PageParams pageParams, int samplingPercentage, String host);

    void logTelemetry(TelemetryEventType eventType, String data);

    void logLocation(Location location, Map<String, String> params);

    void setBatchParam(String key, String value);

    void setBatchParam(String key, Integer value);

    void enableLocationTracking(boolean enabled);

    void setLocationCriteria(Criteria criteria);

    void setCookieValue(String name, String value);

    void flush();

    int getFirstVisitTimestamp();
}
