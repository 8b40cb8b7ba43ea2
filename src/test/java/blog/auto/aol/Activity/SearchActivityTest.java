/*
 * Types a query into SearchActivity's SearchView and submits it, then waits for the list to fill.
 * It checks that every row matches the query and that a second page was requested. A query with no
 * matches must empty the list and show the no-results text.
 */
package blog.auto.aol.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.SearchResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandInServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void aSearchShowsMatchingRowsPageAfterPageAndNoMatchShowsTheNoResultsText() throws Exception {
        StandInServer.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView searchView = search.findViewById(R.id.mySearchView);
        ListView list = search.findViewById(R.id.listView);
        TextView noResults = search.findViewById(R.id.noResultsTextView);

        // 9 feed articles hold "the": page 1 has 5 of them, the list's end asks for page 2 with the other 4.
        searchView.setQuery("the", true);
        // Nine rows means page 2 was appended to page 1's rows rather than replacing them.
        Wait.until(() -> list.getCount() == 9);
        for (int i = 0; i < list.getCount(); i++) {
            SearchResultItem item = (SearchResultItem) list.getAdapter().getItem(i);
            // Title and description are joined and lowercased, so a match in either field, in any
            // case, passes; the title becomes the failure message.
            assertTrue(item.title, (item.title + item.description).toLowerCase().contains("the"));
        }
        // The server's log proves a second request was made, not that one page returned all nine.
        assertTrue(StandInServer.log("screens.log").contains("search?q=the&page=2"));
        assertEquals(View.GONE, noResults.getVisibility());

        searchView.setQuery("zeppelin", true);
        // The list must drop the earlier nine rows, not keep them beside an empty answer.
        Wait.until(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, noResults.getVisibility());
    }
}
