package com.flurry.android.impl.core.session;

/**
 * Stand-in for the Flurry SDK's internal session type (the Flurry SDK is not served by a
 * registry): a session id and its start time.
 */
public class FlurrySession {
    public final String id;
    public final long startTime;

    public FlurrySession(String id, long startTime) {
        this.id = id;
        this.startTime = startTime;
    }
}
