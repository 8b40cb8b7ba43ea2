package com.yahoo.mobile.client.share.metrics;

/**
 * A metric that MetricsLogger can log: a label, a name, a value and its unit.
 */
public interface IMetricsLoggable {
    String getMetricValue();

    String getLabel();

    String getMetricName();

    String getMetricUnit();
}
