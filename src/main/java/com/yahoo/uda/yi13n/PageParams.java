package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.internal.KeyValueContainer;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.Map;

/**
 * Key-value parameters of one logged event.
 */
public class PageParams extends KeyValueContainer {

    /**
     * Drops every pair whose key or value is not a valid ULT key or value.
     */
    public void validate() {
        for (Map.Entry<String, String> entry : getMap().entrySet()) {
            if (!Utils.isValidULTKey(entry.getKey()) || !Utils.isValidULTValue(entry.getValue())) {
                remove(entry.getKey());
            }
        }
    }
}
