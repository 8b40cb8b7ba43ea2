/*
 * Checks ArticleDetailActivity end to end: it opens on the tapped article, that page's WebView
 * receives its HTML, and each kind of in-page link (post, list, slideshow, video) starts the right
 * screen with the right extras. Links are fired by calling the page's WebViewClient directly, and
 * each started intent is taken off the queue before the next link is tried. The last step removes
 * the article page while a post lookup is still pending, and checks that no screen opens once the
 * lookup ends.
 */
package blog.auto.aol.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import testsupport.StandInServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    /**
     * Builds an Article holding only its detail URL, made from the name:
     * post("pickup-towing-test") gives .../post/pickup-towing-test.json.
     */
    private static Article post(String name) {
        Article article = new Article();
        article.articleDetailUrl = "https://www.carnews.example/api/iphone-app/post/" + name + ".json";
        return article;
    }

    @Test
    public void thePagerShowsTheTappedArticlesHtmlAndAPostLinkOpensItsDetail() throws Exception {
        StandInServer.start();
        ArrayList<Article> articles = new ArrayList<>();
        articles.add(post("electric-coupe-review"));
        articles.add(post("pickup-towing-test"));
        // "articleOpen" is an index into "articleList", so 1 selects the second post,
        // pickup-towing-test, as the pager's current item checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("articleOpen", 1).putParcelableArrayListExtra("articleList", articles);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.articleDetailPager);
        assertEquals(1, pager.getCurrentItem());
        // Asks the adapter for the fragment at position 1 instead of searching the view tree, so
        // the test reaches the same page the pager shows.
        Fragment article = (Fragment) detail.pagerAdapter.instantiateItem(pager, 1);
        WebView webView = article.getView().findViewById(R.id.article_detail_webview);
        ShadowWebView shadow = shadowOf(webView);
        // The HTML reaches loadDataWithBaseURL only after the post is fetched, so the test waits
        // for that call before reading its data.
        Wait.until(() -> shadow.getLastLoadDataWithBaseURL() != null);
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("<h1>Pickup towing test: five trucks, one trailer</h1>"));

        // The expected detail URL keeps only the link's last path segment:
        // /2026/12/compact-suv-buying-guide/ becomes .../post/compact-suv-buying-guide.json.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView,
                "autoblogpost://www.carnews.example/2026/12/compact-suv-buying-guide/");
        // peek leaves the intent queued; getNextStartedActivity then removes it, so the next
        // link's check starts from an empty queue.
        Wait.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        Article linked = next.<Article>getParcelableArrayListExtra("articleList").get(0);
        assertEquals("https://www.carnews.example/api/iphone-app/post/compact-suv-buying-guide.json", linked.articleDetailUrl);

        // A list link opens the river the lookup names.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "autobloglist://www.carnews.example/category/trucks/");
        Wait.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RiverListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.carnews.example/api/iphone-app/feed/main.json?category=trucks", next.getStringExtra("riverListActivityUrl"));

        // Slideshow and video links carry their slideshow URL and video id.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "autoblogslideshow:https://www.carnews.example/api/iphone-app/slideshow/camper-vans.json");
        // No wait here: the slideshow and video intents are read straight after the call.
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals("https://www.carnews.example/api/iphone-app/slideshow/camper-vans.json",
                next.<Article>getParcelableExtra("article").slideshowDetailUrl);
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "autoblogvideo:5002");
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5002", next.getStringExtra("KEY_VIDEO_ID"));

        // A lookup that answers after the article was left opens nothing.
        View spinner = article.getView().findViewById(R.id.progressBar);
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView,
                "autoblogpost://www.carnews.example/2026/12/compact-suv-buying-guide/");
        detail.getSupportFragmentManager().beginTransaction().remove(article).commitNow();
        // The spinner going to GONE marks the lookup's end, so the null check below comes after
        // the late answer.
        Wait.until(() -> spinner.getVisibility() == View.GONE);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
