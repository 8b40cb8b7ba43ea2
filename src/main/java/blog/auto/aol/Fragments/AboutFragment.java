/*
 * Shows an About screen: a three-row list whose taps open EULA, privacy policy or feedback pages
 * in a web view activity, a version label and a page-view metric. onCreate starts an app config
 * fetch. If the config reports renderUpdatedLegalLinks as "1" or "true", the callback sets
 * isLegalLinkEnabled and getAboutSettings swaps in labels marked "(Updated)". onActivityCreated
 * installs the plain labels first and then calls getAboutSettings. The list, adapter and flag are
 * shared by the fetch callback and the lifecycle methods, whichever runs first.
 */
package blog.auto.aol.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import blog.auto.aol.Activity.ABWebViewActivity;
import blog.auto.aol.Activity.RiverListActivity;
import blog.auto.aol.Adapter.AboutAdapter;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.AboutList;
import blog.auto.aol.model.AppConfig;
import blog.auto.aol.utility.APIManager;
import blog.auto.aol.utility.IAppConfigResult;
import blog.auto.aol.utility.MetricsHelper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutFragment extends Fragment {

    private View rootView;
    private List<String> list;
    private ListView listView;
    private AboutAdapter adapter;
    private AppConfig appConfig;
    /**
     * Starts false, and only a successful config fetch sets it. Nothing in this class sets it back
     * to false.
     */
    private boolean isLegalLinkEnabled = false;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * The list begins empty and is replaced by each later label setup.
     */
    public AboutFragment() {
        list = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch starts before any view exists, so its callback may run before or after
        // onActivityCreated.
        getAppConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_about, null);
        listView = (ListView) rootView.findViewById(R.id.aboutList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url;
                // Rows map to links by position: 0 to EULA, 1 to privacy policy, 2 to feedback.
                // Any other position leaves url null, which is still put into the intent.
                switch (position) {
                    case 0:
                        url = AboutList.EULA.url();
                        break;
                    case 1:
                        url = AboutList.PRIVACYPOLICY.url();
                        break;
                    case 2:
                        url = AboutList.FEEDBACK.url();
                        break;
                    default:
                        url = null;
                        break;
                }

                Intent intent = new Intent(getActivity(), ABWebViewActivity.class);
                intent.putExtra("webViewUrl", url);
                // The web view activity is told which layout to use alongside the URL to open.
                intent.putExtra("webViewLayout", R.layout.activity_abweb_view_noads);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

            }
        });

        TextView appVersionTextView = (TextView) rootView.findViewById(R.id.versionText);
        // The version text is a literal string, so it does not follow the app's build version.
        appVersionTextView.setText("Version: 2.1.6.1");

        // Runs on every onCreateView, so each time the view is rebuilt another page view is
        // recorded.
        sendPageViewMetrics();

        return rootView;
    }

    private void sendPageViewMetrics() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("amc.pageType", "wab : Autoblog");
        data.put("amc.pageSubType", "wab : About");
        MetricsHelper.trackPageView("wab : About", data);
    }

    /**
     * Rebuilds the labels only when the flag is set. Otherwise it changes nothing on screen.
     */
    private void getAboutSettings() {
        list = new ArrayList<>();
        // When the flag is false, the field list is left as a new empty list while the adapter
        // keeps the list it was given earlier.
        if (isLegalLinkEnabled) {
            list.add("EULA (Updated)");
            list.add("Privacy Policy (Updated)");
            list.add("Feedback");
            adapter = new AboutAdapter(getActivity(), list);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Default labels, in a new list each time the view is created again. Keep this order in
        // step with the switch in onItemClick.
        list = new ArrayList<>();
        list.add("EULA");
        list.add("Privacy Policy");
        list.add("Feedback");
        adapter = new AboutAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // A config that has already arrived turns the updated labels on again.
        getAboutSettings();
        ((RiverListActivity)getActivity()).setActionBarTitleCentered("About");
    }

    public void getAppConfig() {
        IAppConfigResult callback = new IAppConfigResult() {
            @Override
            public void notifyError(VolleyError error) {
                // A failed fetch is only logged, so the plain labels stay.
                Log.d("ERROR", "app config fetch failed");
            }

            @Override
            public void notifySuccess(AppConfig config) {
                appConfig = config;
                // The comparison is exact and case-sensitive: "1" or "true" enables the updated
                // labels, while "TRUE" or "yes" leave the flag as it was.
                if (appConfig != null && (appConfig.renderUpdatedLegalLinks.equals("1") || appConfig.renderUpdatedLegalLinks.equals("true"))) {
                    isLegalLinkEnabled = true;
                }
                getAboutSettings();
            }
        };
        APIManager apiManager = new APIManager();
        apiManager.fetchAppConfig("https://www.motorfeed.example/api/iphone-app/feed/config.json", getContext(), callback);
    }
}
