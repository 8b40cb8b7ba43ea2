/*
 * Drives APIManager's three fetch methods against StandInServer and records whatever reaches each
 * callback in one shared list. After each call, await pumps the main looper until exactly one
 * answer has arrived and then removes it. That order keeps each check tied to its own request.
 */
package blog.auto.aol.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import blog.auto.aol.model.AppConfig;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.StandInServer;

/** The feed API's error paths: a failed or unreadable answer reaches notifyError, an unknown link looks up to null. */
@RunWith(RobolectricTestRunner.class)
public class APIManagerTest {
    /**
     * Filled by both callback types; may hold null, which is how the lookup result is checked.
     */
    private final List<Object> answers = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void failedAndUnreadableAnswersReachNotifyErrorAndAnUnknownLinkLooksUpToNull() throws Exception {
        APIManager api = new APIManager();
        api.fetchRiverList("https://www.carnews.example/api/iphone-app/feed/none.json", RuntimeEnvironment.getApplication(), result());
        // The missing feed answers 404, so notifyError gets a VolleyError whose networkResponse
        // carries that status.
        assertEquals(404, ((VolleyError) await()).networkResponse.statusCode);

        // Points the config fetch at an image, so the body cannot be parsed as config and the
        // error is a ParseError rather than a network error.
        api.fetchAppConfig("https://www.carnews.example/images/coupe.png", RuntimeEnvironment.getApplication(), new IAppConfigResult() {
            @Override
            public void notifySuccess(AppConfig output) {
                answers.add(output);
            }

            @Override
            public void notifyError(VolleyError error) {
                answers.add(error);
            }
        });
        assertTrue(await() instanceof ParseError);

        // A get-url lookup for a page the server does not know; the single answer delivered is
        // null.
        api.requestJsonResponse("https://www.carnews.example/iphone/feed/get-url/?url=https://www.carnews.example/no-such-page/",
                RuntimeEnvironment.getApplication(), result());
        assertNull(await());
    }

    private JSONResult result() {
        return new JSONResult() {
            @Override
            public void notifySuccess(Object output) {
                answers.add(output);
            }

            @Override
            public void notifyError(VolleyError error) {
                answers.add(error);
            }
        };
    }

    /**
     * Up to 200 rounds, each advancing the main looper 50 ms of fake time and sleeping 20 ms of
     * real time, so Volley's worker threads can post their results back. It then requires exactly
     * one answer and removes it, leaving the list empty for the next request.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(1, answers.size());
        return answers.remove(0);
    }
}
