package com.yahoo.uda.yi13n.internal;

/**
 * A file of the watched logging directory and the FileObserver event that named it.
 */
public class VNodeData extends DataCapsuleBase {
    public final String mFileName;
    public final int mFileObserverEvent;

    public VNodeData(String fileName, int fileObserverEvent) {
        mFileName = fileName;
        mFileObserverEvent = fileObserverEvent;
    }
}
