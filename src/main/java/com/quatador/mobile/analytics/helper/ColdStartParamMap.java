/*
 * Gathers cold start report parameters in a typed map through chained setters that each put one
 * Config.TelemetryParam key and return the same instance.
 */
package com.quatador.mobile.analytics.helper;

import android.support.annotation.NonNull;

import com.quatador.mobile.analytics.Config;
import com.yahoo.mobile.client.android.snoopy.util.TypeSafeMap;

import java.util.Map;

/**
 * Builder for the parameter map of a cold start report.
 */
public final class ColdStartParamMap extends TypeSafeMap {

    @NonNull
    public ColdStartParamMap networkType(String networkType) {
        put(Config.TelemetryParam.NETWORK_TYPE, networkType);
        return this;
    }

    @NonNull
    public ColdStartParamMap ignoreSampling(boolean ignoreSampling) {
        put(Config.TelemetryParam.IGNORE_SAMPLING, ignoreSampling);
        return this;
    }

    @NonNull
    public ColdStartParamMap customParams(Map<String, String> customParams) {
        put(Config.TelemetryParam.CUSTOM_PARAMS, customParams);
        return this;
    }

    /**
     * Sole entry point, since the constructor is private; network type starts as "unknown" and
     * sampling is not ignored, while custom parameters stay unset until customParams is called.
     */
    @NonNull
    public static ColdStartParamMap withDefaults() {
        return new ColdStartParamMap()
                .networkType("unknown")
                .ignoreSampling(false);
    }

    private ColdStartParamMap() {
    }
}
