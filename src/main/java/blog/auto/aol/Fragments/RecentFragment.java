/*
 * Shows one feed's articles in a list and fetches the feed once the activity is ready. The list
 * adapter wraps the same articles list that the fetch callback refills, so an answer replaces the
 * rows in place. In this class includeDL is read only to pick the names sent to metrics on each
 * resume. The two static helpers are shared with DLFragment: loadImage draws the square
 * thumbnails, and openArticle picks and starts the screen an article needs.
 */
package blog.auto.aol.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import blog.auto.aol.Activity.ABWebViewActivity;
import blog.auto.aol.Activity.ArticleDetailActivity;
import blog.auto.aol.Activity.SlideshowActivity;
import blog.auto.aol.Activity.VideoActivity;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Article;
import blog.auto.aol.model.FeedType;
import blog.auto.aol.utility.APIManager;
import blog.auto.aol.utility.JSONResult;
import blog.auto.aol.utility.MetricsHelper;
import blog.auto.aol.utility.Utils;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The river: the articles of one feed URL in a list. A row opens the screen for its feed type.
 * With includeDL the river is the home page's, shown under the DL carousel.
 */
public class RecentFragment extends Fragment {

    private String riverUrl;
    private boolean includeDL;
    private List<Article> articles = new ArrayList<>();
    private ArrayAdapter<Article> adapter;

    /**
     * Both values go into the arguments bundle, which is kept when the fragment is recreated
     * through the empty constructor, and onCreateView reads them back from there.
     */
    public static RecentFragment newInstance(String riverUrl, Boolean includeDL) {
        RecentFragment fragment = new RecentFragment();
        Bundle args = new Bundle();
        args.putString("riverUrl", riverUrl);
        args.putBoolean("includeDL", includeDL);
        fragment.setArguments(args);
        return fragment;
    }

    public RecentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        riverUrl = getArguments().getString("riverUrl");
        includeDL = getArguments().getBoolean("includeDL");

        ListView listView = (ListView) inflater.inflate(R.layout.fragment_recent, container, false);
        // The adapter is backed by the articles list itself, so clearing and refilling that list
        // and then calling notifyDataSetChanged updates the rows.
        adapter = new ArrayAdapter<Article>(getActivity(), R.layout.river_list_row, articles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.river_list_row, parent, false);
                }
                // A recycled row gets its title, snippet and image set again for the new position.
                Article article = getItem(position);
                ((TextView) convertView.findViewById(R.id.title)).setText(article.title);
                ((TextView) convertView.findViewById(R.id.snippet)).setText(article.description);
                loadImage(getActivity(), article.image, (ImageView) convertView.findViewById(R.id.river_image_view),
                        (int) getResources().getDimension(R.dimen.river_list_cell_height));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same list the adapter shows.
                openArticle(getActivity(), articles, position);
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        JSONResult result = new JSONResult() {
            @Override
            @SuppressWarnings("unchecked")
            public void notifySuccess(Object output) {
                // Clearing first makes a repeat fetch replace the rows rather than append to them;
                // a null answer leaves the list empty.
                articles.clear();
                if (output != null) {
                    articles.addAll((List<Article>) output);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void notifyError(VolleyError error) {
                // The list stays as it was.
            }
        };
        // This runs on each activity creation, so a recreated fragment fetches its feed again.
        new APIManager().fetchRiverList(riverUrl, getActivity(), result);
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, String> data = new HashMap<String, String>();
        data.put("amc.pageType", "wab : Editorial");
        // With includeDL the names report Home, without it River.
        data.put("amc.pageSubType", includeDL ? "wab : Home" : "wab : River");
        MetricsHelper.trackPageView(includeDL ? "wab : Autoblog Home" : "wab : Autoblog River", data);
    }

    // Square images at the row's height, through the resize service.
    static void loadImage(Activity activity, String image, ImageView imageView, int px) {
        // A null image loads nothing and leaves the view as it was.
        if (image != null) {
            // Width and height are both px, so the image asked for is square.
            Picasso.with(activity).load(Utils.convertToDimsUrl(image, px, px)).into(imageView);
        }
    }

    /**
     * Opens articles[position] by its feed type: a post in the article pager over the list's posts,
     * a slideshow, a video by its id, or any other in the web view.
     */
    static void openArticle(Activity activity, List<Article> articles, int position) {
        Article article = articles.get(position);
        // An article with no feed type opens as a web page at its link.
        FeedType feedType = article.feedType == null ? FeedType.Web : article.feedType;
        Intent intent;
        switch (feedType) {
            case Post:
                // For the list [Video, Post A, Web, Post B], a tap on Post B sends posts [A, B]
                // with articleOpen 1, so the pager opens on B and swipes only between posts.
                ArrayList<Article> posts = new ArrayList<>();
                for (Article each : articles) {
                    if (each.feedType == FeedType.Post) {
                        posts.add(each);
                    }
                }
                intent = new Intent(activity, ArticleDetailActivity.class);
                intent.putExtra("articleOpen", posts.indexOf(article));
                intent.putParcelableArrayListExtra("articleList", posts);
                break;
            case Slideshow:
                intent = new Intent(activity, SlideshowActivity.class);
                // The whole article is passed along, since Article is Parcelable.
                intent.putExtra("article", article);
                break;
            case Video:
                intent = new Intent(activity, VideoActivity.class);
                intent.putExtra("KEY_VIDEO_ID", article.videoId);
                break;
            default:
                intent = new Intent(activity, ABWebViewActivity.class);
                intent.putExtra("webViewUrl", article.link);
                break;
        }
        activity.startActivity(intent);
        // The slide transition is set right after startActivity so that it applies to this start.
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
}
