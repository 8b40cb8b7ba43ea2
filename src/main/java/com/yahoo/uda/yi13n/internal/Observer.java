package com.yahoo.uda.yi13n.internal;

import com.yahoo.uda.yi13n.impl.ProviderBase;

/**
 * Observer hooks: data from a provider, and a change to a file of the watched directory.
 */
public interface Observer {
    interface OnDataChangeObserver {
        void onReceived(ProviderBase sender, DataCapsuleBase data);
    }

    interface onFileChanged {
        void onChanged(String fileName, int event);
    }
}
