/*
 * Exercises PrivacyTrapsManager against the server that is started once for the class: fetching a
 * trap, caching it, clearing it on dismissal, consent records, GDPR status, and NetworkManager's
 * error paths. Some manager work runs on PrivacyThreadPoolUtil's pool, so tests call drainPool
 * after getCachedTrap or onDismissTrap before they check cached state, and tearDown drains the
 * pool between tests. Each test builds a new manager over the same Robolectric application.
 * Cookies saved through PrivacyCache are read back by context and account.
 */
package com.quatador.mobile.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTrapsManagerTest {
    /**
     * Passed as the doneUrl parameter, and expected back as the trap Uri's doneUrl query
     * parameter.
     */
    static final String DONE_URL = "https://www.news-site.example";

    private Context context;
    private PrivacyTrapsManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once, before any test in the class runs.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = new PrivacyTrapsManager(context);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Lets tasks queued by this test finish before the next test builds its manager.
        drainPool();
    }

    /**
     * Records whichever callback fires and releases the latch. uri stays null on failure, and
     * error stays null on success.
     */
    static class Result implements TrapsCallback {
        final CountDownLatch done = new CountDownLatch(1);
        Uri uri;
        Exception error;

        @Override
        public void success(Uri uri) {
            this.uri = uri;
            done.countDown();
        }

        @Override
        public void failure(Exception e) {
            error = e;
            done.countDown();
        }
    }

    /**
     * Fetches with a sign-in URL and DONE_URL, then waits up to 20 seconds for either callback. A
     * null account is passed unchanged to the manager.
     */
    private Result fetch(IPrivacyAccount account) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("signInUrl", "https://oidc.news-site.example/login");
        params.put("doneUrl", DONE_URL);
        Result result = new Result();
        manager.fetchTrap(account, params, result);
        assertTrue(result.done.await(20, TimeUnit.SECONDS));
        return result;
    }

    /** Waits until the pool has run every task handed to it so far. */
    static void drainPool() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        PrivacyThreadPoolUtil.execute(latch::countDown);
        // The 20-second limit turns a stuck pool into a test failure instead of a hang.
        assertTrue(latch.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void fetchTrapReturnsTrapThatIsThenCached() throws Exception {
        // With no guc cached yet, fetch(null) yields a trap Uri on the consent host whose doneUrl
        // echoes DONE_URL.
        Uri trap = fetch(null).uri;

        assertEquals("guce.quatador.com", trap.getHost());
        assertEquals(DONE_URL, trap.getQueryParameter("doneUrl"));
        assertEquals(trap, manager.getCachedTrap(null));
        // the guc now cached answers the next fetch with no trap and no request
        Result again = new Result();
        // The count is checked without waiting, so the callback must already have fired by the
        // time fetchTrap returns once a guc is cached.
        manager.fetchTrap(null, null, again);
        assertEquals(0, again.done.getCount());
        assertNull(again.uri);
    }

    @Test
    public void onDismissTrapClearsTrap() throws Exception {
        assertNotNull(fetch(null).uri);

        // Clearing runs on the pool, so the cached trap is checked only after the pool is drained.
        manager.onDismissTrap(null);
        drainPool();

        assertNull(manager.getCachedTrap(null));
    }

    @Test
    public void onDismissTrapWithDoneUrlParamsSavesGucAndClearsTrap() throws Exception {
        assertNotNull(fetch(null).uri);
        Map<String, String> doneParams = new HashMap<>();
        doneParams.put("guc", "guc-from-done-url");
        // Current time in whole seconds plus 3600, one hour ahead.
        doneParams.put("recheckTime", Long.toString(System.currentTimeMillis() / 1000 + 3600));

        // No drainPool follows, so the assertions expect this form to clear the trap and store the
        // guc before it returns.
        manager.onDismissTrap(null, doneParams);

        assertNull(manager.getCachedTrap(null));
        assertEquals("guc-from-done-url", PrivacyCache.getGucCookie(context, null));
    }

    @Test
    public void consentRecordFetchGivesGdprStatusAndRecord() throws Exception {
        Locale locale = Locale.getDefault();
        // The assertions expect the eu jurisdiction after a fetch run under this locale. The
        // finally block restores the default locale so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            fetch(null);
            // Called only for the pool work it queues, which the record checks below depend on.
            // Its return value is ignored.
            manager.getCachedTrap(null);
            drainPool();
        } finally {
            Locale.setDefault(locale);
        }

        assertTrue(manager.isGDPR());
        assertEquals("eu", manager.getConsentRecord().get("jurisdiction"));
        // The record's guc must equal the cookie that PrivacyCache holds for the null account.
        assertEquals(PrivacyCache.getGucCookie(context, null), manager.getConsentRecord().get("guc"));
    }

    @Test
    public void consentListenerIsToldWhenRecordChanges() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // Registered before the fetch, so the single change made by the fetch and the refresh is
        // counted exactly once.
        manager.registerConsentListener(calls::incrementAndGet, null);
        fetch(null);

        manager.getCachedTrap(null);
        drainPool();

        assertEquals(1, calls.get());
    }

    /**
     * Builds an account that returns the given GUID and the given header map as they are.
     */
    private static IPrivacyAccount account(final String guid, final Map<String, String> headers) {
        return new IPrivacyAccount() {
            @Override
            public String getGUID() {
                return guid;
            }

            @Override
            public Map<String, String> getAuthorizationHeaders() {
                return headers;
            }
        };
    }

    @Test
    public void serverErrorReachesFailure() throws Exception {
        // An expired bearer token must end in failure, with the 403 status code in the exception
        // message.
        IPrivacyAccount account = account("user1", Collections.singletonMap("Authorization", "Bearer expired"));

        Result result = fetch(account);

        assertNull(result.uri);
        assertTrue(result.error.getMessage(), result.error.getMessage().contains("code: 403"));
    }

    @Test
    public void failureStatusWithoutABodyIsANetworkException() throws Exception {
        // Serves HTTPS with the key pair from target/stub-server/stub.p12 on a loopback port,
        // answering every request with 204 and no body.
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub-server/stub.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The null trust managers and null random source take the JSSE defaults; only the server
        // key is configured.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the request URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            // The request body is read before replying. A length of -1 sends the 204 with no
            // response body.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // A failure status with no body must raise NetworkException carrying the code. fail()
            // catches a call that returns normally instead.
            NetworkManager.executeJsonPostLegacy("https://guce.quatador.com:" + server.getAddress().getPort() + "/v1/consentCheck", null, null);
            fail();
        } catch (NetworkManager.NetworkException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("code: 204"));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void anotherUserGetsTheirOwnConsentRecord() throws Exception {
        // Fetches and refreshes first for user2, then for the null account, so the record last
        // loaded belongs to the null account. Asking again for user2 must switch the record to
        // user2's guc.
        IPrivacyAccount user = account("user2", Collections.<String, String>emptyMap());
        fetch(user);
        manager.getCachedTrap(user);
        drainPool();
        fetch(null);
        manager.getCachedTrap(null);
        drainPool();
        assertEquals(PrivacyCache.getGucCookie(context, null), manager.getConsentRecord().get("guc"));

        manager.getCachedTrap(user);
        drainPool();

        assertEquals(PrivacyCache.getGucCookie(context, user), manager.getConsentRecord().get("guc"));
    }

    @Test
    public void euJurisdictionWithoutFlagIsGdpr() throws Exception {
        // Gives an uppercase EU jurisdiction with no GDPR flag in the JSON; isGDPR with null
        // arguments must still report true.
        manager.cacheJurisdictionInfo(null, PrivacyTrapsManager.Response.from(new JSONObject("{\"jurisdiction\":\"EU\"}")));

        assertTrue(manager.isGDPR(null, null));
    }
}
