package com.flurry.android.impl.core.session;

/**
 * Stand-in for the Flurry SDK's internal session type (the Flurry SDK is not served by a
 * registry): a session id.
 */
public class FlurrySession {
    public final String id;

    public FlurrySession(String id) {
        this.id = id;
    }
}
