/*
 * End-to-end tests of the analytics calls. Each test sends events and polls the log files written
 * by StandInServer for a line holding that test's random nonce. The yql log is read only past the
 * length recorded in setUp, so events from earlier tests are skipped. awaitYqlEvent flushes YI13N
 * between scans, because events wait in a buffer before upload. Flurry output is checked through
 * log messages captured under FlurryAgent.
 */
package com.quatador.mobile.analytics;

import static org.junit.Assert.assertTrue;

import com.quatador.mobile.analytics.Config.ColdStart;
import com.quatador.mobile.analytics.helper.ColdStartParamMap;
import com.quatador.mobile.analytics.helper.EventParamMap;
import com.quatador.mobile.analytics.helper.TelemetryParamMap;
import com.yahoo.mobile.client.android.snoopy.YSNYI13NUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.UUID;

import blog.auto.aol.Activity.SearchActivity;
import blog.auto.aol.AutoblogMetricsApplication;
import testsupport.StandInServer;

/**
 * The app's analytics calls, through the facade, Snoopy and YI13N, to the stand-in collector. The
 * instrumented package gives this class a sandbox of its own, so that YI13N starts here, with the
 * file observer that reports its batch files as a device does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.flurry.android.impl.core.log")
public class OathAnalyticsTest {
    /**
     * Random per test instance, so a match in the shared logs can only come from this test.
     */
    private final String nonce = UUID.randomUUID().toString();
    /**
     * Length of the yql log before the test; searches start here.
     */
    private int yqlBefore;

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the app starts YI13N, so that its first uploads find the collector.
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        yqlBefore = StandInServer.log("yql-events.log").length();
    }

    @Test
    public void searchPageViewReachesCollectorWithStrippedParams() throws Exception {
        // Building the activity is enough to send its page view.
        Robolectric.buildActivity(SearchActivity.class).setup();

        String event = awaitYqlEvent("\"_sn\":\"wab : Autoblog Search\"");
        assertTrue(event, event.contains("\"t\":\"pv\"") && event.contains("\"pageType\":\"wab : channel-search\""));
        // Params sent with the "amc." prefix arrive without it, as pageType and searchTerm.
        assertTrue(event, !event.contains("amc."));
    }

    @Test
    public void eventWithCustomParamsReachesCollectorAndFlurry() throws Exception {
        AutoblogMetricsApplication.event("EVENT: Autoblog Search", Collections.singletonMap("amc.searchTerm", nonce));

        String event = awaitYqlEvent(nonce);
        assertTrue(event, event.contains("\"_E\":\"EVENT: Autoblog Search\"") && event.contains("\"searchTerm\":\"" + nonce + "\""));
        assertTrue(flurryLog(), flurryLog().contains("logEvent EVENT: Autoblog Search {") && flurryLog().contains("searchTerm=" + nonce));
    }

    @Test
    public void userIdReachesTheNextEventInCollectorAndFlurry() throws Exception {
        // The user id must reach the event sent after it, both in the collector and in Flurry.
        OathAnalytics.setUserId("uid-" + nonce);
        AutoblogMetricsApplication.event("EVENT: Autoblog Share", Collections.singletonMap("amc.shareVia", nonce));

        String event = awaitYqlEvent("\"shareVia\":\"" + nonce);
        assertTrue(event, event.contains("\"uid\":\"uid-" + nonce + "\""));
        assertTrue(flurryLog(), flurryLog().contains("shareVia=" + nonce) && flurryLog().contains("user=uid-" + nonce));
    }

    @Test
    public void telemetryColdStartAndMemoryStatsReachCollectorOnceEnabled() throws Exception {
        // Telemetry is enabled before anything is logged, so all three calls below are sent.
        OathAnalytics.enableTelemetry(RuntimeEnvironment.getApplication(), true);
        OathAnalytics.logTelemetry("feed", "https://www.news-site.example/feed", 120, 200,
                TelemetryParamMap.withDefaults().requestId(nonce));
        OathAnalytics.logColdStartStats(ColdStart.COLD_START, 850,
                ColdStartParamMap.withDefaults().customParams(Collections.singletonMap("run", nonce)));
        OathAnalytics.logMemoryStats(RuntimeEnvironment.getApplication(), "memory_" + nonce);

        // Each of the three events is found by its own nonce-bearing field. The telemetry
        // requestId is sent as rid, and the cold-start custom param "run" as c-run.
        String network = awaitYqlEvent("\"rid\":\"" + nonce);
        assertTrue(network, network.contains("\"t\":\"telemetry\"") && network.contains("\"name\":\"feed\""));
        String coldStart = awaitYqlEvent("\"c-run\":\"" + nonce);
        assertTrue(coldStart, coldStart.contains("\"name\":\"cold_start\"") && coldStart.contains("\"dur\":\"850\""));
        String memory = awaitYqlEvent("\"name\":\"memory_" + nonce);
        assertTrue(memory, memory.contains("\"memory\":"));
    }

    @Test
    public void directEventReachesGeoEndpoint() throws Exception {
        // Baseline for the geo log, for the same reason as yqlBefore.
        int before = StandInServer.log("geo-events.log").length();
        OathAnalytics.logDirectEvent("share_tap", EventParamMap.withDefaults()
                .customParams(Collections.singletonMap("ref", nonce)), 100);

        // Polls up to 100 times at 200 ms, about 20 s, with no flush, since this path is read
        // straight from the geo log.
        for (int i = 0; i < 100 && !StandInServer.log("geo-events.log").substring(before).contains(nonce); i++) {
            Thread.sleep(200);
        }
        String beacons = StandInServer.log("geo-events.log").substring(before);
        assertTrue(beacons, beacons.contains("geo.yahoo.com") && beacons.contains("_E=share_tap") && beacons.contains("ref=" + nonce));
    }

    /**
     * Flushes YI13N's buffer until the collector has logged the event holding the text.
     */
    private String awaitYqlEvent(String text) throws Exception {
        // Up to 250 scans at 200 ms, about 50 s. Each scan checks only lines after yqlBefore and
        // then flushes, so buffered events reach the collector before the next look.
        for (int i = 0; i < 250; i++) {
            for (String line : StandInServer.log("yql-events.log").substring(yqlBefore).split("\n")) {
                if (line.contains(text)) {
                    return line;
                }
            }
            YSNYI13NUtil.getYI13NInstance().flush();
            Thread.sleep(200);
        }
        throw new AssertionError("no collector event holds " + text);
    }

    /**
     * Same joining of FlurryAgent messages as in the before-init test.
     */
    private static String flurryLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}
