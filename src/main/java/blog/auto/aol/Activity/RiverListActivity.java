package blog.auto.aol.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import blog.auto.aol.Fragments.AboutFragment;
import blog.auto.aol.Fragments.CategoriesFragment;
import blog.auto.aol.Fragments.DLFragment;
import blog.auto.aol.Fragments.RecentFragment;
import blog.auto.aol.Fragments.WebViewFragment;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.AppConfig;
import blog.auto.aol.utility.APIManager;
import blog.auto.aol.utility.CustomTypefaceSpan;
import blog.auto.aol.utility.IAppConfigResult;
import blog.auto.aol.utility.MetricsHelper;

import com.android.volley.VolleyError;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacySession;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.quatador.mobile.privacy.TrapsCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts two stacked frames. Each loader fills one frame and removes the fragment from the other,
 * except loadDLAndRecentFragment, which fills both. The suppression covers the deprecated
 * setDrawerListener call in setupNavBar.
 */
@SuppressWarnings("deprecation")
public class RiverListActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private Boolean shouldShowSearchButton = true;

    private TabLayout autoToolBar;

    // FrameLayout backing the primary river list (main page and navigation destinations).
    private int mainFrame = R.id.main_frame;

    // FrameLayout backing the secondary content (DL feed, web view, about page, etc.).
    private int fullscreenFrame = R.id.fullscreen_frame;

    // The currently active fragment occupying the main frame (river list).
    private Fragment mainFragment = null;

    // The currently active fragment occupying the fullscreen frame (DL feed, web view, etc.).
    private Fragment fullScreenFragment = null;

    private AppConfig appConfig;

    // Title displayed in the action bar navigation title view.
    public String navigationTitle = null;

    // Query parameters required by PrivacyTrapsManager to fetch the traps URI.
    static final Map<String, String> PARAMS = new HashMap<String, String>();

    // Opens the prepared privacy dashboard URI in a Chrome Custom Tab.
    PrivacySession.Callback callback = new PrivacySession.Callback() {
        @Override
        public void success(PrivacySession.Response response) {
            CustomTabsIntent tabs = new CustomTabsIntent.Builder().build();
            // The outer instance supplies the activity context, because this runs inside an
            // anonymous callback.
            tabs.launchUrl(RiverListActivity.this, response.uri);
        }

        @Override
        public void failure(Exception exception) {
            // Failures are ignored.
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are null only on a plain launch. Any extra at all, even just "toolbar", takes the
        // slim branch first.
        Bundle extras = getIntent().getExtras();
        String type = getIntent().getStringExtra("toolbar");
        String riverListUrl = null;

        if (extras != null) {
            // Launched with extras — use the slim layout without the navigation drawer,
            // and show a back-arrow toolbar.
            setContentView(R.layout.app_bar_river_list);

            Toolbar toolbar = findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);

            riverListUrl = extras.getString("riverListActivityUrl");
            String title = extras.getString("riverListActivityTitle");

            if (title != null) {
                this.setActionBarTitle(title);
            } else {
                this.setActionBarLogoCenterAdjusted(R.drawable.autoblog_toolbar_logo);
            }

            shouldShowSearchButton = false;

            // Kept after the title or logo call. Those call setDisplayOptions with
            // DISPLAY_SHOW_CUSTOM alone, which replaces every display flag and would drop the up
            // arrow if it were enabled earlier.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else {
            // Standard launch — use the full layout with navigation drawer.
            setupNavBar();
        }

        // An intent carrying "toolbar" also has non-null extras, so the slim layout above is set
        // first and then replaced here by the drawer layout. setupNavBar also turns the search
        // button back on.
        if (type != null) {
            setupNavBar();

            // Route to the section named by the "toolbar" extra.
            // DLFragment is never included here.
            if (type.contains("recent")) {
                // Full RecentFragment loaded into the main frame.
                this.loadRiverListFragment("https://www.carnews.example/api/iphone-app/feed/main.json", true, false);
            }
            else if (type.contains("research")) {
                // Research New Cars web view.
                this.loadWebViewFragment("https://www.carnews.example/car-finder/", "Research New Cars");
            }
            else if (type.contains("shop")) {
                // Find Cars For Sale web view.
                this.loadWebViewFragment("https://www.carnews.example/used-list/", "Find Cars For Sale");
            }
        } else if (riverListUrl != null) {
            // The river of the category or list link this screen was opened for.
            this.loadRiverListFragment(riverListUrl, true, false);
        } else {
            // DLFragment + RecentFragment
            this.loadDLAndRecentFragment();
        }

        // Set up the tab bar
        autoToolBar = findViewById(R.id.tab_container);
        autoToolBar.addTab(autoToolBar.newTab().setText("READ"));
        autoToolBar.addTab(autoToolBar.newTab().setText("RESEARCH"));
        autoToolBar.addTab(autoToolBar.newTab().setText("SHOP"));

        // The listener is attached only after the three tabs exist. Adding the first tab selects
        // it, and a listener registered earlier would fire onTabSelected for READ and replace the
        // content onCreate has just loaded.
        autoToolBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                if (position == 0) {
                    // READ tab — main river feed.
                    loadRiverListFragment("https://www.carnews.example/api/iphone-app/feed/main.json", true, false);
                    setActionBarLogo(R.drawable.autoblog_toolbar_logo);
                    autoToolBar.setVisibility(View.VISIBLE);

                } else if (position == 1) {
                    // RESEARCH tab — Research New Cars web view.
                    loadWebViewFragment("https://www.carnews.example/car-finder/", "Research New Cars");
                    // INVISIBLE keeps the tab bar's space in the layout, unlike GONE. The bar
                    // stays hidden until READ in the drawer, another drawer item that shows it, or
                    // setToolBarVisibility.
                    autoToolBar.setVisibility(View.INVISIBLE);

                } else if (position == 2) {
                    // SHOP tab — Find Cars For Sale web view.
                    loadWebViewFragment("https://www.carnews.example/used-list/", "Find Cars For Sale");
                    autoToolBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reload the READ feed when its tab is tapped again.
                if (tab.getPosition() == 0) {
                    loadRiverListFragment("https://www.carnews.example/api/iphone-app/feed/main.json", true, false);
                    setActionBarLogo(R.drawable.autoblog_toolbar_logo);
                }
            }
        });
        autoToolBar.setBackgroundResource(R.color.black);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the config is fetched again each time. When the config enables
        // traps, the trap check runs after each of those fetches.
        getAppConfig();
    }

    private void setupNavBar() {
        // Reset to true because the extras branch of onCreate may have set it to false before this
        // layout replaces the slim one.
        shouldShowSearchButton = true;

        setContentView(R.layout.activity_river_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

        setSupportActionBar(toolbar);
        setActionBarLogo(R.drawable.autoblog_toolbar_logo);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Apply the custom RobotoCondensed-Regular font to every nav item for a consistent look.
        Menu menu = navigationView.getMenu();
        // Only top-level items are restyled; items inside submenus are not visited.
        for(int i = 0; i < menu.size(); i++){
            applyFontToMenuItem(menu.getItem(i));
        }
    }

    /**
     * false hides the bar with INVISIBLE, so it still takes up its space.
     */
    public void setToolBarVisibility(Boolean visible) {
        if (visible) {
            autoToolBar.setVisibility(View.VISIBLE);
        } else {
            autoToolBar.setVisibility(View.INVISIBLE);
        }
    }

    private void applyFontToMenuItem(MenuItem mi) {
        // Load the custom Roboto Condensed Regular typeface from assets and apply it
        // to the item's title through CustomTypefaceSpan.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        // The span runs from 0 to the title's length. INCLUSIVE_INCLUSIVE also extends it over
        // text later inserted at either end.
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    public void checkTraps() {
        getSharedPreferences("AutoblogPreferences", MODE_PRIVATE);

        Log.d("TRAP", "Trap URI check");

        // Sign-in and completion URLs passed along with the traps request.
        PARAMS.put("signInUrl", "https://oidc.carnews.example/login");
        PARAMS.put("doneUrl", "https://www.carnews.example");

        // Use a cached trap URI if there is one.
        Uri trapUri = PrivacyTrapsManager.with(this).getCachedTrap(null);

        // A cached URI is shown directly with no fetch. A fetched URI is shown only when non-null,
        // and a failed fetch only logs.
        if (trapUri == null) {
            // No cached URI — fetch a fresh one from the privacy backend.
            PrivacyTrapsManager.with(this).fetchTrap(null, PARAMS, new TrapsCallback() {
                @Override
                public void success(Uri uri) {
                    Log.d("TRAP", "Trap URI success");
                    if(uri != null) {
                        showTrap(uri);
                    }
                }

                @Override
                public void failure(Exception exception) {
                    Log.d("TRAP ERROR", String.valueOf(exception.getMessage()));
                }
            });
        } else {
            showTrap(trapUri);
        }
    }

    public void showTrap(Uri uri) {
        Log.d("TRAP", "Trap URI" + uri);

        Intent in = new Intent(RiverListActivity.this, TrapsActivity.class);
        in.setData(uri);
        startActivity(in);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /*
     *
     *  Action Bar Methods
     *
     *  The following methods manage the Action Bar and
     *  the different layouts used for its custom view.
     *
     *  The method getActionBarTitleText() can be
     *  used to get the last updated String value set for
     *  the Action Bar's title view, though this would return
     *  null if an image was used instead.
     *
     */

    /*
     Sets the toolbar title to the specified string using the actionbar_title layout.
     Records the string in navigationTitle for later retrieval via getActionBarTitleText().
     Passing null inflates a blank view, visually clearing the title while keeping the
     toolbar's custom view mode active.
     */

    public void setActionBarTitle(String navigationTitle) {
        // Inflated with no parent, so the layout parameters on the layout's root are not applied.
        View customNav = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_title, null);
        TextView navigationTitleTextView = customNav.findViewById(R.id.navigationTitleTextView);

        navigationTitleTextView.setText(navigationTitle);

        this.navigationTitle = navigationTitle;

        // setDisplayOptions replaces the whole flag set, so the up arrow and the default title are
        // turned off here. Callers that want the up arrow must enable it afterwards.
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(customNav);
    }

    // Shows a centered image logo and clears navigationTitle.
    public void setActionBarLogo(Integer logoResourceId) {
        View customNav = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_logo_centered, null);
        ImageView imageView = (ImageView) customNav.findViewById(R.id.logoView);

        imageView.setImageResource(logoResourceId);
        navigationTitle = null;

        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(customNav);
    }

    // Shows an image logo using the actionbar_logo layout and clears navigationTitle.
    public void setActionBarLogoCenterAdjusted(Integer logoResourceId) {
        View customNav = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_logo, null);
        ImageView imageView = (ImageView) customNav.findViewById(R.id.logoView);

        imageView.setImageResource(logoResourceId);
        navigationTitle = null;

        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(customNav);
    }

    // Sets a centered text title, using a variant layout so the title appears in the
    // horizontal center of the toolbar (used for in-app pages like About, Slideshows, etc.).
    public void setActionBarTitleCentered(String navigationTitle) {
        View customNav = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_title_centered, null);
        TextView navigationTitleTextView = customNav.findViewById(R.id.navigationTitleTextView);

        navigationTitleTextView.setText(navigationTitle);

        this.navigationTitle = navigationTitle;

        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(customNav);
    }

    public String getActionBarTitleText() {
        // Returns null after either logo setter, since both clear navigationTitle.
        return navigationTitle;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer exists only in the layout set by setupNavBar. In the slim layout findViewById
        // returns null and back goes straight to the task check.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if(isTaskRoot()) {
                // Keep the task alive instead of finishing the root activity.
                this.moveTaskToBack(true);
            } else {
                finish();

                // Slide-out transition.
                overridePendingTransition(R.anim.slide_in_from_left_enter, R.anim.slide_out_to_right);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the search button into the toolbar.
        if (shouldShowSearchButton) {
            getMenuInflater().inflate(R.menu.river_list, menu);
            return true;
        } else {
            // No menu items when launched with extras
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.search_toolbar_button) {
            // Open SearchActivity with a slide-in-from-right transition.
            Intent searchActivityIntent = new Intent(this, SearchActivity.class);

            startActivity(searchActivityIntent);

            overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);

            return true;
        }

        // Up finishes this activity and also passes the item on to the superclass handler.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_recent:
                // Full recent feed — no DL section.
                loadRiverListFragment("https://www.carnews.example/api/iphone-app/feed/main.json", true, false);
                setActionBarLogo(R.drawable.autoblog_toolbar_logo);
                autoToolBar.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_slideshows:
                // Slideshows river feed.
                setActionBarTitleCentered("Slideshows");

                // The centered title is set first because loadRiverListFragment leaves the action
                // bar unchanged, so the title stays while this feed is shown.
                loadRiverListFragment("https://www.carnews.example/api/iphone-app/feed/slideshows.json", true, false);
                autoToolBar.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_videos:
                // Videos river feed.
                setActionBarTitleCentered("Videos");

                loadRiverListFragment("https://www.carnews.example/api/iphone-app/feed/videos.json", true, false);
                autoToolBar.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_category_posts:
                // Categories list.
                loadCategoriesFragment();
                autoToolBar.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_features:
                // Home page: DL carousel + full recent feed (same layout as app launch).
                loadDLAndRecentFragment();
                setActionBarLogo(R.drawable.autoblog_toolbar_logo);
                autoToolBar.setBackgroundResource(R.color.black);
                autoToolBar.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_research_new_cars:
                // Research New Cars web view.
                loadWebViewFragment("https://www.carnews.example/car-finder/", "Research New Cars");
                autoToolBar.setVisibility(View.INVISIBLE);
                break;
            case R.id.nav_find_cars_for_sale:
                // Find Cars For Sale web view.
                loadWebViewFragment("https://www.carnews.example/used-list/", "Find Cars For Sale");
                autoToolBar.setVisibility(View.INVISIBLE);
                break;
            case R.id.nav_tutorial:
                Intent tutorialActivityIntent = new Intent(this, TutorialActivity.class);
                startActivity(tutorialActivityIntent);
                // The tab bar is hidden before the tutorial opens and is still hidden when the
                // user comes back.
                autoToolBar.setVisibility(View.INVISIBLE);
                break;
            case R.id.nav_about:
                loadAboutFragment();
                break;
            case R.id.nav_privacy_dashboard:
                // Open the privacy dashboard.
                loadPrivacyDashboard();
                autoToolBar.setBackgroundResource(R.color.black);
                autoToolBar.setVisibility(View.VISIBLE);
                break;
            default:
                // Unknown ID — fall back to the default recent feed.
                setActionBarLogo(R.drawable.autoblog_toolbar_logo);
                loadRiverListFragment("https://www.carnews.example/api/iphone-app/feed/main.json", true, false);
                autoToolBar.setVisibility(View.VISIBLE);
                break;
        }

        // Reached only through the navigation view listener, which setupNavBar registers together
        // with the drawer layout.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Shows the DL carousel and the full recent river list.
    private void loadDLAndRecentFragment() {
        // This must run before the DLFragment is created. Its transaction removes whatever
        // fullScreenFragment points to, so running it after the assignment below would remove the
        // new DLFragment in the same pass.
        this.loadRiverListFragment("https://www.carnews.example/api/iphone-app/feed/main.json", false, true);

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        // The field is updated so the next river or categories load can remove this DLFragment
        // from the fullscreen frame.
        fullScreenFragment = DLFragment.newInstance();
        transaction.replace(fullscreenFrame, fullScreenFragment);
        transaction.commit();
    }

    // The correct Fragment will be loaded precise to navigation choice.
    public void loadRiverListFragment(String riverURL, Boolean shouldUpdateToolbar, Boolean shouldIncludeDL) {
        try {
            mainFragment = RecentFragment.newInstance(riverURL, shouldIncludeDL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        // Place the fragment into the main frame
        transaction.replace(mainFrame, mainFragment);

        // Remove the fullscreen fragment from its frame if it exists
        if (fullScreenFragment != null) {
            transaction.remove(fullScreenFragment);
        }

        transaction.commit();

        if (shouldUpdateToolbar) {
        }
    }

    public void loadWebViewFragment(String webURL, String navigationTitle) {
        this.setActionBarTitleCentered(navigationTitle);
        // Append the ICID tracking parameter.
        String urlWithParams = webURL + "?ICID=autoblogmobapp";

        try {
            fullScreenFragment = WebViewFragment.newInstance(urlWithParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        // Place the WebView fragment into the fullscreen frame
        transaction.replace(fullscreenFrame, fullScreenFragment);

        // Remove the main fragment from its frame if it exists
        if (mainFragment != null) {
            transaction.remove(mainFragment);
        }

        transaction.commit();

        Map<String, String> properties = new HashMap<String, String>();
        properties.put("amc.interactionDetail", navigationTitle);

        // Logged on every web view load, including tab selection and the "toolbar" routes in
        // onCreate, with the page title as the interaction detail.
        MetricsHelper.trackEvent("Click", properties);
    }

    private void loadPrivacyDashboard() {
        // Prepares the privacy dashboard; the callback opens it in a Custom Tab.
        PrivacyManager.prepareDashboard(
                PrivacySession.Request.builder(this)
                        .loginHint("")
                        .applicationSource("AutoBlogAndroid")
                        .callback(callback)
                        .build()
        );
    }

    private void loadCategoriesFragment() {
        this.setActionBarTitleCentered("Categories");

        try {
            mainFragment = CategoriesFragment.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        // Place the fragment into the main frame
        transaction.replace(mainFrame, mainFragment);

        // Remove the fullscreen fragment from its frame if it exists
        if (fullScreenFragment != null) {
            transaction.remove(fullScreenFragment);
        }

        transaction.commit();

    }

    private void loadAboutFragment() {
        this.setActionBarTitleCentered("About");

        try {
            fullScreenFragment = AboutFragment.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        // Place the About fragment into the fullscreen frame
        transaction.replace(fullscreenFrame, fullScreenFragment);

        // Remove the main fragment from its frame if it exists
        if (mainFragment != null) {
            transaction.remove(mainFragment);
        }

        transaction.commit();
    }

    private void hidePrivacyDashboard() {
        NavigationView nav_view = (NavigationView) findViewById(R.id.nav_view);
        // A river opened with extras has the slim layout, without the drawer and its item.
        if (nav_view == null) {
            return;
        }
        Menu menu = nav_view.getMenu();

        MenuItem item = menu.findItem(R.id.nav_privacy_dashboard);
        item.setVisible(false);
    }

    public void getAppConfig() {
        // Fetches the app config to decide whether the privacy dashboard menu item
        // should be shown (renderPrivDashLink) and whether GUCE traps are checked.

        IAppConfigResult callback = new IAppConfigResult() {
            @Override
            public void notifyError(VolleyError error) {
                Log.d("ERROR", "app config fetch failed");
            }

            @Override
            public void notifySuccess(AppConfig data) {
                // Hide the dashboard menu item when the config has it disabled.
                Boolean dashboardLinkDisabled = data != null && (data.renderPrivDashLink.equals("0") || data.renderPrivDashLink.equals("false"));

                if (dashboardLinkDisabled) {
                    hidePrivacyDashboard();
                }

                // Only "true" or "1" starts the trap check; every other value skips it.
                if(data != null && (data.renderGUCE.equals("true") || data.renderGUCE.equals("1"))) {
                    checkTraps();
                }
            }
        };

        APIManager apiManager = new APIManager();
        apiManager.fetchAppConfig("https://www.carnews.example/api/iphone-app/feed/config.json", getBaseContext(), callback);
    }
}
