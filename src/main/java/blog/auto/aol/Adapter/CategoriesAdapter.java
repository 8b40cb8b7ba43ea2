/*
 * Lists the channels with a divider row inserted after the first one, so past position 1 each row
 * sits one place after its channel's index. Two view types keep divider rows and channel rows from
 * being recycled into each other.
 */
package blog.auto.aol.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.Channel;

import java.util.List;

/**
 * The first channel, then a divider row at position 1, then the other channels. CategoriesFragment
 * skips position 1 and shifts the later positions down by one to find their channel.
 */
public class CategoriesAdapter extends BaseAdapter {
    private static final int CHANNEL_ROW = 0;
    private static final int DIVIDER_ROW = 1;
    private Activity activity;
    private List<Channel> channels;

    public CategoriesAdapter(Activity activity, List<Channel> channels) {
        this.activity = activity;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        // The divider appears only with at least two channels: three channels give four rows, one
        // channel gives a single row and none gives an empty list.
        return channels.size() > 1 ? channels.size() + 1 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        // Position 1 is the divider and has no channel; getView never asks for it here because it
        // checks the view type first.
        if (position == 1) {
            return null;
        }
        // Row 0 maps to channels[0] and row 3 to channels[2].
        return channels.get(position == 0 ? 0 : position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 1 ? DIVIDER_ROW : CHANNEL_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == DIVIDER_ROW) {
            return convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.categories_list_divider, parent, false);
        }
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.categories_list_row, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.categoryName);
        name.setText(((Channel) getItem(position)).displayName);
        return convertView;
    }
}
