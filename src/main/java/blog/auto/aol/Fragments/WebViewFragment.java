/*
 * Hosts an AdvancedWebView with back, forward and refresh buttons and a three-tab bar that
 * switches the host RiverListActivity between its feed and other web pages. onCreate takes the URL
 * from the arguments, and onCreateView inflates the layout and wires the buttons.
 * onActivityCreated then, only when a URL is present, sets up the web view, loads the URL with an
 * extra request header and adds the tabs. Links clicked inside the page load in the same view with
 * that header. The tab listener casts the host to RiverListActivity, so the fragment only works
 * inside that activity.
 */
package blog.auto.aol.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import blog.auto.aol.Activity.RiverListActivity;
import blog.auto.aol.com.autoblog.R;

import com.millennialmedia.InlineAd;

import im.delight.android.webview.AdvancedWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class WebViewFragment extends Fragment {
    /**
     * Inflated in onCreateView; initWebView and initToolBar look up views in it, so they need that
     * method to have run first.
     */
    private View rootView;
    private AdvancedWebView webView;
    private String urlToOpen;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ProgressBar spinner;
    private TabLayout toolBar;
    private InlineAd inlineAd;

    /**
     * urlToOpen is set here, and kept in the arguments for a fragment the system creates again.
     * When it is null, the web view is never set up and no tabs are added.
     */
    public static Fragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.urlToOpen = url;
        Bundle arguments = new Bundle();
        arguments.putString("urlToOpen", url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored through the no-argument constructor gets its URL back from here;
        // without arguments urlToOpen stays null and the page is never set up.
        if (getArguments() != null) {
            urlToOpen = getArguments().getString("urlToOpen");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.content_abweb_view, null);
        webView = (AdvancedWebView) rootView.findViewById(R.id.ab_webview);
        spinner = (ProgressBar) rootView.findViewById(R.id.progressBar);

        backButton = (ImageButton) rootView.findViewById(R.id.backButton);
        // Each button is wired only if the layout contains it.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        // The button states are refreshed after each step back, and again after
                        // each step forward below.
                        updateWebViewButtons();
                    }
                }
            });
        }
        forwardButton = (ImageButton) rootView.findViewById(R.id.forwardButton);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                        updateWebViewButtons();
                    }
                }
            });
        }

        ImageButton refreshButton = (ImageButton) rootView.findViewById(R.id.refreshButton);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
        }
        // A new web view has no history, so both buttons start disabled and dimmed to 0.3 alpha.
        updateWebViewButtons();

        return rootView;
    }

    /**
     * A button is enabled at full opacity when the web view can move in its direction, and
     * disabled at 0.3 alpha otherwise.
     */
    private void updateWebViewButtons() {
        if (webView.canGoBack()) {
            backButton.setEnabled(true);
            backButton.setAlpha(1f);
        } else {
            backButton.setEnabled(false);
            backButton.setAlpha(0.3f);
        }

        if (webView.canGoForward()) {
            forwardButton.setEnabled(true);
            forwardButton.setAlpha(1f);
        } else {
            forwardButton.setEnabled(false);
            forwardButton.setAlpha(0.3f);
        }
    }

    /**
     * Wide viewport with overview mode fits pages to the screen width; JavaScript is enabled and
     * scrollbars are hidden.
     */
    private void initWebView(String urlToOpen) {
        webView = (AdvancedWebView) rootView.findViewById(R.id.ab_webview);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);


        settings.setJavaScriptEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // The library's addHttpHeader covers loads made through the view itself; link clicks go
        // through shouldOverrideUrlLoading, which passes the same header explicitly.
        webView.addHttpHeader("AppWebView", "AutoblogIosApp");
        webView.loadUrl(urlToOpen);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps link navigation inside this view
                // and attaches the header to each link load. The back button is enabled directly
                // because the new page adds a history entry.
                Map<String, String> headers = new HashMap<>();
                headers.put("AppWebView", "AutoblogIosApp");
                view.loadUrl(url, headers);

                backButton.setEnabled(true);
                backButton.setAlpha(1f);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is hidden once a page finishes or fails to load; no code here shows
                // it again.
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                spinner.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a URL neither the web view nor the tab bar is set up.
        if (urlToOpen != null) {
            initWebView(urlToOpen);
            initToolBar();
        }
    }

    /**
     * Tab 0 loads the river feed with the logo and shows the toolbar; tabs 1 and 2 open new web
     * view fragments with their titles and hide it. TabLayout selects the first tab added, and the
     * listener is attached after all three tabs exist, so that first selection fires no callback.
     */
    private void initToolBar() {
        toolBar = (TabLayout) rootView.findViewById(R.id.tab_container);
        toolBar.addTab(toolBar.newTab().setText("READ"));
        toolBar.addTab(toolBar.newTab().setText("RESEARCH"));
        toolBar.addTab(toolBar.newTab().setText("SHOP"));
        toolBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabNumber = tab.getPosition();
                if (tabNumber == 0) {
                    ((RiverListActivity)getActivity()).loadRiverListFragment("https://www.car-news.example/api/iphone-app/feed/main.json", true, false);
                    ((RiverListActivity)getActivity()).setActionBarLogo(R.drawable.autoblog_toolbar_logo);
                    ((RiverListActivity)getActivity()).setToolBarVisibility(true);
                } else if (tabNumber == 1) {
                    ((RiverListActivity)getActivity()).loadWebViewFragment("https://www.car-news.example/car-finder/", "Research New Cars");
                    ((RiverListActivity)getActivity()).setToolBarVisibility(false);
                } else if (tabNumber == 2) {
                    ((RiverListActivity)getActivity()).loadWebViewFragment("https://www.car-news.example/used-list/", "Find Cars For Sale");
                    ((RiverListActivity)getActivity()).setToolBarVisibility(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting tab 0 reloads the river feed; reselecting the other tabs does nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    ((RiverListActivity)getActivity()).loadRiverListFragment("https://www.car-news.example/api/iphone-app/feed/main.json", true, false);
                    ((RiverListActivity)getActivity()).setActionBarLogo(R.drawable.autoblog_toolbar_logo);
                    ((RiverListActivity)getActivity()).setToolBarVisibility(true);
                    Log.d("TEST", "onTabSelected called");
                }
            }
        });
    }
}
