package com.yahoo.uda.yi13n;

import org.json.JSONArray;

/**
 * The list of views on a screen, each with its key-value pairs (name, coordinates).
 */
public class LinkViews {
    private final JSONArray mViews = new JSONArray();

    public void add(PageParams view) {
        mViews.put(view.toJSONObject());
    }

    public JSONArray toJSONArray() {
        return mViews;
    }
}
