package com.yahoo.mobile.client.android.snoopy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Lifecycle events of the app started by AutoblogMetricsApplication. The instrumented package
 * gives this class a sandbox of its own, so that Snoopy starts with this test's Application, the
 * one whose activities report to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.yahoo.mobile.client.android.snoopy.partner")
public class YSNSnoopyLifecycleTest {

    @Test
    public void appStartAndActivityResumeAndPauseGiveLifecycleEvents() {
        assertTrue(flurryLog(), flurryLog().contains("logEvent app_start {"));
        // Snoopy's own events (reason code 2) do not go to Flurry.
        assertFalse(flurryLog(), flurryLog().contains("snpy_event_seq_reset"));

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(flurryLog(), flurryLog().contains("logEvent app_act {"));
        assertTrue(YSNSnoopy.getInstance().isAppForeground());

        activity.pause();
        assertTrue(flurryLog(), flurryLog().contains("logEvent app_inact {"));
        assertFalse(YSNSnoopy.getInstance().isAppForeground());
    }

    private static String flurryLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}
