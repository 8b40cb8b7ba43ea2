/*
 * Checks that MetricsLogger.logAndTrack writes a StopWatchSplit into the log buffer as an
 * error-level line, tagged with the split's group and showing its name, duration and unit.
 */
package com.yahoo.mobile.client.share.metrics;

import static org.junit.Assert.assertTrue;

import com.yahoo.mobile.client.share.logging.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetricsLoggerTest {
    @Test
    public void stopWatchSplitIsLoggedAsAMetric() {
        // Log must be initialized so the metric lines land in the buffer read below.
        Log.Initialize(RuntimeEnvironment.getApplication());
        StopWatchSplit split = new StopWatchSplit("Startup", "load", MetricsUnit.none);
        split.setStart(1200);
        split.setEnd(1500);
        // 1500 minus 1200 gives Value [300].
        MetricsLogger.logAndTrack(split);
        // a split that ends before it starts counts as 0
        split.setEnd(1000);
        MetricsLogger.logAndTrack(split);

        String logs = Log.getLogBuffer().readLogs();
        assertTrue(logs, logs.contains("E/Startup: Metric [load] Value [300] (none)"));
        assertTrue(logs.contains("E/Startup: Metric [load] Value [0] (none)"));
    }
}
