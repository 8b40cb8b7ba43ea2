package com.flurry.android;

/**
 * Stand-in for the Flurry SDK's agent listener (the Flurry SDK is not served by a registry); told
 * when the stand-in agent starts a session.
 */
public interface FlurryAgentListener {
    void onSessionStarted();
}
