/*
 * Shows the slides of the article passed in the launching intent under "article". onCreate sets up
 * the toolbar with a custom logo view and starts an asynchronous fetch of the slide details from
 * the article's slideshowDetailUrl. On success the callback builds the pager and its adapter from
 * the returned list and reports a page view for the first slide. After that, a page view is
 * reported each time a swipe settles (with a swipe event) and on each resume. slideshowDetailList
 * and slideshowDetailsPager are shared by the fetch callback, the scroll listener and onResume, so
 * nothing is reported before the first successful fetch.
 */
package blog.auto.aol.Activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import blog.auto.aol.Adapter.SlideshowPagerAdapter;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Article;
import blog.auto.aol.model.SlideshowDetail;
import blog.auto.aol.utility.APIManager;
import blog.auto.aol.utility.ISlideshowDetailResult;
import blog.auto.aol.utility.MetricsHelper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlideshowActivity extends AppCompatActivity {

    private ViewPager slideshowDetailsPager;
    public Article slideshowOfArticleToBeShown;
    public SlideshowPagerAdapter pagerAdapter;
    /**
     * Starts empty so that the isEmpty checks work before the fetch returns; on success it is
     * replaced by the fetched list rather than filled.
     */
    public List<SlideshowDetail> slideshowDetailList = new ArrayList<SlideshowDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The slides are fetched again, so the saved slide fragments, which keep no slide of their
        // own, are not restored.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        // This must come after the key is removed, because super.onCreate is where the fragment
        // manager restores saved fragments.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow_gallery);

        //Article whose slides will be shown to user in this activity
        slideshowOfArticleToBeShown = (Article) getIntent().getParcelableExtra("article");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Needs the support action bar, so it must follow setSupportActionBar.
        setActionBarLogo(R.drawable.autoblog_toolbar_logo);

        fetchSlideshowDetails(slideshowOfArticleToBeShown);

        // Called after setActionBarLogo because setDisplayOptions there replaces every display
        // flag with DISPLAY_SHOW_CUSTOM alone, which would clear home-as-up if it were set
        // earlier.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Toolbar navigation goes through onBackPressed so that the slide-out transition is
        // applied.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Inflates actionbar_logo, puts the given drawable into its logoView and shows that view as
     * the action bar's custom view.
     */
    public void setActionBarLogo(Integer logoResourceId) {

        LayoutInflater principalInflater = (LayoutInflater)this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        final View customTitleView = principalInflater.inflate(R.layout.actionbar_logo, null);

        ImageView logoImageView = (ImageView) customTitleView.findViewById(R.id.logoView);
        logoImageView.setImageResource(logoResourceId);

        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(customTitleView);
    }

    private void fetchSlideshowDetails(Article article) {
        ISlideshowDetailResult result = new ISlideshowDetailResult(){

            @Override
            public void notifySuccess(List<SlideshowDetail> listOfSlideshowDetails) {
                //Slideshow details for this article have been fetched, use them to populate the pager.
                slideshowDetailList.clear(); //deleting items in stored list of slideshow details.
                // From here the field refers to the fetched list object itself; the adapter and
                // the scroll listener read slides through it.
                slideshowDetailList = listOfSlideshowDetails;

                // The pager is looked up only here, so it stays null until the first success;
                // onResume relies on that.
                slideshowDetailsPager = (ViewPager)findViewById(R.id.slideshowDetailPager);
                slideshowDetailsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener( ) {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Reports only once a swipe settles. For a swipe from slide 0 to 1, the
                        // state passes DRAGGING, SETTLING, IDLE, giving one page view for index 1
                        // and one swipe event.
                        if(state==ViewPager.SCROLL_STATE_IDLE){
                            sendPageViewMetrics(slideshowDetailList.get(slideshowDetailsPager.getCurrentItem()));
                            sendSwipeEventMetrics();
                        }

                    }
                });
                // The adapter receives the same list object that the listeners index into.
                pagerAdapter = new SlideshowPagerAdapter(getSupportFragmentManager(), slideshowDetailList);
                slideshowDetailsPager.setAdapter(pagerAdapter);
                // The first slide shown gets no scroll event, so it is reported here once the
                // adapter is set. A slideshow without slides has none to report.
                if (!slideshowDetailList.isEmpty()) {
                    sendPageViewMetrics(slideshowDetailList.get(slideshowDetailsPager.getCurrentItem()));
                }

            }

            @Override
            public void notifyError(VolleyError error) {
            }
        };
        APIManager apiManager = new APIManager();
        apiManager.fetchSlideshowDetails(article.slideshowDetailUrl, this, result);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // On first launch onResume runs before the fetch returns, so nothing is sent. When
        // returning from another screen, the current slide is reported again. The isEmpty check
        // keeps get from running on an empty list.
        if(slideshowDetailsPager != null && !slideshowDetailList.isEmpty()){
            sendPageViewMetrics(slideshowDetailList.get(slideshowDetailsPager.getCurrentItem()));

        }

    }

    private void sendSwipeEventMetrics() {
        java.util.Map<String, String> eventParams = new HashMap<>();
        String interactionName = "Swipe";
        eventParams.put("amc.interactionDetail", "Slide");
        eventParams.put("amc.interactionName", interactionName);

        MetricsHelper.trackEvent(interactionName, eventParams);
    }

    /**
     * The page name is "wab : " plus the article title, else the slide title, else the bare
     * prefix. For example, with a null article title and slide title "X" it becomes "wab : X".
     * Date and author prefer the slide's value over the article's, and any key whose value is null
     * is left out.
     */
    private void sendPageViewMetrics(SlideshowDetail detail){
        {
            String pageName = "wab : ";
            String originalArticleTitle = slideshowOfArticleToBeShown.title;

            if(originalArticleTitle!=null){
                pageName = pageName+ originalArticleTitle;
            }
            else if(detail.title!=null){
                pageName = pageName+ detail.title;
            }

            java.util.Map<String, String> params = new HashMap<String, String>();

            params.put("amc.pageType", "wab : gallery");
            params.put("amc.pageSubType", "wab : photo slideshow");

            String pubDate = (detail.pubDate != null)? detail.pubDate : slideshowOfArticleToBeShown.pubDate;
            String articleAuthor = (detail.author != null)? detail.author : slideshowOfArticleToBeShown.author;
            // The content id always comes from the article link, never from the slide.
            String contentId = slideshowOfArticleToBeShown.link;

            if (pubDate != null)
                params.put("amc.pubDate", pubDate);
            if (articleAuthor != null)
                params.put("amc.authorName", articleAuthor);
            if(contentId != null)
                params.put("amc.contentId", contentId);

            MetricsHelper.trackPageView(pageName, params);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){

            case android.R.id.home:
                // There is no return here, so after onBackPressed finishes the activity, control
                // still reaches super.onOptionsItemSelected.
                onBackPressed();
                break;
            case R.id.share_toolbar_button:
                onShareButtonTap();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Must follow finish so that the exit transition replaces the default one.
        overridePendingTransition(R.anim.slide_in_from_left_enter, R.anim.slide_out_to_right);
    }

    private void onShareButtonTap() {

    }
}
