/*
 * Feeds a ListView with search results and picks one of two row layouts depending on whether the
 * item has an image. getItemViewType gives each position a type, and getViewTypeCount declares two
 * types, so the list only hands back a recycled row of the same type. getView inflates the
 * matching layout for a new row and keeps its child views in a holder stored as the row's tag. It
 * then fills in the title and description, and for image rows loads a picture with Picasso sized
 * to the river cell height.
 */
package blog.auto.aol.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.SearchResultItem;
import blog.auto.aol.utility.Utils;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchListAdapter extends BaseAdapter{
    private String TAG = "SearchListAdapter";
    private static final int TEXT_ONLY_SEARCH_ITEM = 0;
    private static final int TEXT_IMAGE_SEARCH_ITEM = 1;
    private Activity activity;
    private List<SearchResultItem> searchItemsList;

    public SearchListAdapter(Activity activity, List<SearchResultItem> searchItemsList) {
        this.activity = activity;
        this.searchItemsList = searchItemsList;
    }

    @Override
    public int getCount() {
        return searchItemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1). The list
        // keeps a separate recycle pool per type.
        return 2;
    }


    @Override
    public int getItemViewType(int position) {
        SearchResultItem item = searchItemsList.get(position);
        // A null image selects the text-only layout and any other value selects the image layout.
        // A recycled convertView for this position therefore already has the right layout.
        if (item.image != null) {
            return TEXT_IMAGE_SEARCH_ITEM;
        } else {
            return TEXT_ONLY_SEARCH_ITEM;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        int type = getItemViewType(position);
        if (convertView == null) {
            viewHolder = new ViewHolderItem();
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.search_list_row, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.snippet = (TextView) convertView.findViewById(R.id.snippet);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.river_image_view);
            // The switch inflates the layout for this row's type and reads title and snippet again
            // from it, so the holder points into the view that is returned.
            switch (type) {
                case TEXT_ONLY_SEARCH_ITEM:
                    convertView = inflater.inflate(R.layout.search_list_row_textonly, parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.snippet = (TextView) convertView.findViewById(R.id.snippet);
                    break;
                case TEXT_IMAGE_SEARCH_ITEM:
                    convertView = inflater.inflate(R.layout.search_list_row, parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.snippet = (TextView) convertView.findViewById(R.id.snippet);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.river_image_view);
                    break;
            }
            // Storing the holder as the tag lets later calls for a recycled row skip findViewById.
            convertView.setTag(viewHolder);
        }
        else {
            // Recycled views come from the pool of the same type, so this holder matches the row's
            // layout.
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final SearchResultItem riverItem = searchItemsList.get(position);
        if (riverItem != null) {
            // set image
            int px = (int) activity.getResources().getDimension(R.dimen.river_list_cell_height);
            String imageUrl = Utils.convertToDimsUrl(riverItem.image, px, px);
            // Only image rows start a Picasso load. Text-only rows never reach this call.
            if (riverItem.image != null) {
                // fit() makes Picasso resize the picture to the ImageView's measured size.
                Picasso.with(activity).load(imageUrl).fit().into(viewHolder.imageView);
            }
            viewHolder.title.setText(riverItem.title);
            viewHolder.snippet.setText(riverItem.description);
        }
        return convertView;
    }

    /**
     * Child views of one row, cached as that row's tag so rebinding needs no view lookups.
     */
    static class ViewHolderItem {
        ImageView imageView;
        TextView title;
        TextView snippet;
    }
}
