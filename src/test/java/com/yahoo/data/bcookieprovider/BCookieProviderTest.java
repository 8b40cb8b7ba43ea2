/*
 * Tests BCookieProvider built over the Robolectric application. It covers default cookie values,
 * the B cookie surviving into a new provider instance, setCookies taking an extended B and
 * refusing a malformed one, and change observers. The test thread reads cookies through
 * cookieData, which runs getCookieData on a worker thread. Results from callbacks on the
 * provider's own threads come back through blocking queues polled for up to 20 seconds.
 */
package com.yahoo.data.bcookieprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BCookieProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** getCookieData refuses the main looper, which is the test's thread. */
    private static CookieData cookieData(final BCookieProvider provider) throws Exception {
        // A new single-thread executor per call. get with a 20-second limit turns a hang into a
        // TimeoutException.
        return Executors.newSingleThreadExecutor().submit(new Callable<CookieData>() {
            @Override
            public CookieData call() {
                return provider.getCookieData();
            }
        }).get(20, TimeUnit.SECONDS);
    }

    private BCookieProvider newProvider() {
        // Builds with an empty Properties configuration. Each provider reads the same
        // application's files, so two providers share one disk cache.
        return new BCookieProvider.Builder().setContext(app).setConfiguration(new Properties()).build();
    }

    @Test
    public void defaultProviderGivesCookiesAndKeepsTheBAfterARestart() throws Exception {
        CookieData data = cookieData(BCookieProviderFactory.getDefault(app));
        assertTrue(data.isReady());
        assertEquals(13, data.bCookie.getValue().length());
        assertEquals("o=0&pm=1", data.aoCookie.getValue());
        // No Android ID here, so the B comes from a random UUID; only the disk cache keeps it.
        // (The default provider may hold an earlier test's files, so two new ones are compared.)
        String b = cookieData(newProvider()).bCookie.getValue();
        assertEquals(b, cookieData(newProvider()).bCookie.getValue());
    }

    @Test
    public void setCookiesTakesANewerBAndRefusesAMalformedOne() throws Exception {
        ShadowLog.setLoggable("BCookieProvider", Log.DEBUG);
        final BCookieProvider provider = newProvider();
        final String b = cookieData(provider).bCookie.getValue();
        // add throws when the queue is full, so each result must be polled before the next
        // setCookies call.
        final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(2);
        BCookieProvider.CompletionCallback callback = new BCookieProvider.CompletionCallback() {
            @Override
            public void onCompleted(int errorCode, BCookieProvider instance) {
                // called inside the provider's actor, as the snoopy cookie code does
                results.add(new Object[] {errorCode, instance.getCookieData().bCookie.getValue()});
            }
        };

        // The new B keeps the old value as its prefix and adds fields. An errorCode of 0 and the
        // value read inside the callback show it was taken.
        provider.setCookies(new HttpCookie("B", b + "&b=4&s=ab"), null, callback);
        Object[] result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull(result);
        assertEquals(0, result[0]);
        assertEquals(b + "&b=4&s=ab", result[1]);

        // Refused with ERROR_SETCOOKIE, and the B read in the callback is still the one set just
        // above.
        provider.setCookies(new HttpCookie("B", "not a cookie"), null, callback);
        result = results.poll(20, TimeUnit.SECONDS);
        assertEquals(BCookieProvider.ERROR_SETCOOKIE, result[0]);
        assertEquals(b + "&b=4&s=ab", result[1]);

        // the cached cookie is written to disk, not to the error log
        List<ShadowLog.LogItem> cached = new ArrayList<>();
        // Polls the shadow log up to 200 times at 50 ms, about 10 seconds, for error-level lines
        // starting with the cache message, because caching happens off this thread.
        for (int i = 0; i < 200 && cached.isEmpty(); i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BCookieProvider")) {
                if (item.type == Log.ERROR && item.msg.startsWith("Cache bcookie data")) cached.add(item);
            }
        }
        assertFalse(cached.isEmpty());
        // b is a prefix of the newer cookie, so this check also rules out either cookie appearing
        // in the logged line.
        for (ShadowLog.LogItem item : cached) assertFalse(item.msg, item.msg.contains(b));
    }

    @Test
    public void observerHearsOfAChange() throws Exception {
        BCookieProvider provider = newProvider();
        // Reads the cookies once before the observer is added.
        cookieData(provider);
        final BlockingQueue<CookieData> heard = new ArrayBlockingQueue<>(4);
        provider.addCookieChangeObserver(new BCookieProvider.OnCookieChangeObserver() {
            @Override
            public void onCookieChanged(BCookieProvider cookieProvider, CookieData data) {
                heard.add(data);
            }
        });
        provider.setGuidWithElsid("guid1", "elsid1", null);
        CookieData data;
        // Earlier change notices may arrive first, so entries are skipped until one carries guid1.
        // A null from a 20-second poll ends the loop and fails assertNotNull.
        do {
            data = heard.poll(20, TimeUnit.SECONDS);
        } while (data != null && !"guid1".equals(data.guid));
        assertNotNull(data);
        assertEquals("elsid1", data.elsid);
    }
}
