/*
 * Groups single-method listeners that report the completion of a forced refresh, a flush, and file
 * reads, writes and deletes through an int result code; only the read listener also receives JSON
 * content.
 */
package com.yahoo.uda.yi13n.internal;

import org.json.JSONObject;

public interface Callback {
    interface ForceRefreshCallback {
        void onCompleted(int resultCode);
    }

    interface FlushCallback {
        void onCompleted(int resultCode);
    }

    interface FileContentReadCallback {
        void onCompleted(int resultCode, JSONObject fileContent);
    }

    interface FileContentWriteCallback {
        void onCompleted(int resultCode);
    }

    interface FileDeleteCallback {
        void onCompleted(int resultCode);
    }
}
