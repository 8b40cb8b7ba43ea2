/*
 * Shows each label as a text row in the platform's one-line list item layout.
 */
package blog.auto.aol.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per About label.
 */
public class AboutAdapter extends ArrayAdapter<String> {

    public AboutAdapter(Context context, List<String> labels) {
        super(context, android.R.layout.simple_list_item_1, labels);
    }
}
