/*
 * Adapter that sends the privacy module's log calls through the public OathAnalytics API, so they
 * are dropped in the same way when analytics is not initialized or the name is empty.
 */
package com.quatador.mobile.analytics;

import com.quatador.mobile.analytics.helper.EventParamMap;
import com.quatador.mobile.analytics.helper.TelemetryParamMap;
import com.quatador.mobile.privacy.PrivacyLog;

import java.util.Map;

class PrivacyLogger implements PrivacyLog.Logger {

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        OathAnalytics.logEvent(eventName, Config.EventType.STANDARD,
                Config.EventTrigger.UNCATEGORIZED,
                EventParamMap.withDefaults()
                        .customParams(params)
        );
    }

    @Override
    public void logTelemetry(String operation, Map<String, String> params) {
        // Passes a fixed URL, a 100 ms duration and status 200, with the caller's map as custom
        // params.
        OathAnalytics.logTelemetry(operation, "http://telemetry.example", 100, 200,
                TelemetryParamMap.withDefaults()
                        .customParams(params)
        );
    }
}
