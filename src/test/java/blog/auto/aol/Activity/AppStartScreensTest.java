/*
 * Drives the app's screens under Robolectric, from splash through tutorial, river list, tabs,
 * drawer and the trap screen, against the feed served by StandInServer. Each test builds real
 * activities, acts on their views, and then waits with awaitStarted or settle, both of which turn
 * the paused main looper forward with step until a started intent or a condition shows up. Config
 * flags are set per host through setConfigFlags before a launch and cleared after every test so
 * flag-driven routes do not carry over. Started activities are only recorded, so a test that needs
 * the next screen builds it from the recorded intent.
 */
package blog.auto.aol.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import blog.auto.aol.Fragments.AboutFragment;
import blog.auto.aol.Fragments.CategoriesFragment;
import blog.auto.aol.Fragments.DLFragment;
import blog.auto.aol.Fragments.RecentFragment;
import blog.auto.aol.Fragments.WebViewFragment;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Article;
import blog.auto.aol.model.FeedType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import testsupport.StandInServer;

/** The app's start through the real screens and the stand-in feed: splash, tutorial, river, tabs, drawer, trap. */
@RunWith(RobolectricTestRunner.class)
public class AppStartScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, before any activity asks for the feed.
        StandInServer.start();
    }

    @After
    public void clearConfigFlags() throws IOException {
        // Both hosts are cleared after every test so a flag set by one test never changes the
        // route of another.
        setConfigFlags("www.news-site.example", "");
        setConfigFlags("www.carnews.example", "");
    }

    @Test
    public void firstLaunchOpensTheTutorialAndLaterLaunchesTheRiver() {
        Robolectric.buildActivity(Splashscreen.class).setup();
        Intent tutorial = awaitStarted(TutorialActivity.class);
        assertTrue(tutorial.getBooleanExtra("launchedFromSplash", false));

        Robolectric.buildActivity(Splashscreen.class).setup();
        awaitStarted(RiverListActivity.class);
    }

    @Test
    public void tutorialFromTheSplashEndsInTheRiver() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class).putExtra("launchedFromSplash", true);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        // Three clicks on next are expected to take the tutorial past its last page.
        for (int page = 0; page < 3; page++) {
            tutorial.findViewById(R.id.tutorial_next).performClick();
        }
        awaitStarted(RiverListActivity.class);
        // Opened from the splash, the tutorial finishes itself once it hands off to the river.
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void homeRiverShowsTheFeedAndRowsOpenTheScreenOfTheirFeedType() {
        RiverListActivity river = Robolectric.buildActivity(RiverListActivity.class).setup().get();
        final ListView list = river.findViewById(R.id.listView);
        // The home feed yields 13 rows; the test waits for the adapter to fill before reading the
        // first title.
        settle(() -> list.getAdapter().getCount() == 13);
        assertEquals("Electric coupe review: quiet speed", ((Article) list.getAdapter().getItem(0)).title);
        assertEquals(3, ((android.support.v4.view.ViewPager) river.findViewById(R.id.dl_pager)).getAdapter().getCount());

        // Row 0 is an article: the detail screen gets its index 0 and a list of 5 items, not all
        // 13 rows.
        list.performItemClick(null, 0, 0);
        Intent post = awaitStarted(ArticleDetailActivity.class);
        assertEquals(0, post.getIntExtra("articleOpen", -1));
        assertEquals(5, post.getParcelableArrayListExtra("articleList").size());
        // Rows 1 to 3 each route by feed type: a slideshow, a video carrying id "5001", and a web
        // link opened in ABWebViewActivity.
        list.performItemClick(null, 1, 0);
        assertEquals(FeedType.Slideshow, ((Article) awaitStarted(SlideshowActivity.class).getParcelableExtra("article")).feedType);
        list.performItemClick(null, 2, 0);
        assertEquals("5001", awaitStarted(VideoActivity.class).getStringExtra("KEY_VIDEO_ID"));
        list.performItemClick(null, 3, 0);
        assertEquals("https://www.carnews.example/car-finder/", awaitStarted(ABWebViewActivity.class).getStringExtra("webViewUrl"));
    }

    @Test
    public void eachTabAndDrawerItemLoadsItsContent() {
        final RiverListActivity river = Robolectric.buildActivity(RiverListActivity.class).setup().get();
        TabLayout tabs = river.findViewById(R.id.tab_container);
        // Tabs 1 and 2 show a WebViewFragment in the fullscreen frame whose loaded URL has
        // "?ICID=autoblogmobapp" appended and whose title appears in the action bar.
        tabs.getTabAt(1).select();
        assertWebPage(river, "https://www.carnews.example/car-finder/?ICID=autoblogmobapp", "Research New Cars");
        tabs.getTabAt(2).select();
        assertWebPage(river, "https://www.carnews.example/used-list/?ICID=autoblogmobapp", "Find Cars For Sale");
        tabs.getTabAt(0).select();
        // Back on tab 0 the river shows 13 rows; a null feed type skips the per-row type check.
        assertRiver(river, 13, null);

        // The slideshow and video items filter the river to 3 rows, all of that one feed type.
        drawer(river, R.id.nav_slideshows);
        assertRiver(river, 3, FeedType.Slideshow);
        assertEquals("Slideshows", river.getActionBarTitleText());
        drawer(river, R.id.nav_videos);
        assertRiver(river, 3, FeedType.Video);
        drawer(river, R.id.nav_recent);
        assertRiver(river, 13, null);
        drawer(river, R.id.nav_category_posts);
        assertTrue(fragment(river, R.id.main_frame) instanceof CategoriesFragment);
        // Features opens DLFragment in the fullscreen frame while the main frame still holds the
        // 13-row river.
        drawer(river, R.id.nav_features);
        assertTrue(fragment(river, R.id.fullscreen_frame) instanceof DLFragment);
        assertRiver(river, 13, null);
        drawer(river, R.id.nav_research_new_cars);
        assertWebPage(river, "https://www.carnews.example/car-finder/?ICID=autoblogmobapp", "Research New Cars");
        drawer(river, R.id.nav_find_cars_for_sale);
        assertWebPage(river, "https://www.carnews.example/used-list/?ICID=autoblogmobapp", "Find Cars For Sale");
        drawer(river, R.id.nav_about);
        assertTrue(fragment(river, R.id.fullscreen_frame) instanceof AboutFragment);
        drawer(river, R.id.nav_tutorial);
        // Opened from the drawer, the tutorial intent carries no launchedFromSplash extra.
        assertFalse(awaitStarted(TutorialActivity.class).hasExtra("launchedFromSplash"));
    }

    @Test
    public void aWebPageTheSystemCreatesAgainLoadsItsPage() {
        // A category's river keeps the fragments the system restores in its fullscreen frame.
        Intent category = new Intent(RuntimeEnvironment.getApplication(), RiverListActivity.class).putExtra("riverListActivityTitle", "Green")
                .putExtra("riverListActivityUrl", "https://www.carnews.example/api/iphone-app/feed/main.json?category=green");
        ActivityController<RiverListActivity> controller = Robolectric.buildActivity(RiverListActivity.class, category).setup();
        ((TabLayout) controller.get().findViewById(R.id.tab_container)).getTabAt(1).select();
        assertTrue(fragment(controller.get(), R.id.fullscreen_frame) instanceof WebViewFragment);

        // recreate() destroys the activity and builds it again from its saved state, so the
        // restored WebViewFragment must load its page once more.
        RiverListActivity again = controller.recreate().get();
        WebView webView = fragment(again, R.id.fullscreen_frame).getView().findViewById(R.id.ab_webview);
        assertEquals("https://www.carnews.example/car-finder/?ICID=autoblogmobapp", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void renderGuceOpensTheTrapAndItsDoneUrlClosesIt() throws Exception {
        // Only the news-site host gets renderGUCE=1, and that flag alone makes the splash start
        // TrapsActivity instead of its usual route.
        setConfigFlags("www.news-site.example", "renderGUCE=1");
        Robolectric.buildActivity(Splashscreen.class).setup();
        Intent trapIntent = awaitStarted(TrapsActivity.class);
        Uri trap = trapIntent.getData();
        assertEquals("guce.quatador.com", trap.getHost());

        TrapsActivity traps = Robolectric.buildActivity(TrapsActivity.class, trapIntent).setup().get();
        WebView webView = traps.findViewById(R.id.traps_webview);
        assertEquals(trap.toString(), shadowOf(webView).getLastLoadedUrl());
        // The doneUrl query parameter of the trap URI must equal the app's done_url string, so the
        // trap knows where it ends.
        String doneUrl = trap.getQueryParameter("doneUrl");
        assertEquals(traps.getString(R.string.done_url), doneUrl);
        // True means the client handles the done URL itself rather than loading it, and doing so
        // starts the splash again.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, doneUrl));
        awaitStarted(Splashscreen.class);
        ActivityInfo info = traps.getPackageManager().getActivityInfo(traps.getComponentName(), 0);
        // FLAG_NO_HISTORY keeps the trap off the back stack once the user leaves it.
        assertTrue((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }

    @Test
    public void renderPrivDashLinkFalseHidesTheDashboardItem() throws Exception {
        setConfigFlags("www.carnews.example", "renderPrivDashLink=false");
        RiverListActivity river = Robolectric.buildActivity(RiverListActivity.class).setup().get();
        NavigationView nav = river.findViewById(R.id.nav_view);
        // The item is hidden once the fetched config is applied, so the test waits for it rather
        // than checking at once.
        settle(() -> !nav.getMenu().findItem(R.id.nav_privacy_dashboard).isVisible());

        // A category's river has no drawer to hide the item in.
        Intent category = new Intent(river, RiverListActivity.class).putExtra("riverListActivityTitle", "Green")
                .putExtra("riverListActivityUrl", "https://www.carnews.example/api/iphone-app/feed/main.json?category=green");
        ListView list = Robolectric.buildActivity(RiverListActivity.class, category).setup().get().findViewById(R.id.listView);
        settle(() -> list.getAdapter().getCount() == 3);
        // Ten more steps let delayed work on the category river run; with no assert after, the
        // test needs these steps to finish without an exception.
        for (int i = 0; i < 10; i++) {
            step();
        }
    }

    @Test
    public void dashboardItemOpensTheDashboardInACustomTab() {
        RiverListActivity river = Robolectric.buildActivity(RiverListActivity.class).setup().get();
        drawer(river, R.id.nav_privacy_dashboard);
        // No component is named here, so the ACTION_VIEW intent is matched by its action through
        // the predicate form.
        Intent tab = awaitStarted(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("/dashboard", tab.getData().getPath());
    }

    private static void drawer(RiverListActivity river, int itemId) {
        NavigationView nav = river.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only if the menu item was handled.
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
        // A condition that is already true skips the step loop, so this call just runs the main
        // looper's due tasks once.
        settle(() -> true);
    }

    private static Fragment fragment(RiverListActivity river, int frame) {
        // Waits until the frame holds a fragment, then looks it up again to return it.
        settle(() -> river.getSupportFragmentManager().findFragmentById(frame) != null);
        return river.getSupportFragmentManager().findFragmentById(frame);
    }

    private static void assertRiver(RiverListActivity river, int rows, FeedType feedType) {
        assertTrue(fragment(river, R.id.main_frame) instanceof RecentFragment);
        ListView list = fragment(river, R.id.main_frame).getView().findViewById(R.id.listView);
        settle(() -> list.getAdapter().getCount() == rows);
        // The loop runs only when a feed type is given; for rows 3 and Slideshow it checks items 0
        // to 2.
        for (int i = 0; feedType != null && i < rows; i++) {
            assertEquals(feedType, ((Article) list.getAdapter().getItem(i)).feedType);
        }
    }

    private static void assertWebPage(RiverListActivity river, String url, String title) {
        assertTrue(fragment(river, R.id.fullscreen_frame) instanceof WebViewFragment);
        WebView webView = fragment(river, R.id.fullscreen_frame).getView().findViewById(R.id.ab_webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(title, river.getActionBarTitleText());
    }

    private static Intent awaitStarted(Class<?> activity) {
        // Matches by class name, so an intent with no component, such as ACTION_VIEW, never
        // matches here.
        return awaitStarted(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName()));
    }

    // Runs the main looper, with the clock, until an activity the predicate accepts is started.
    private static Intent awaitStarted(Predicate<Intent> accepted) {
        // Up to 200 rounds, about 20 seconds of looper time; each round drains every recorded
        // start, and those the predicate rejects are consumed and gone for later waits.
        for (int i = 0; i < 200; i++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (accepted.test(intent)) return intent;
            }
            step();
        }
        // Fails the test with an AssertionError.
        fail("no such activity started");
        return null;
    }

    private static void settle(BooleanSupplier done) {
        // Checks before each step, so a condition already met costs no looper time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            step();
        }
        // One last idle runs tasks that are already due before the final check, which fails if the
        // 200 steps ran out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static void step() {
        // idleFor moves the paused main looper's clock 100 ms and runs what became due; the short
        // real sleep gives work on other threads time to finish, since idleFor touches only the
        // main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // Sets the stand-in feed's config flags for one host ("" clears them).
    static void setConfigFlags(String host, String flags) throws IOException {
        // Posts the flags as the body to config.json on that host and needs a 200 reply, so a
        // failed set stops the test at once.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + host + "/api/iphone-app/feed/config.json").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(flags.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
