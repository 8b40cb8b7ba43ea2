/*
 * Fetches the main feed once the activity exists, keeps at most its first three articles and shows
 * each as a pager page with its title and a square image. The pager's adapter reads leadStories
 * directly, so the callback refills that list in place and then notifies the adapter. Tapping a
 * page opens that story through RecentFragment.openArticle, with the lead list as the list it
 * belongs to.
 */
package blog.auto.aol.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Article;
import blog.auto.aol.utility.APIManager;
import blog.auto.aol.utility.JSONResult;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * The DL carousel on the home page: the main feed's lead stories, one page each. A page opens
 * its story like a river row.
 */
public class DLFragment extends Fragment {

    // The first stories of the main feed lead.
    static final int LEAD_STORIES = 3;

    /**
     * Shared by the adapter and the fetch callback; it starts empty, so the pager shows no page
     * until the feed arrives.
     */
    private List<Article> leadStories = new ArrayList<>();
    private ViewPager pager;

    public static DLFragment newInstance() {
        return new DLFragment();
    }

    public DLFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = (ViewPager) inflater.inflate(R.layout.fragment_dl, container, false);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return leadStories.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = getLayoutInflater().inflate(R.layout.dl_item, container, false);
                Article article = leadStories.get(position);
                ((TextView) page.findViewById(R.id.title)).setText(article.title);
                // The image is requested square, at the carousel height in pixels.
                RecentFragment.loadImage(getActivity(), article.image, (ImageView) page.findViewById(R.id.river_image_view),
                        (int) getResources().getDimension(R.dimen.dl_height));
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the page's index in leadStories, so for a post the article
                        // pager spans only the lead posts.
                        RecentFragment.openArticle(getActivity(), leadStories, position);
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return pager;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        JSONResult result = new JSONResult() {
            @Override
            @SuppressWarnings("unchecked")
            public void notifySuccess(Object output) {
                // A null answer counts as an empty feed, which empties the carousel.
                List<Article> articles = output == null ? new ArrayList<Article>() : (List<Article>) output;
                leadStories.clear();
                // A feed of ten articles keeps the first three, and a feed of two keeps both;
                // addAll copies the items out of the sublist view.
                leadStories.addAll(articles.subList(0, Math.min(LEAD_STORIES, articles.size())));
                pager.getAdapter().notifyDataSetChanged();
            }

            // On error the carousel keeps whatever it already showed.
            @Override
            public void notifyError(VolleyError error) {
            }
        };
        new APIManager().fetchRiverList("https://www.carnews.example/api/iphone-app/feed/main.json", getActivity(), result);
    }
}
