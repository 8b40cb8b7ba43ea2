/*
 * Displays one article. After the activity is created, it fetches the article detail from the
 * stored URL behind a spinner and renders the returned HTML description in a JavaScript-enabled
 * WebView. Every link tapped inside that HTML is intercepted and routed by scheme prefix. Post and
 * list links are resolved through a get-url lookup and opened as an article detail or a river
 * list, slideshow links open the slideshow for this article, video links open the video player,
 * and anything else opens in the in-app web view. A three-tab bar sends the user to the river list
 * with a matching toolbar value. The article and its URL are set only by newInstance.
 */
package blog.auto.aol.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import blog.auto.aol.Activity.ABWebViewActivity;
import blog.auto.aol.Activity.ArticleDetailActivity;
import blog.auto.aol.Activity.RiverListActivity;
import blog.auto.aol.Activity.SlideshowActivity;
import blog.auto.aol.Activity.VideoActivity;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Article;
import blog.auto.aol.model.ArticleDetail;
import blog.auto.aol.model.AutoblogSchemes;
import blog.auto.aol.utility.APIManager;
import blog.auto.aol.utility.IArticleDetailResult;
import blog.auto.aol.utility.JSONResult;

import com.android.volley.VolleyError;
import com.millennialmedia.InlineAd;

import java.util.ArrayList;

public class ArticleDetailFragment extends Fragment {

    private View articleDetailRootView;
    private Article article;
    private String articleDetailUrl;
    private InlineAd inlineAd;
    private ProgressBar spinner;
    private TabLayout toolBar;

    public ArticleDetailFragment() {
    }

    /**
     * The article must not be null. Its articleDetailUrl is copied now, so the fetch uses the
     * value held at creation.
     */
    public static ArticleDetailFragment newInstance(Article article) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        fragment.article = article;
        fragment.articleDetailUrl = article.articleDetailUrl;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        articleDetailRootView = inflater.inflate(R.layout.fragment_article_detail, container, false);
        return articleDetailRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner must be looked up before fetchHTMLData, which shows it at once.
        spinner = (ProgressBar) articleDetailRootView.findViewById(R.id.progressBar);
        fetchHTMLData();
        initToolBar();
    }

    private void initToolBar(){
            toolBar = (TabLayout) articleDetailRootView.findViewById(R.id.tab_container);
            // The order of addTab fixes the positions 0, 1 and 2 that onTabSelected tests.
            toolBar.addTab(toolBar.newTab().setText("READ"));
            toolBar.addTab(toolBar.newTab().setText("RESEARCH"));
            toolBar.addTab(toolBar.newTab().setText("SHOP"));
            // The listener is added after the tabs. The first tab, selected automatically when it
            // was added, therefore fires no selection event.
            toolBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    // Each tab opens RiverListActivity with "toolbar" set to recent, research or
                    // shop. FLAG_ACTIVITY_NO_HISTORY keeps that activity out of the back stack
                    // once the user leaves it.
                    if(position == 0){
                        Intent intent = new Intent(getContext(),RiverListActivity.class);
                        intent.putExtra("toolbar", "recent");
                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        getContext().startActivity(intent);
                    } else if(position == 1){
                        Intent intent = new Intent(getContext(),RiverListActivity.class);
                        intent.putExtra("toolbar", "research");
                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        getContext().startActivity(intent);
                    } else if(position == 2) {
                        Intent intent = new Intent(getContext(), RiverListActivity.class);
                        intent.putExtra("toolbar", "shop");
                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        getContext().startActivity(intent);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                // READ is already selected from the start, so the first tap on it arrives as a
                // reselect. Handling position 0 here makes that tap navigate too.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if(tab.getPosition() == 0) {
                        Intent intent = new Intent(getContext(),RiverListActivity.class);
                        intent.putExtra("toolbar", "recent");
                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        getContext().startActivity(intent);
                    }
                }
            });
    }

    @SuppressWarnings("deprecation")
    private void fetchHTMLData() {
        spinner.setVisibility(View.VISIBLE);
        IArticleDetailResult callback = new IArticleDetailResult() {
            @Override
            public void notifyError(VolleyError error) {
                // On failure only the spinner is hidden, and the WebView stays empty.
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void notifySuccess(ArticleDetail articleDetail) {
                spinner.setVisibility(View.GONE);
                // The detail's description holds the HTML body that is rendered.
                String htmlData = articleDetail.description;
                initWebView(htmlData);
            }
        };

        APIManager apiManager = new APIManager();
        apiManager.fetchArticleDetails(articleDetailUrl, getActivity(), callback);
    }

    private void initWebView(String html) {
        final WebView webView = (WebView) articleDetailRootView.findViewById(R.id.article_detail_webview);
        WebSettings settings = webView.getSettings();
        // A wide viewport together with overview mode zooms the page out so its full width fits
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // With no base URL the HTML is taken as it is, so a '#' or '%' in it stays text.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // A post link is sent, URL-encoded in full, to the get-url lookup, which answers
                // with the article detail URL.
                if (url.startsWith(AutoblogSchemes.POST.getName())) {
                    spinner.setVisibility(View.VISIBLE);
                    JSONResult callback = new JSONResult() {
                        @Override
                        public void notifyError(VolleyError error) {
                            spinner.setVisibility(View.GONE);
                            // On lookup failure the link opens as a web page. replace swaps every
                            // occurrence of the scheme name for "http:", not only the leading one.
                            launchWebView(url.replace(AutoblogSchemes.POST.getName(), "http:"));
                        }

                        @Override
                        public void notifySuccess(Object response) {
                            spinner.setVisibility(View.GONE);
                            String articleDetailUrl = (String) response;
                            // A null answer opens nothing, and the spinner has already been
                            // hidden.
                            if (articleDetailUrl != null) {
                                Article article = new Article();
                                article.articleDetailUrl = articleDetailUrl;
                                // The new article gets the http form of the tapped link and the
                                // detail URL from the lookup. It is wrapped in a one-item list for
                                // the detail screen.
                                article.link = url.replace(AutoblogSchemes.POST.getName(), "http:");
                                ArrayList<Article> articles = new ArrayList<>();
                                articles.add(article);
                                launchArticleDetail(articles);
                            }
                        }
                    };
                    APIManager apiManager = new APIManager();
                    // Uri.encode escapes ':' and '/' as well, so the whole tapped URL travels as a
                    // single query value.
                    apiManager.requestJsonResponse("https://www.motorfeed.example/iphone/feed/get-url/?url=" + Uri.encode(url), getActivity(), callback);
                } else if (url.startsWith(AutoblogSchemes.LIST.getName())) {
                    spinner.setVisibility(View.VISIBLE);
                    JSONResult callback = new JSONResult() {
                        @Override
                        public void notifyError(VolleyError error) {
                            spinner.setVisibility(View.GONE);
                            launchWebView(url.replace(AutoblogSchemes.LIST.getName(), "http:"));
                        }

                        @Override
                        public void notifySuccess(Object response) {
                            spinner.setVisibility(View.GONE);
                            String riverUrl = (String) response;
                            // The lookup's answer is used as the river list URL as it is.
                            launchRiverList(riverUrl);

                        }
                    };
                    APIManager apiManager = new APIManager();
                    apiManager.requestJsonResponse("https://www.motorfeed.example/iphone/feed/get-url/?url=" + Uri.encode(url), getActivity(), callback);
                } else if (url.startsWith(AutoblogSchemes.SLIDESHOW.getName())) {
                    // Whatever remains after the scheme name is removed becomes the slideshow
                    // detail URL. It is written onto this fragment's own article object, which is
                    // then passed to the slideshow.
                    String slideshowDetailUrl = url.replace(AutoblogSchemes.SLIDESHOW.getName(), "");
                    article.slideshowDetailUrl = slideshowDetailUrl;
                    launchSlideshow(article);
                } else if (url.startsWith(AutoblogSchemes.VIDEO.getName())) {
                    String videoId = url.replace(AutoblogSchemes.VIDEO.getName(), "");
                    launchAolOnVideo(videoId);
                    return true;
                } else {
                    launchWebView(url);
                }
                return true;
            }
        });
    }

    private void launchAolOnVideo(String videoId) {
        // The application context only names the target component. The intent is still started
        // from this fragment.
        Intent intent = new Intent(getActivity().getApplicationContext(), VideoActivity.class);
        intent.putExtra("KEY_VIDEO_ID", videoId);
        startActivity(intent);
    }

    private void launchWebView(String url) {
        // A link lookup can answer after the user has left the article; then nothing opens.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ABWebViewActivity.class);
        intent.putExtra("webViewUrl", url);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void launchSlideshow(Article article) {
        Intent intent = new Intent(getActivity(), SlideshowActivity.class);
        intent.putExtra("article", article);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void launchArticleDetail(ArrayList<Article> articles) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
        // Index 0 opens the only article in the one-item list.
        intent.putExtra("articleOpen", 0);
        intent.putParcelableArrayListExtra("articleList", articles);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void launchRiverList(String riverUrl) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), RiverListActivity.class);
        intent.putExtra("riverListActivityUrl", riverUrl);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
}
