package com.yahoo.mobile.client.share.metrics;

/**
 * Represents a metric-labeled time split of an execution.
 * 
 * You should set the start/end times BEFORE you try to access {@link #getMetricValue()}.
 * 
 * @see IMetricsLoggable
 *
 */
public class StopWatchSplit implements IMetricsLoggable {

    private String label            = null;
    private String metricName       = null;
    /**
     * The constructor always overwrites this default with the unit passed in. getMetricUnit calls
     * name() on it, so the unit must not be null.
     */
    private MetricsUnit metricUnit  = MetricsUnit.none;

    private long   start;
    private long   end;

    public StopWatchSplit(String label, String metricName, MetricsUnit unit) {
        this.label = label;
        this.metricName = metricName;
        this.metricUnit = unit;
    }

    public void setStart(long startTime) {
        start = startTime;
    }

    public void setEnd(long endTime) {
        end = endTime;
    }

    @Override
    public String getMetricValue() {
        // A negative split, such as end left unset after start, reports "0". Example: start 1500,
        // end 1200 gives "0"; start 1200, end 1500 gives "300". The times are not converted into
        // metricUnit.
        if (end < start) {
            return Long.toString(0);
        }
        return Long.toString(end-start);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getMetricName() {
        return metricName;
    }

    @Override
    public String getMetricUnit() {
        return metricUnit.name();
    }

}
