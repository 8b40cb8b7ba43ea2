/*
 * Opens SlideshowActivity for an Article's slideshow URL and checks each slide's title. It also
 * checks the picture tap that hides and shows the bars, and that a swipe moves to the next slide.
 * Page views are counted from the logs written under the "FlurryAgent" tag, which must rise by one
 * with each slide shown. The first test also recreates the activity and expects the same slide
 * back. The second test covers an empty slide list and a slide with only a title.
 */
package blog.auto.aol.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import blog.auto.aol.Fragments.SlideshowFragment;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Article;
import blog.auto.aol.model.SlideshowDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import testsupport.StandInServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SlideshowActivityTest {

    /**
     * Reads the title TextView of the slide fragment the adapter returns for a position.
     */
    private static String slideTitle(SlideshowActivity slideshow, ViewPager pager, int position) {
        Fragment slide = (Fragment) slideshow.pagerAdapter.instantiateItem(pager, position);
        return ((TextView) slide.getView().findViewById(R.id.slideshowTitle)).getText().toString();
    }

    /** The slideshow's page views that reached analytics (the Flurry stand-in logs each event). */
    private static long pageViews() {
        // The screen name carries the article title set in the test, so changing that title
        // changes what is counted here.
        return ShadowLog.getLogsForTag("FlurryAgent").stream()
                .filter(log -> log.msg.startsWith("logEvent ScreenView") && log.msg.contains("screen_name=wab : Wagons we still love"))
                .count();
    }

    @Test
    public void theSlidesShowTheirTitlesAndASwipeSendsAPageView() throws Exception {
        StandInServer.start();
        Article article = new Article();
        article.title = "Wagons we still love";
        article.slideshowDetailUrl = "https://www.carnews.example/api/iphone-app/slideshow/wagons-we-love.json";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideshowActivity.class).putExtra("article", article);
        ActivityController<SlideshowActivity> controller = Robolectric.buildActivity(SlideshowActivity.class, intent).setup();
        SlideshowActivity slideshow = controller.get();
        // The adapter exists only after the slides arrive, so its null check is the signal that
        // the fetch finished.
        Wait.until(() -> slideshow.pagerAdapter != null);
        ViewPager pager = slideshow.findViewById(R.id.slideshowDetailPager);
        Wait.until(() -> pager.getChildCount() > 0);
        assertEquals(3, slideshow.pagerAdapter.getCount());
        assertEquals("The long-roof family car", slideTitle(slideshow, pager, 0));
        // The first slide shown already counts as one page view, before any swipe.
        Wait.until(() -> pageViews() == 1);
        // A tap on the picture hides the bars and the description; another brings them back.
        View picture = ((Fragment) slideshow.pagerAdapter.instantiateItem(pager, 0)).getView().findViewById(R.id.slideshowImage);
        picture.performClick();
        assertFalse(slideshow.getSupportActionBar().isShowing());
        picture.performClick();
        assertTrue(slideshow.getSupportActionBar().isShowing());

        // A swipe of one page width settles on the next slide.
        pager.beginFakeDrag();
        // A negative drag of the full pager width pulls content left by exactly one page, settling
        // on item 1.
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("The sport wagon", slideTitle(slideshow, pager, 1));
        Wait.until(() -> pageViews() == 2);

        // A screen the system creates again (a rotation) fetches its slides again.
        SlideshowActivity again = controller.recreate().get();
        Wait.until(() -> again.pagerAdapter != null);
        ViewPager pagerAgain = again.findViewById(R.id.slideshowDetailPager);
        Wait.until(() -> pagerAgain.getChildCount() > 0);
        assertEquals("The sport wagon", slideTitle(again, pagerAgain, pagerAgain.getCurrentItem()));
    }

    @Test
    public void aSlideshowWithoutSlidesAndASlideWithoutDescriptionShow() throws Exception {
        StandInServer.start();
        Article article = new Article();
        // An empty list of slides, as the search answers past its last page.
        article.slideshowDetailUrl = "https://www.news-site.example/api/iphone-app/search?q=wagons&page=9";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideshowActivity.class).putExtra("article", article);
        SlideshowActivity slideshow = Robolectric.buildActivity(SlideshowActivity.class, intent).setup().get();
        Wait.until(() -> slideshow.pagerAdapter != null);
        // Zero pages, with no failure, for an answer that holds no slides.
        assertEquals(0, slideshow.pagerAdapter.getCount());

        SlideshowDetail titleOnly = new SlideshowDetail();
        titleOnly.title = "Only a title";
        // The fragment is given the adapter and a detail with only a title, and commitNow attaches
        // it synchronously so its view can be read on the next line.
        Fragment slide = SlideshowFragment.newInstance(titleOnly, slideshow.pagerAdapter);
        slideshow.getSupportFragmentManager().beginTransaction().add(android.R.id.content, slide).commitNow();
        assertEquals("Only a title", ((TextView) slide.getView().findViewById(R.id.slideshowTitle)).getText().toString());
    }
}
