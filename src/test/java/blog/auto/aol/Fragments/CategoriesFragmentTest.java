/*
 * Robolectric test that opens the categories screen from the drawer and waits for its five-row
 * list. It clicks the Luxury row, checks that the started intent carries that category's feed URL,
 * then builds a RiverListActivity from the intent and checks its title and the first article
 * served by StandInServer.
 */
package blog.auto.aol.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import blog.auto.aol.Activity.RiverListActivity;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandInServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class CategoriesFragmentTest {

    @Test
    public void aCategoryRowOpensItsChannelsRiverWithItsTitle() throws Exception {
        StandInServer.start();
        RiverListActivity home = Robolectric.buildActivity(RiverListActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_category_posts, 0);
        Wait.until(() -> home.findViewById(R.id.swipe_refresh_layout) != null);
        // The category list is the listView nested inside the swipe refresh layout, not a
        // top-level view.
        ListView categories = home.findViewById(R.id.swipe_refresh_layout).findViewById(R.id.listView);
        // Green, a divider row, then Luxury, Trucks and SUVs, News.
        Wait.until(() -> categories.getCount() == 5);

        // Position 2 is Luxury: row 0 is Green and row 1 is the divider.
        categories.performItemClick(null, 2, 2);
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The category reaches the new activity only as the category query parameter of this
        // extra.
        assertEquals("https://www.carnews.example/api/iphone-app/feed/main.json?category=luxury",
                opened.getStringExtra("riverListActivityUrl"));

        // Building the activity from the intent is what makes it read riverListActivityUrl, so its
        // title and rows come from the Luxury feed.
        RiverListActivity channel = Robolectric.buildActivity(RiverListActivity.class, opened).setup().get();
        assertEquals("Luxury", channel.getActionBarTitleText());
        ListView river = channel.findViewById(R.id.main_frame).findViewById(R.id.listView);
        Wait.until(() -> river.getCount() == 3);
        assertEquals("Auto show: the ten best concepts", ((Article) river.getItemAtPosition(0)).title);
    }
}
