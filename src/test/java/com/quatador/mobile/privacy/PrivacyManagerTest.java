/*
 * Checks that PrivacyManager.prepareDashboard, given a request with an empty login hint and an
 * application source, hands its callback a dashboard Uri on the privacy host. It also checks that
 * the device_session_id in that Uri appears in the server's privacy.log next to the same
 * application source. The test blocks on a latch that either callback branch releases.
 */
package com.quatador.mobile.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    @Test
    public void prepareDashboardCallsBackWithDashboardUri() throws Exception {
        StandInServer.start();
        final Uri[] dashboard = new Uri[1];
        // Both success and failure release the latch, so the await never hangs. On failure
        // dashboard[0] stays null and the host check below fails with a NullPointerException.
        final CountDownLatch done = new CountDownLatch(1);

        PrivacyManager.prepareDashboard(PrivacySession.Request.builder(RuntimeEnvironment.getApplication())
                .loginHint("")
                .applicationSource("AutoBlogAndroid")
                .callback(new PrivacySession.Callback() {
                    @Override
                    public void success(PrivacySession.Response response) {
                        dashboard[0] = response.uri;
                        done.countDown();
                    }

                    @Override
                    public void failure(Exception e) {
                        done.countDown();
                    }
                })
                .build());

        // await returns false if no callback comes within 20 seconds, which fails the test instead
        // of blocking it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("privacy.quatador.com", dashboard[0].getHost());
        // The session id read back from the Uri must match the one the server logged, which ties
        // the callback's result to the request the server received.
        String session = dashboard[0].getQueryParameter("device_session_id");
        assertTrue(StandInServer.log("privacy.log").contains("device_session id=" + session + " appsrc=AutoBlogAndroid"));
    }
}
