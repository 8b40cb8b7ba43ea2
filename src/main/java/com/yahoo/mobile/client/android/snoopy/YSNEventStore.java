package com.yahoo.mobile.client.android.snoopy;

/**
 * A destination of Snoopy's events and global parameters.
 */
public interface YSNEventStore {

    void store(YSNEvent event);

    void setGlobalParameter(String key, String value);

    void setGlobalParameter(String key, Integer value);

    /**
     * The highest reason code this store takes: an event logged with a greater code is not handed
     * to it. 1 is analytics asked for by the app; Snoopy's own events use 2 and 3.
     */
    int getValidReasonCodeForStore();
}
