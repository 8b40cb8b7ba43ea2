/*
 * Checks OathAnalytics before init. An event logged before init is dropped. A global parameter and
 * a user id set before init are applied once init runs, which shows in the messages logged under
 * FlurryAgent. Before init there is also no space id, and the app does not count as foreground.
 */
package com.quatador.mobile.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quatador.mobile.analytics.helper.EventParamMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Calls made before init. The plain Application does not init analytics, and the instrumented
 * package gives this class a sandbox of its own, where nothing else has done so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.quatador.mobile.analytics.helper")
public class OathAnalyticsBeforeInitTest {

    @Test
    public void callsBeforeInitAreDroppedAndGlobalParamsAndUserIdKeptForInit() {
        // Logged before init; the assertion after init expects no trace of it.
        OathAnalytics.logEvent("early_event", com.quatador.mobile.analytics.Config.EventTrigger.UNCATEGORIZED, EventParamMap.withDefaults());
        OathAnalytics.setGlobalParameter("early_param", "kept");
        OathAnalytics.setUserId("early-user");
        assertNull(OathAnalytics.applicationSpaceId());
        assertFalse(OathAnalytics.isAppForeground());

        // Init runs only here, after the early calls, so the kept values must have been held until
        // now.
        OathAnalytics.with(RuntimeEnvironment.getApplication(), "1197806870", 10000).init();

        assertFalse(flurryLog(), flurryLog().contains("early_event"));
        // Global params and user id show up together on the first logEvent line after init.
        assertTrue(flurryLog(), flurryLog().contains("logEvent GlobalParam {early_param=kept} user=early-user"));
    }

    /**
     * Joins the messages Robolectric captured under the FlurryAgent tag, one per line, so tests
     * can match on a substring.
     */
    private static String flurryLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}
