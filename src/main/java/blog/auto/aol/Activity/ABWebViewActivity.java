/*
 * Shows one web page in an AdvancedWebView with back, forward and refresh buttons, a loading
 * spinner, an optional banner ad and a share menu. onCreate picks the layout from the launching
 * intent, sets up the toolbar and buttons, and passes the start url to initWebView. Every link the
 * user then follows goes through the WebViewClient set there. Links that start with the POST or
 * LIST scheme are sent to a feed endpoint, which maps them to a native article or list screen. Any
 * other link, and any lookup that fails or comes back empty, is loaded again in the same view with
 * the AppWebView header.
 */
package blog.auto.aol.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Article;
import blog.auto.aol.model.AutoblogSchemes;
import blog.auto.aol.utility.APIManager;
import blog.auto.aol.utility.JSONResult;
import blog.auto.aol.utility.MetricsHelper;

import com.android.volley.VolleyError;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ABWebViewActivity extends AppCompatActivity{
    /**
     * Set only in initWebView and read by the button listeners, updateWebViewButtons and
     * onShareButtonTap.
     */
    private AdvancedWebView wv;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private InlineAd inlineAd;
    /**
     * Hidden by the page-finished and error callbacks; nothing in this class shows it again.
     */
    private ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Callers must put extras on the intent. A layout id of -1, the default when the key is
        // absent, selects the built-in layout, and only that case sets up the banner ad.
        int webViewLayoutId = getIntent().getExtras().getInt("webViewLayout", -1);
        if(webViewLayoutId != -1)
        {
            setContentView(webViewLayoutId);
        }
        else
        {
            setContentView(R.layout.activity_abweb_view);
            initAd();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBarLogo(R.drawable.autoblog_toolbar_logo);
        // Must come after setActionBarLogo, which sets the display options to DISPLAY_SHOW_CUSTOM
        // alone and so clears the up flag.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Looked up before initWebView so the client's page-finished and error callbacks have a
        // spinner to hide.
        spinner = (ProgressBar) findViewById(R.id.progressBar);

        String url = getIntent().getExtras().getString("webViewUrl");
        if(url != null){
            initWebView(url);
        }

        // Each button is looked up with a null check, so a layout without it gets no listener.
        backButton = (ImageButton)findViewById(R.id.backButton);
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(wv.canGoBack())
                    {
                        wv.goBack();
                        // Refreshed right after the step so both buttons match the new history
                        // position.
                        updateWebViewButtons(wv);
                    }
                }
            });
        }

        forwardButton = (ImageButton)findViewById(R.id.forwardButton);
        if(forwardButton != null){
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(wv.canGoForward())
                    {
                        wv.goForward();
                        updateWebViewButtons(wv);
                    }
                }
            });
        }

        ImageButton refreshButton = (ImageButton)findViewById(R.id.refreshButton);
        if(refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wv.reload();
                }
            });
        }

        // Sets the starting state; right after the first loadUrl there is no history yet, so both
        // buttons usually start disabled at 30% opacity.
        updateWebViewButtons(wv);
    }

    /**
     * Inflates the centered logo layout and installs it as the action bar's custom view, replacing
     * every other display flag.
     */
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
     * The ad container is made visible only when a request succeeds; a failed request leaves it as
     * the layout set it.
     */
    private void initAd() {
        final View adContainer = findViewById(R.id.ad_container);
        try {
            inlineAd = InlineAd.createInstance("93510844", (ViewGroup) adContainer);

            inlineAd.setListener(new InlineAd.InlineListener() {
                @Override
                public void onRequestSucceeded(final InlineAd inlineAd) {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRequestFailed(final InlineAd inlineAd, final InlineAd.InlineErrorStatus inlineErrorStatus) {
                }

                @Override
                public void onClicked(final InlineAd inlineAd) {
                }

                @Override
                public void onExpanded(InlineAd ad) {
                }

                @Override
                public void onCollapsed(InlineAd ad) {
                }

                @Override
                public void onAdLeftApplication(InlineAd ad) {
                }

                @Override
                public void onResized(InlineAd ad, int width, int height, boolean toOriginalSize) {
                }

                @Override
                public void onResize(InlineAd inlineAd, int width, int height) {
                }
            });

            //Refresh the ad every 30 seconds
            inlineAd.setRefreshInterval(30000);

            requestAd();
        }
        catch (MMException e) {
            e.printStackTrace();
        }
    }

    private void requestAd() {
        // inlineAd is still null when createInstance threw MMException in initAd, and then no
        // request is made.
        if (inlineAd != null) {
            InlineAd.InlineAdMetadata mmMetaData = new InlineAd.InlineAdMetadata()
                    .setAdSize(InlineAd.AdSize.BANNER);
            // request ad
            inlineAd.request(mmMetaData);

        }
    }

    private void initWebView(String url) {
        wv = (AdvancedWebView) findViewById(R.id.ab_webview);
        WebSettings webSettings = wv.getSettings();
        // Wide viewport with overview mode lets the page use its own viewport width and start
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);

        // Registered before loadUrl so the first request already carries the AppWebView header.
        wv.addHttpHeader("AppWebView", "AutoblogIosApp");
        wv.loadUrl(url);

        // From here on every link the user follows in the page reaches shouldOverrideUrlLoading
        // below.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final android.webkit.WebView view, final String url) {

                // The lookup is asynchronous: notifySuccess or notifyError runs after this method
                // has already returned true.
                if(url.startsWith(AutoblogSchemes.POST.getName())) {
                    JSONResult jsonListener = new JSONResult() {
                        @Override
                        public void notifySuccess(Object result) {
                            String articleUrl = (String)result;
                            // A null or empty result means the endpoint found no article for this
                            // link, so the original url is loaded as a web page instead.
                            if(articleUrl != null && !articleUrl.equalsIgnoreCase("")) {
                                Article article = new Article();
                                article.articleDetailUrl = articleUrl;
                                // link holds a web address for sharing and metrics: every
                                // occurrence of the POST scheme name in the url is replaced by
                                // http:.
                                article.link = url.replace(AutoblogSchemes.POST.getName(), "http:");
                                ArrayList<Article> articleList = new ArrayList<>();
                                articleList.add(article);
                                // A one-item list, opened at index 0 through the articleOpen extra
                                // that ArticleDetailActivity reads.
                                launchArticleDetail(articleList);
                            } else {
                                launchWebView(view, url);
                            }
                        }

                        @Override
                        public void notifyError(VolleyError error) {
                            launchWebView(view, url);
                        }
                    };
                    // The url is URL-encoded, so its own query characters stay in the url parameter.
                    new APIManager().requestJsonResponse("https://www.newsfeed.example/iphone/feed/get-url/?url=" + Uri.encode(url), getApplicationContext(), jsonListener);
                } else if(url.startsWith(AutoblogSchemes.LIST.getName())) {
                    // LIST links follow the same lookup, but a non-empty result opens
                    // RiverListActivity with the returned url.
                    JSONResult jsonListener = new JSONResult() {
                        @Override
                        public void notifySuccess(Object result) {
                            String riverUrl = (String)result;
                            if(riverUrl != null && !riverUrl.equalsIgnoreCase("")) {
                                launchRiverList(riverUrl);
                            } else {
                                launchWebView(view, url);
                            }
                        }
                        @Override
                        public void notifyError(VolleyError error) {
                            launchWebView(view, url);
                        }
                    };
                    new APIManager().requestJsonResponse("https://www.newsfeed.example/iphone/feed/get-url/?url=" + Uri.encode(url), getApplicationContext(), jsonListener);
                } else {
                    // Any other link, including plain http and https, is reloaded here with the
                    // header.
                    launchWebView(view, url);
                }
                // Returning true means the WebView never follows a link on its own; each branch
                // above either opens a native screen or reloads through launchWebView.
                return true;
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden on finish and on error alike, so a failed load does not leave it
                // spinning.
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                spinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Enabled buttons are fully opaque and disabled ones are drawn at 30% opacity.
     */
    private void updateWebViewButtons(WebView wv){
        if(wv.canGoBack()) {
            backButton.setEnabled(true);
            backButton.setAlpha(1f);
        }
        else
        {
            backButton.setEnabled(false);
            backButton.setAlpha(.3f);
        }
        if(wv.canGoForward()) {
            forwardButton.setEnabled(true);
            forwardButton.setAlpha(1f);
        }
        else
        {
            forwardButton.setEnabled(false);
            forwardButton.setAlpha(.3f);
        }
    }

    private void launchWebView(WebView view, String url) {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("AppWebView", "AutoblogIosApp");
        view.loadUrl(url, extraHeaders);
        // Back is enabled here without asking the WebView, because a new page is loaded over the
        // current one; the forward button is left unchanged.
        backButton.setEnabled(true);
        backButton.setAlpha(1f);
    }

    private void launchArticleDetail(ArrayList<Article> articleList) {
        Intent intent = new Intent(ABWebViewActivity.this, ArticleDetailActivity.class);
        intent.putExtra("articleOpen", 0);
        intent.putParcelableArrayListExtra("articleList", articleList);
        startActivity(intent);
        // Slides the new screen in from the right; onBackPressed uses the mirror pair when
        // closing.
        overridePendingTransition(R.anim.slide_in_from_right,  R.anim.slide_out_to_left);
    }

    private void launchRiverList(String url) {
        Intent intent = new Intent(ABWebViewActivity.this, RiverListActivity.class);
        // The resolved list url is passed under the riverListActivityUrl key.
        intent.putExtra("riverListActivityUrl", url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right,  R.anim.slide_out_to_left);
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
        // super still runs after home or share is handled, and its result is what the menu system
        // receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen instead of stepping back through web history; page history is reached
        // only through the layout's back button.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_enter,  R.anim.slide_out_to_right);
    }

    private void onShareButtonTap(){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String linkToShare = wv.getUrl();
        if(linkToShare != null) {
            linkToShare = "Check out: " + linkToShare;
        }

        if(linkToShare != null) {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, linkToShare);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
        Map<String, String> params = new HashMap<>();
        params.put("amc.shareVia", "text/plain");
        MetricsHelper.trackEvent("EVENT: Autoblog Share", params);
    }
}
