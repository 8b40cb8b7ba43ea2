/*
 * Robolectric test of the About screen, reached through the navigation drawer of
 * RiverListActivity. Before each pass it posts a body to the feed config URL on StandInServer,
 * which switches whether the legal rows show "(Updated)" labels. The first pass checks all three
 * rows. Each row's click must start an ABWebViewActivity that loads that row's AboutList URL and
 * has no ad container. The second pass turns the flag on and checks the new labels. It then
 * recreates the fragment's view and checks the list again. The finally block posts an empty body
 * so later tests get the plain labels.
 */
package blog.auto.aol.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.ListView;

import blog.auto.aol.Activity.ABWebViewActivity;
import blog.auto.aol.Activity.RiverListActivity;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.AboutList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import testsupport.StandInServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /**
     * Writes the raw body to config.json on StandInServer. Asserting 200 here makes a config
     * change that was refused fail at this point, not later as a puzzling label mismatch.
     */
    private static void setUpdatedLegalLinks(String value) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("https://www.motorfeed.example/api/iphone-app/feed/config.json").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream body = post.getOutputStream()) {
            body.write(value.getBytes());
        }
        assertEquals(200, post.getResponseCode());
    }

    /**
     * Each call builds a fresh activity, so the About list is built again from whatever config was
     * posted last. The wait is needed because the list view may exist only after the fragment
     * attaches.
     */
    private static RiverListActivity openAbout() throws Exception {
        RiverListActivity home = Robolectric.buildActivity(RiverListActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        Wait.until(() -> home.findViewById(R.id.aboutList) != null);
        assertEquals("About", home.getActionBarTitleText());
        return home;
    }

    @Test
    public void eachRowOpensItsPageWithoutAdsAndTheConfigSwitchesTheLabels() throws Exception {
        StandInServer.start();
        // Clears any flag left on, so the first pass expects the plain labels.
        setUpdatedLegalLinks("");
        RiverListActivity home = openAbout();
        ListView rows = home.findViewById(R.id.aboutList);
        AboutList[] pages = {AboutList.EULA, AboutList.PRIVACYPOLICY, AboutList.FEEDBACK};
        String[] labels = {"EULA", "Privacy Policy", "Feedback"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], rows.getItemAtPosition(i));
            // A null view is allowed here; position and id are both the row index.
            rows.performItemClick(null, i, i);
            // getNextStartedActivity removes the recorded intent as it returns it, so each pass of
            // the loop sees the intent of its own click.
            Intent opened = shadowOf(home).getNextStartedActivity();
            ABWebViewActivity page = Robolectric.buildActivity(ABWebViewActivity.class, opened).setup().get();
            assertEquals(pages[i].url(), shadowOf((WebView) page.findViewById(R.id.ab_webview)).getLastLoadedUrl());
            // A null here means the web page layout holds no ad slot at all.
            assertNull(page.findViewById(R.id.ad_container));
        }

        try {
            setUpdatedLegalLinks("renderUpdatedLegalLinks=1");
            RiverListActivity updatedHome = openAbout();
            ListView updated = updatedHome.findViewById(R.id.aboutList);
            // Polls because the updated labels may arrive after the list first appears.
            Wait.until(() -> "EULA (Updated)".equals(updated.getItemAtPosition(0)));
            assertEquals("Privacy Policy (Updated)", updated.getItemAtPosition(1));
            assertEquals("Feedback", updated.getItemAtPosition(2));

            // A view created again keeps the three rows.
            FragmentManager fragments = updatedHome.getSupportFragmentManager();
            Fragment about = fragments.findFragmentById(R.id.fullscreen_frame);
            // Detach then attach tears down and rebuilds the fragment's view. commitNow runs both
            // steps at once, so the findViewById just below already sees the rebuilt list.
            fragments.beginTransaction().detach(about).commitNow();
            fragments.beginTransaction().attach(about).commitNow();
            ListView again = updatedHome.findViewById(R.id.aboutList);
            assertEquals(3, again.getCount());
            assertEquals("EULA (Updated)", again.getItemAtPosition(0));
        } finally {
            // Runs even when an assertion fails, so the flag never stays on for other tests.
            setUpdatedLegalLinks("");
        }
    }
}
