/*
 * Shows the tutorial pages from two string arrays in a pager and keeps the single button in step
 * with the page. The button reads Next until the last page, where it reads Done and ends the
 * tutorial. Ending opens the home river when the intent says the tutorial came from the splash,
 * and in every case closes this screen. Each creation records one tutorial page view.
 */
package blog.auto.aol.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.utility.MetricsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages through the tutorial; Next moves on and Done on the last page ends it. Started from the
 * splash ("launchedFromSplash"), it ends in the home river; from the drawer it returns there.
 */
public class TutorialActivity extends AppCompatActivity {

    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Titles set the page count, so texts needs at least as many entries as titles.
        final String[] titles = getResources().getStringArray(R.array.tutorial_titles);
        final String[] texts = getResources().getStringArray(R.array.tutorial_texts);

        pager = (ViewPager) findViewById(R.id.tutorial_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The inflated page is added to the container and also returned as its key;
                // isViewFromObject compares that key by identity, and destroyItem removes the same
                // view.
                View page = getLayoutInflater().inflate(R.layout.tutorial_page, container, false);
                ((TextView) page.findViewById(R.id.title)).setText(titles[position]);
                ((TextView) page.findViewById(R.id.snippet)).setText(texts[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton();
            }
        });

        nextButton = (Button) findViewById(R.id.tutorial_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three titles, a click on page 0 or 1 moves one page on, and a click on page
                // 2 ends the tutorial.
                if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    endTutorial();
                }
            }
        });
        // Called here because no page-selected event arrives for the first page, so a single-page
        // tutorial shows Done from the start.
        updateNextButton();

        Map<String, String> params = new HashMap<String, String>();
        params.put("amc.pageType", "wab : Autoblog");
        params.put("amc.pageSubType", "wab : Tutorial");
        MetricsHelper.trackPageView("wab : Tutorial", params);
    }

    private void updateNextButton() {
        boolean last = pager.getCurrentItem() == pager.getAdapter().getCount() - 1;
        nextButton.setText(last ? R.string.tutorial_done : R.string.tutorial_next);
    }

    private void endTutorial() {
        // Without the splash flag the activity only finishes, which returns to whatever screen
        // started it.
        if (getIntent().getBooleanExtra("launchedFromSplash", false)) {
            startActivity(new Intent(this, RiverListActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        finish();
    }
}
