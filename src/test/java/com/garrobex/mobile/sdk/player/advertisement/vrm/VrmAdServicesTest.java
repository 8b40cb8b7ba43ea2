/*
 * Robolectric test of VrmAdServices against StandInServer. prepareTasks fetches the slot's config
 * and reports task groups through a Recorder callback. The test then launches tasks one at a time,
 * and each launch resolves an ad or records an error. The case with ads follows a wrapper to an
 * inline ad. The fallback case has three sources in the first group fail in different ways, then
 * uses the next group's inline ad. Another case checks that an unknown slot yields no groups. The
 * last checks the soft and hard timers. All callbacks go through a Handler on the main looper, so
 * the tests must idle that looper to see them.
 */
package com.garrobex.mobile.sdk.player.advertisement.vrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.garrobex.mobile.sdk.player.advertisement.AdServices;
import com.garrobex.mobile.sdk.player.advertisement.utils.Task;
import com.garrobex.mobile.sdk.player.model.EmptyDataException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import testsupport.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VrmAdServicesTest {
    /**
     * The slot name is appended to this base to pick the server's config.
     */
    private static final String VRM = "https://ads.video.example/vrm?slot=";

    /**
     * JUnit makes a new instance per test, so each test starts with an empty Recorder.
     */
    private final Recorder recorder = new Recorder();

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void resolvesConfigThroughWrapperToAd() throws Exception {
        VrmAdServices services = services("preroll");
        services.prepareTasks();
        await(() -> recorder.ready);
        assertEquals("preroll", recorder.slot);
        assertNotNull(recorder.txid);
        assertEquals(2, recorder.groups.size());

        Task<VrmAd, VrmSource> task = recorder.groups.get(0).get(0);
        // Launch returns before the ad is resolved; the wait on isWorking covers the network hops.
        services.launch(task);
        await(() -> !task.isWorking());

        VrmAd ad = task.getAd();
        assertEquals("https://ads.video.example/media/car-200.mp4", ad.adVideoUrl);
        assertEquals("https://www.carnews.example/sedan", ad.targetUrl);
        assertNull(ad.vastAdTagURI);
        // Impression pixels from the wrapper come before the inline ad's own pixels, so both hops'
        // trackers fire.
        assertArrayEquals(new String[]{"https://ads.video.example/pixel/wrap-impression",
                "https://ads.video.example/pixel/impression?ad=car-200"}, ad.pixels.impression);
        assertEquals(2, ad.pixels.start.length);
        assertEquals("wrapnet", ad.getVrmSource().getVendor());
        // Two hops: the wrapper, then the inline document it points to.
        assertEquals(2, task.getHops());
        assertEquals(1, recorder.finished.size());
        // Checks that the inline fetch sent the user agent given to the constructor.
        assertTrue(StandInServer.log("ads.log").contains("GET /vast/inline-1.xml UA=AutoblogTest"));
    }

    @Test
    public void failedAndSlowSourcesMoveOnToTheNextGroup() throws Exception {
        VrmAdServices services = services("fallback");
        services.prepareTasks();
        await(() -> recorder.ready);
        List<Task<VrmAd, VrmSource>> first = recorder.groups.get(0);
        for (Task<VrmAd, VrmSource> task : first) {
            services.launch(task);
        }
        // Waits for all three first-group tasks to finish, whatever their result.
        await(() -> recorder.finished.size() == 3);

        for (Task<VrmAd, VrmSource> task : first) {
            assertFalse(task.hasAd());
        }
        // Each source fails in its own way: an empty answer, an HTTP 404, and a read slower than
        // the timeout.
        assertTrue(first.get(0).getError() instanceof EmptyDataException);
        assertTrue(first.get(1).getError().getMessage().contains("404"));
        assertTrue(first.get(2).getError() instanceof SocketTimeoutException);

        // Nothing filled: the next group's inline VAST answers within launch().
        Task<VrmAd, VrmSource> house = recorder.groups.get(1).get(0);
        // No wait follows, because the house ad's VAST is inline and needs no network fetch.
        services.launch(house);
        assertEquals("https://ads.video.example/media/house-1.mp4", house.getAd().adVideoUrl);
        assertEquals(4, recorder.finished.size());
    }

    @Test
    public void unknownSlotReportsNoTasks() throws Exception {
        // An unknown slot still fires onTasksReady, but with null groups and a null transaction
        // id.
        services("none").prepareTasks();
        await(() -> recorder.ready);
        assertNull(recorder.groups);
        assertNull(recorder.txid);
    }

    @Test
    public void timerReportsSoftThenHardTimeoutUntilCancelled() {
        VrmAdServices services = services("preroll");
        // With the 1000 and 3000 ms values from services(), the soft timeout fires at 1000 ms of
        // looper time and the hard one at 3000 ms, which is 1000 + 2000 below.
        services.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        assertEquals(1, recorder.soft);
        assertEquals(0, recorder.hard);
        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        assertEquals(1, recorder.hard);

        services.startTimer();
        // Cancel right after a restart: 5000 ms later neither count has moved, so cancel removed
        // both pending timeouts.
        services.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(5000, TimeUnit.MILLISECONDS);
        assertEquals(1, recorder.soft);
        assertEquals(1, recorder.hard);
    }

    private VrmAdServices services(String slot) {
        // Arguments are the config URL, the user agent, the soft and hard timeouts in ms, and the
        // Handler that runs the callbacks.
        VrmAdServices services = new VrmAdServices(VRM + slot, "AutoblogTest", 1000, 3000, new Handler(Looper.getMainLooper()));
        services.addCallback(recorder);
        return services;
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s in all, so
     * background fetches can post their results to the Handler.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Stores whatever each callback reports, for the tests to read. finished is a
     * CopyOnWriteArrayList, so adds from callbacks and the test's size reads need no lock.
     */
    private static class Recorder implements AdServices.Callback<VrmAd, VrmSource> {
        boolean ready;
        List<List<Task<VrmAd, VrmSource>>> groups;
        String txid;
        String slot;
        int soft;
        int hard;
        final List<Task<VrmAd, VrmSource>> finished = new CopyOnWriteArrayList<>();

        @Override
        public void onSoftTimeoutReached() {
            soft++;
        }

        @Override
        public void onHardTimeoutReached() {
            hard++;
        }

        @Override
        public void onTasksReady(List<List<Task<VrmAd, VrmSource>>> taskLists, String txid, String slot) {
            groups = taskLists;
            this.txid = txid;
            this.slot = slot;
            ready = true;
        }

        @Override
        public void onTaskLaunched(Task<VrmAd, VrmSource> task) {
        }

        @Override
        public void onTaskFinished(Task<VrmAd, VrmSource> task) {
            finished.add(task);
        }
    }
}
