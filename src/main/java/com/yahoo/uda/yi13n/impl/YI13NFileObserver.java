/*
 * Watches one directory through Android's FileObserver and forwards each file that was written and
 * then closed to the provider's onChanged. It passes the file name relative to that directory and
 * the raw event mask.
 */
package com.yahoo.uda.yi13n.impl;

import android.os.FileObserver;

import com.yahoo.uda.yi13n.internal.Observer;

public class YI13NFileObserver extends FileObserver {
    public final static String TAG = "YI13NFileObserver";

    private String mFilePath;
    int test3;

    private Observer.onFileChanged mObserver;

    public YI13NFileObserver(String path, VNodeDataProvider observer) {
        super(path);
        mFilePath = path;
        mObserver = observer;
    }

    @Override
    public void onEvent(int event, String path) {

        // FileObserver may send events with a null path. These are dropped before the mask is
        // checked.
        if(path == null)
        {
            Logger.d(TAG, "path is empty");
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();

        // Only monitoring the event when a file has been written and closed
        if ((event & FileObserver.CLOSE_WRITE) != 0) {
            stringBuilder.append(mFilePath + "/" + path + " is written and closed" + "\n");
            Logger.d(TAG, stringBuilder.toString());

            mObserver.onChanged(path, event);
        }
    }
}
