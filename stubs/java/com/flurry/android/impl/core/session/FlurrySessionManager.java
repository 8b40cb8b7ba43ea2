package com.flurry.android.impl.core.session;

import android.content.Context;

import com.flurry.android.impl.core.log.Flog;

/**
 * Stand-in for the Flurry SDK's internal session manager (the Flurry SDK is not served by a
 * registry): keeps the current session and starts a new one on request.
 */
public final class FlurrySessionManager {
    private static final String TAG = "FlurrySessionManager";
    private static final FlurrySessionManager sInstance = new FlurrySessionManager();

    private FlurrySession mSession;

    public static FlurrySessionManager getInstance() {
        return sInstance;
    }

    public synchronized FlurrySession getCurrentSession() {
        return mSession;
    }

    public synchronized FlurrySession startSession() {
        mSession = new FlurrySession(String.valueOf(System.currentTimeMillis()));
        Flog.p(android.util.Log.DEBUG, TAG, "Session started: " + mSession.id);
        return mSession;
    }

    public void onStartSessionImmediately(Context context, String consentString) {
        Flog.p(android.util.Log.DEBUG, TAG, "Start session immediately, consent: " + consentString);
        startSession();
    }
}
