/*
 * Builds the parameter map for an analytics event: withDefaults creates the instance, and each
 * setter puts one Config.EventParam key into the inherited typed map and returns this, so calls
 * chain. Keys whose setter is never called are not put by this class.
 */
package com.quatador.mobile.analytics.helper;

import android.support.annotation.NonNull;

import com.quatador.mobile.analytics.Config;
import com.yahoo.mobile.client.android.snoopy.util.TypeSafeMap;

import java.util.List;
import java.util.Map;

/**
 * Builder for the parameter map of an analytics event.
 */
public final class EventParamMap extends TypeSafeMap {

    /**
     * Presets three keys: the event counts as a user interaction, carries the USER_ANALYTICS
     * reason code and has space id 0; a setter called afterwards puts that key again with the
     * caller's value.
     */
    @NonNull
    public static EventParamMap withDefaults() {
        return new EventParamMap()
                .userInteraction(true)
                .reasonCode(Config.ReasonCode.USER_ANALYTICS)
                .eventSpaceId(0L);
    }

    @NonNull
    public EventParamMap userInteraction(boolean userInteraction) {
        put(Config.EventParam.USER_INTERACTION, userInteraction);
        return this;
    }

    @NonNull
    public EventParamMap reasonCode(Config.ReasonCode code) {
        put(Config.EventParam.REASON_CODE, code);
        return this;
    }

    @NonNull
    public EventParamMap eventSpaceId(long spaceId) {
        put(Config.EventParam.SPACE_ID, spaceId);
        return this;
    }

    @NonNull
    public EventParamMap sdkName(String sdkName) {
        put(Config.EventParam.SDK_NAME, sdkName);
        return this;
    }

    @NonNull
    public EventParamMap linkedViews(List<Map<String, String>> linkedViews) {
        put(Config.EventParam.LINKED_VIEWS, linkedViews);
        return this;
    }

    /**
     * Unlike the other map setter in this family, values may be of any type under string keys.
     */
    @NonNull
    public EventParamMap customParams(Map<String, ?> customParams) {
        put(Config.EventParam.CUSTOM_PARAMS, customParams);
        return this;
    }

    @NonNull
    public EventParamMap hostName(String hostName) {
        put(Config.EventParam.LOG_DIRECT_HOST_NAME, hostName);
        return this;
    }

    /**
     * Private, so withDefaults is the only way to create one.
     */
    private EventParamMap() {
    }
}
