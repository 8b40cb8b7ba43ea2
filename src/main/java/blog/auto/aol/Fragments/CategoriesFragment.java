/*
 * Lists content categories and opens a river list for the tapped one. onCreateView inflates the
 * list and its tap handler. onActivityCreated creates the shared list and adapter, registers
 * pull-to-refresh and posts the first fetch. Every fetch, the first one or a pulled one, replaces
 * the list contents with the channels from APIManager and clears the refresh indicator on success
 * or error. A page-view metric is sent on each resume.
 */
package blog.auto.aol.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import blog.auto.aol.Activity.RiverListActivity;
import blog.auto.aol.Adapter.CategoriesAdapter;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Channel;
import blog.auto.aol.utility.APIManager;
import blog.auto.aol.utility.ICategoryResult;
import blog.auto.aol.utility.MetricsHelper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The field is public, so a caller can point fetches at another URL before they run.
     */
    public String categoriesListUrl = "https://www.motorfeed.example/api/iphone-app/feed/config.json";
    private CategoriesAdapter adapter;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Channel> list;
    private ListView listView;

    public static Fragment newInstance() {
        return new CategoriesFragment();
    }

    public CategoriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_categories_list, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), RiverListActivity.class);
                // Taps on row 1 are ignored.
                if(position == 1) {
                    return;
                }

                // Rows after 1 are shifted back by one: row 0 opens list.get(0), and row 3 opens
                // list.get(2).
                if(position!=0) {
                    position--;
                }

                intent.putExtra("riverListActivityUrl", list.get(position).listUrl);
                intent.putExtra("riverListActivityTitle", list.get(position).displayName);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent from onResume, so each return to this screen counts as a new page view.
        sendPageViewMetrics();
    }

    private void sendPageViewMetrics() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("amc.pageType", "wab : Editorial");
        data.put("amc.pageSubType", "wab : Category");
        MetricsHelper.trackPageView("wab : Post by Category", data);
    }

    @Override
    public void onRefresh() {
        // A pull gesture runs the same fetch as the first load.
        fetchCategories();
    }

    private void fetchCategories() {
        swipeRefreshLayout.setRefreshing(true);
        ICategoryResult callback = new ICategoryResult() {
            @Override
            public void notifySuccess(List<Channel> channels) {
                // Clearing and refilling keeps the same list object the adapter holds, so
                // notifyDataSetChanged is enough to redraw.
                list.clear();
                list.addAll(channels);
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void notifyError(VolleyError error) {
                // On error the previous categories stay on screen and only the indicator stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        };
        APIManager apiManager = new APIManager();
        apiManager.fetchCategories(categoriesListUrl, getActivity(), callback);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        list = new ArrayList<>();
        adapter = new CategoriesAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        // post defers the first fetch to a later turn of the UI thread's queue, after the current
        // lifecycle call returns.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchCategories();
            }
        });
    }
}
