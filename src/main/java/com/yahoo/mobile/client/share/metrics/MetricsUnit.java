package com.yahoo.mobile.client.share.metrics;

/**
 * Units a metric is reported in.
 */
public enum MetricsUnit {
    none
}
