package blog.auto.aol.Adapter;

import android.widget.AbsListView;

/**
 * Asks for the next page when fewer than visibleThreshold rows are left below the visible ones.
 * A page counts as loaded once the row count has changed; until then no further page is asked for,
 * so an empty page ends the loading.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != previousTotalItemCount) {
            // Fewer rows than before means a new search replaced the old ones: it starts at page 1.
            if (totalItemCount < previousTotalItemCount) {
                currentPage = 1;
            }
            previousTotalItemCount = totalItemCount;
            loading = false;
        }
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            currentPage++;
            loading = onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads the given page. Returns true while that page is on its way.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
