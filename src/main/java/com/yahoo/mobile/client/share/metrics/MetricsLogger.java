package com.yahoo.mobile.client.share.metrics;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

/**
 * (Base) Implementation of a metrics logger. Logs metrics when the log level allows error output.
 *
 */
public class MetricsLogger {

    private static final String TAG                 = "MetricsLogger";

    /**
     * Arguments in order: name, value, unit, e.g. "Metric [load] Value [120] (none)".
     */
    private static final String LOG_TEMPLATE        = "Metric [%s] Value [%s] (%s)";

    /**
     * Sole constructor.
     */
    public MetricsLogger() {
    }

    /**
     * Logs and tracks the metric.
     *
     * @param metric the metric to log; ignored if null
     */
    public static void logAndTrack(final IMetricsLoggable metric) {

        if (metric == null) {
            return;
        }

        if (Log.sLogLevel <= Log.ERROR) {
            // An empty label falls back to TAG as the log tag.
            Log.e(Util.isEmpty(metric.getLabel()) ? TAG : metric.getLabel(), String.format(LOG_TEMPLATE,
                    metric.getMetricName(), metric.getMetricValue(), metric.getMetricUnit()));
        }

    }
}
