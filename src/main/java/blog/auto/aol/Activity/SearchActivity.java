package blog.auto.aol.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import blog.auto.aol.Adapter.EndlessScrollListener;
import blog.auto.aol.Adapter.SearchListAdapter;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Article;
import blog.auto.aol.model.FeedType;
import blog.auto.aol.model.SearchResultItem;
import blog.auto.aol.utility.APIManager;
import blog.auto.aol.utility.JSONResult;
import blog.auto.aol.utility.MetricsHelper;
import blog.auto.aol.utility.Utils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows search results for the query typed into the toolbar SearchView and loads further pages as
 * the list nears its end. Tapping a result opens the screen that matches its feed type.
 */
public class SearchActivity extends AppCompatActivity {

    private List<SearchResultItem> searchResults;
    private ListView listView;
    private SearchListAdapter adapter;
    private TextView noResultsTextView;

    private Dialog progress_spinner;

    private String currentSearchQuery; //keep track of the search result currently being shown to user.
    private int currentPage = 1; //this will be incremented when the user scrolls to the last item on list view.

    private int endlessScrollThreshold = 10; //used when detecting user scrolls to the end of list so that more items can be fetched.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress_spinner = Utils.LoadingSpinner(this);
        final SearchView searchView = (SearchView)toolbar.findViewById(R.id.mySearchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A new submission restarts at page 1, so the response replaces the list instead
                // of being appended to it.
                currentSearchQuery = s;
                currentPage=1;
                performSearch();
                searchView.clearFocus();
                sendEventMetrics(currentSearchQuery);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves typing to the SearchView's default handling. A search
                // runs only on submit, never on each keystroke.
                return false;
            }
        });

        //Listview on Scroll
        listView = (ListView)findViewById(R.id.listView);
        //Listview endless scrolling
        listView.setOnScrollListener(new EndlessScrollListener(endlessScrollThreshold) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // The page number goes up before the request, so the fetch asks for the next page
                // and notifySuccess appends it because currentPage is then above 1.
                currentPage++;
                performSearch();
                return true;
            }
        });

        //Listview on item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                handleNavigations(i);
            }
        });

        //Set up first time state for views.
        noResultsTextView = (TextView)findViewById(R.id.noResultsTextView);

        // The adapter keeps this same list instance, so results must be changed in place with
        // clear and addAll, never by reassigning the field.
        searchResults = new ArrayList<>();
        adapter = new SearchListAdapter(this, searchResults);
        listView.setAdapter(adapter);
        sendPageViewMetrics();
    }

    private void sendPageViewMetrics() {

        java.util.Map<String, String> params = new HashMap<String, String>();
        String pageName = "wab : Autoblog Search";
        params.put("amc.pageType", "wab : channel-search");
        params.put("amc.pageSubType", "wab : channel-search");
        MetricsHelper.trackPageView(pageName, params);
    }

    private void sendEventMetrics(String searchTerm) {
        java.util.Map<String, String> eventParams = new HashMap<>();
        String eventName = "EVENT: Autoblog Search";
        eventParams.put("amc.searchTerm", searchTerm);
        eventParams.put("amc.searchType", "Generic-Search");
        MetricsHelper.trackEvent(eventName, eventParams);
    }

    /**
     * The position indexes searchResults directly, because that list is the one the adapter shows.
     * The one URL is copied into link, articleDetailUrl and slideshowDetailUrl, so whichever
     * screen opens finds it in the field it reads.
     */
    private void handleNavigations(int position) {
        //Convert searchResultItem to Article, so that we can pass it to ArticleDetailActivity.
        SearchResultItem item = searchResults.get(position);
        Article article = new Article();
        article.title = item.title;
        article.description = item.description;
        article.link = item.url;
        article.articleDetailUrl = item.url;
        article.slideshowDetailUrl = item.url;
        FeedType feedType = searchResults.get(position).feedType;

        // Post and Video both open article detail. Web and any other type open the URL in a web
        // view.
        switch (feedType){
            case Post:
                launchArticleDetail(article);
                break;
            case Video:
                launchArticleDetail(article);
                break;
            case Slideshow:
                launchSlideshow(article);
                break;
            case Web:
                launchWebView(article.link);
                break;
            default:
                launchWebView(article.link);
                break;
        }
    }

    private void launchArticleDetail(Article article) {
        Intent myIntent = new Intent(this, ArticleDetailActivity.class);
        myIntent.putExtra("articleOpen", 0);

        ArrayList<Article> list = new ArrayList<Article>();
        list.add(article);
        myIntent.putParcelableArrayListExtra("articleList", list);
        startActivity(myIntent);

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void launchSlideshow(Article article) {
        Intent myIntent = new Intent(this, SlideshowActivity.class);
        myIntent.putExtra("article", article);
        startActivity(myIntent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void launchWebView(String url) {
        Intent myIntent = new Intent(this, ABWebViewActivity.class);
        myIntent.putExtra("webViewUrl", url);
        startActivity(myIntent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    //THIS METHOD USES SEARCH QUERY AND PAGE NUMBER TO FETCH MORE ITEMS (SCROLL) OR FRESH ITEMS.
    private void performSearch(){

        // The message is hidden at the start of every request. It shows again only on error or
        // when the merged list is empty.
        noResultsTextView.setVisibility(View.GONE);
        // Only a fresh search blocks with the spinner. Scroll-triggered pages load behind the
        // existing list.
        if (currentPage==1)
            progress_spinner.show();

        final String endpoint = "https://www.news-site.example/api/iphone-app/search";
        // An answer that comes after a newer query was submitted is dropped.
        final String requestedQuery = currentSearchQuery;
        final int requestedPage = currentPage;

        JSONResult result = new JSONResult(){

            @Override
            public void notifyError(VolleyError error) {
                if (!requestedQuery.equals(currentSearchQuery)) {
                    return;
                }
                // The spinner is dismissed on failure too, so a failed first page does not leave
                // it on screen.
                progress_spinner.dismiss();
                //TODO: Show some tip to the user suggesting there is no connection.
                noResultsTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void notifySuccess(Object output) {
                if (!requestedQuery.equals(currentSearchQuery)) {
                    return;
                }
                if (requestedPage==1) {
                    //if SearchResult page number is 1, it means this is a new search and therefore
                    //we need to empty the existing list and show the fresh search results.
                    searchResults.clear();
                    searchResults.addAll((List<SearchResultItem>) output);
                }
                else{
                    //If search result page number is > 1 it means this is a fetching items on scrolling to bottom of list.
                    searchResults.addAll((List<SearchResultItem>) output);
                }
                // The check runs on the merged list, so an empty later page does not show the
                // message while earlier results remain.
                if(searchResults.size() == 0){
                    noResultsTextView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                progress_spinner.dismiss();
            }
        };

        APIManager apiManager = new APIManager();

        apiManager.fetchSearchResults(endpoint, currentSearchQuery, currentPage, this, result);
    }

    // Here we identify the menu item pressed by the user.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                finish();
                // The transition is set right after finish() so the exit uses the
                // slide-out-to-right animation.
                overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
