package com.yahoo.uda.yi13n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.yahoo.uda.yi13n.internal.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.StandInServer;

/**
 * The instrumented package gives this class a sandbox of its own, so that the YI13N it starts is
 * not one that an app test started earlier.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.yahoo.uda.yi13n.util")
public class YI13NTest {

    @Test
    public void eventsScreenViewsAndDirectEventsReachTheCollectors() throws Exception {
        StandInServer.start();
        // The server logs keep the lines of earlier runs, so every marker carries this timestamp
        // and matches only lines written by this run.
        String run = Long.toString(System.currentTimeMillis());
        Properties config = new Properties();
        config.setProperty("appspid", "954006003");
        config.setProperty("appname", "Autoblog");
        YI13N yi13n = YI13NFactory.createDefault(config, RuntimeEnvironment.getApplication());
        // Blocks until the first forced refresh reports back, so logging starts only after it has
        // completed.
        refresh(yi13n);

        yi13n.setBatchParam("run", run);
        PageParams params = new PageParams();
        params.addPair("make", "Ford");
        yi13n.logEvent("tap" + run, params);
        yi13n.logScreenview("home" + run, new PageParams());
        yi13n.logTelemetry(YI13N.TelemetryEventType.TIMEABLE, "{\"run\":" + run + "}");
        PageParams launch = new PageParams();
        launch.addPair("launch", run);
        yi13n.logLifeCycleEvent(YI13N.LifeCycleEventType.APP_START, launch);
        // Each line of yql-events.log is parsed as one JSON object, so the marker has to match the
        // JSON exactly as the server writes it, with no spaces.
        JSONObject event = new JSONObject(await("yql-events.log", "\"_E\":\"tap" + run + "\""));
        assertEquals("analytics.query.example", event.getString("host"));
        assertEquals("ev", event.getJSONObject("event").getString("t"));
        JSONObject pp = event.getJSONObject("event").getJSONObject("pp");
        assertEquals("Ford", pp.getString("make"));
        // The value given to setBatchParam is expected inside the event's pp, next to the logEvent
        // pair.
        assertEquals(run, pp.getString("run"));
        assertEquals("Autoblog", pp.getString("_an"));
        assertTrue(event.getJSONObject("bp").has("_batno"));
        JSONObject view = new JSONObject(await("yql-events.log", "\"_sn\":\"home" + run + "\"")).getJSONObject("event");
        assertEquals("pv", view.getString("t"));
        // The telemetry payload at 55 is passed as a raw JSON string, so the same text is expected
        // verbatim on the logged line.
        JSONObject telemetry = new JSONObject(await("yql-events.log", "{\"run\":" + run + "}")).getJSONObject("event");
        assertEquals("TIMEABLE", telemetry.getJSONObject("_telemetry").getString("type"));
        JSONObject start = new JSONObject(await("yql-events.log", "\"launch\":\"" + run + "\"")).getJSONObject("event");
        assertEquals("app_start", start.getJSONObject("pp").getString("_E"));

        // an upload that fails (no route to the collector) stays on disk and goes out on a later pass
        final CountDownLatch tried = new CountDownLatch(1);
        // The default selector is kept so that the finally block can restore it; without that,
        // later network calls in this JVM would still go to the unreachable proxy.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                tried.countDown();
                // A .invalid host never resolves, so any connection through this proxy fails; the
                // countdown records that an upload actually reached the network step.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("offline.invalid", 80)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            yi13n.logEvent("offline" + run, new PageParams());
            yi13n.flush();
            // Waiting on the latch ensures the flush attempted its upload while the proxy was
            // still in place, before the finally block removes it.
            assertTrue(tried.await(30, TimeUnit.SECONDS));
        } finally {
            ProxySelector.setDefault(direct);
        }
        // At most 30 passes, each a forced refresh followed by a 1 s sleep, until the stored event
        // shows up in the log.
        for (int i = 0; i < 30 && !StandInServer.log("yql-events.log").contains("offline" + run); i++) {
            refresh(yi13n);
            Thread.sleep(1000);
        }
        await("yql-events.log", "\"_E\":\"offline" + run + "\"");

        // params still holds make=Ford from the first event, so the direct event carries both make
        // and trim.
        params.addPair("trim", "XLT");
        yi13n.logDirectEvent("direct" + run, params, 100);
        // Direct events go to a separate log as space-separated key=value text rather than JSON,
        // so plain substring checks are used.
        String beacon = await("geo-events.log", " _E=direct" + run);
        // The s value is the appspid set in the config.
        assertTrue(beacon.startsWith("geo.yahoo.com s=954006003 "));
        assertTrue(beacon.contains(" make=Ford") && beacon.contains(" trim=XLT") && beacon.contains(" run=" + run));
        // the config gives no app version, so the package's version goes in the user agent
        assertTrue(beacon, beacon.contains("User-Agent: YahooMobile/1.0 (Autoblog; 1.0); "));
    }

    @Test
    public void validateDropsInvalidKeysAndValuesWithControlCharacters() throws Exception {
        PageParams params = new PageParams();
        // the way batch params come in: keys are not checked on the way in
        Utils.addToPageParams(params, new JSONObject().put("make", "Ford Motor").put("bad key", "x").put("model", "F-150\nRaptor"));
        // "bad key" fails because of its space and the model value fails because of its newline,
        // so only make survives; a space inside a value is kept.
        params.validate();
        assertEquals("{\"make\":\"Ford Motor\"}", params.toJSONObject().toString());
    }

    /**
     * The status passed to onCompleted is ignored: only the arrival of the callback within 30 s is
     * checked.
     */
    private static void refresh(YI13N yi13n) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        yi13n.forceRefreshAsync(new YI13N.CompletionCallback() {
            @Override
            public void onCompleted(int status) {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** The first line of the server log that holds the marker, waiting up to 30 s for it. */
    private static String await(String log, String marker) throws Exception {
        // 300 passes of 100 ms give the 30 s limit; each pass rereads the whole log from the
        // start.
        for (int i = 0; i < 300; i++) {
            for (String line : StandInServer.log(log).split("\n")) {
                if (line.contains(marker)) {
                    return line;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(marker + " not in " + log);
    }
}
