/*
 * Robolectric test of ABWebViewActivity: it must load the URL from the "webViewUrl" extra with the
 * "AppWebView" header, load followed links with the same header, and keep the back and forward
 * buttons in step with the web view's history.
 */
package blog.auto.aol.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import blog.auto.aol.com.autoblog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ABWebViewActivityTest {

    @Test
    public void thePageLoadsWithTheAppHeaderAndBackAndForwardFollowItsHistory() {
        String finder = "https://www.carnews.example/car-finder/";
        String used = "https://www.carnews.example/used-list/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ABWebViewActivity.class).putExtra("webViewUrl", finder);
        // setup() runs the activity through create, start and resume, so the first load has
        // already been asked for here.
        ABWebViewActivity page = Robolectric.buildActivity(ABWebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.ab_webview);
        ShadowWebView engine = shadowOf(webView);
        assertEquals(finder, engine.getLastLoadedUrl());
        assertEquals("AutoblogIosApp", engine.getLastAdditionalHttpHeaders().get("AppWebView"));
        // The ad request gets no fill, so its container stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.ad_container).getVisibility());
        View back = page.findViewById(R.id.backButton);
        View forward = page.findViewById(R.id.forwardButton);
        // With nothing in the history yet there is no page to go back to.
        assertFalse(back.isEnabled());

        // Robolectric's WebView has no engine: the test records each page it loads in the history.
        engine.pushEntryToHistory(finder);
        // Calling the activity's WebViewClient directly stands for a tapped link; the next asserts
        // show the client loads the new URL itself and adds the header again.
        engine.getWebViewClient().shouldOverrideUrlLoading(webView, used);
        // History now holds finder then used, with used current.
        engine.pushEntryToHistory(used);
        assertEquals(used, engine.getLastLoadedUrl());
        assertEquals("AutoblogIosApp", engine.getLastAdditionalHttpHeaders().get("AppWebView"));

        // Going back makes finder current and leaves a page ahead, so forward must turn enabled.
        back.performClick();
        assertEquals(finder, webView.getUrl());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(used, webView.getUrl());
        // After moving forward to the last entry nothing lies ahead, so forward is disabled again.
        assertFalse(forward.isEnabled());
    }
}
