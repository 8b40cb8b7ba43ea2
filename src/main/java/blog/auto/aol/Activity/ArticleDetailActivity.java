/*
 * Shows the articles passed in the articleList extra as swipeable pages in a ViewPager, opening at
 * the index given in articleOpen. The adapter and the public articleList field share the same
 * list. The pager's current position is the index used both for page-view metrics and for the
 * share action. Metrics for the visible article are sent on every resume and each time a swipe
 * comes to rest.
 */
package blog.auto.aol.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import blog.auto.aol.Adapter.ArticleDetailPagerAdapter;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Article;
import blog.auto.aol.utility.MetricsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleDetailActivity extends AppCompatActivity {
    public List<Article> articleList;
    public ArticleDetailPagerAdapter pagerAdapter;
    private ViewPager articleDetailsPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        //getting the extras passed in the intent
        Bundle extras = getIntent().getExtras();
        // -1 stands for no start index. It stays -1 only when the intent has no extras, because
        // getInt returns 0 when extras exist but the key is absent.
        int articleOpen = -1;
        Boolean backButtonHidden = false;
        articleList = getIntent().getParcelableArrayListExtra("articleList");
        if(extras != null){
            articleOpen = extras.getInt("articleOpen");
            backButtonHidden = extras.getBoolean("backButtonHidden");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBarLogo(R.drawable.autoblog_toolbar_logo);

        // Decided only after setActionBarLogo has reset the display options, so the flag set here
        // is kept.
        if(backButtonHidden)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        else
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar's navigation icon closes the screen through onBackPressed, with the same
        // slide-out animation as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        articleDetailsPager = (ViewPager)findViewById(R.id.articleDetailPager);

        articleDetailsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A page view is sent only when a swipe settles, for whatever page is current
                // then, so a drag that springs back to the same article records it again.
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    sendMetrics(articleList.get(articleDetailsPager.getCurrentItem()));
                }
            }
        });

        pagerAdapter = new ArticleDetailPagerAdapter(getSupportFragmentManager(), articleList);
        articleDetailsPager.setAdapter(pagerAdapter);

        if(articleOpen != -1)
            articleDetailsPager.setCurrentItem(articleOpen);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // onResume runs after onCreate, so this records the first article shown, and it records it
        // again each time the user comes back from another screen.
        sendMetrics(articleList.get(articleDetailsPager.getCurrentItem()));
    }

    public void setActionBarLogo(Integer imgResourceId)
    {
        LayoutInflater inflater = (LayoutInflater)   this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_logo_centered, null);
        ImageView logoImageView = (ImageView)v.findViewById(R.id.logoView);
        logoImageView.setImageResource(imgResourceId);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(v);
    }


    /**
     * Builds a page name of the form "wab : <title>", so a title of Road Test gives "wab : Road
     * Test". Without a title the name stays "wab : " and articleTitle is left out. pubDate, author
     * and link are added only when non-null, and link is also used as the content id.
     */
    private void sendMetrics(Article article) {
        String title = null;
        String pagename = "wab : ";

        if(article.title != null) {
            title = article.title;
            pagename += title;
        }
        Map<String, String> params = new HashMap<>();
        params.put("amc.pageType", "wab : Editorial");
        params.put("amc.pageSubType", "wab : Post");

        if (article.pubDate != null) {
            params.put("amc.pubDate", article.pubDate);
        }
        if (article.author != null) {
            params.put("amc.authorName", article.author);
        }
        if (article.link != null) {
            params.put("amc.contentId", article.link);
        }

        if (title != null) {
            params.put("amc.articleTitle", title);
        }

        MetricsHelper.trackPageView(pagename, params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.autoblog_share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                break;
            case R.id.share_toolbar_button:
                onShareButtonTap();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_enter,  R.anim.slide_out_to_right);
    }

    private void onShareButtonTap(){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        Article article = articleList.get(articleDetailsPager.getCurrentItem());
        String subjectLine = article.title;
        String linkToShare = article.link;
        if(subjectLine != null && linkToShare != null) {
            subjectLine = "Check out: \" " + subjectLine + "- " + linkToShare;
        } else if(linkToShare != null){
            subjectLine = "Check out: " + linkToShare;
        }

        // With neither a title nor a link nothing is shared, but the share event below is still
        // tracked.
        if(subjectLine != null) {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, subjectLine);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
        Map<String, String> params = new HashMap<>();
        params.put("amc.shareVia", "text/plain");
        MetricsHelper.trackEvent("EVENT: Autoblog Share", params);
    }

}
