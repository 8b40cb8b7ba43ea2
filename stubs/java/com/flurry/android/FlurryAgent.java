package com.flurry.android;

import android.content.Context;
import android.util.Log;

import com.flurry.android.impl.common.content.IdProvider;
import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.session.FlurrySession;
import com.flurry.android.impl.core.session.FlurrySessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry SDK's FlurryAgent (the Flurry SDK is not served by a registry, and its
 * analytics service is not rebuilt): build() sets up the core, reads the ids and starts a session;
 * each event is written to android.util.Log under the tag "FlurryAgent", with the user id once one
 * is set, and nothing is sent.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static String sVersionName;
    private static boolean sReportLocation;
    private static String sUserId;

    private FlurryAgent() {
    }

    public static void setVersionName(String versionName) {
        sVersionName = versionName;
    }

    public static void setReportLocation(boolean reportLocation) {
        sReportLocation = reportLocation;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static String getSessionId() {
        FlurrySession session = FlurrySessionManager.getInstance().getCurrentSession();
        return session == null ? null : session.id;
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters + (timed ? " timed" : "") + user());
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "endTimedEvent " + eventId + " " + parameters + user());
    }

    private static String user() {
        return sUserId == null ? "" : " user=" + sUserId;
    }

    /**
     * Only logs the GDPR flag and keeps nothing, unlike the Flurry SDK, which applies the consent
     * it is given.
     */
    public static void updateFlurryConsent(Consent consent) {
        Log.i(TAG, "updateFlurryConsent gdpr=" + (consent == null ? null : consent.isGdprScope()));
    }

    public static class Builder {
        private boolean mLogEnabled;
        private boolean mPulseEnabled;
        private boolean mIncludeBackgroundSessions;
        private Consent mConsent;
        private FlurryAgentListener mListener;
        private final List<FlurryModule> mModules = new ArrayList<>();

        public Builder withLogEnabled(boolean logEnabled) {
            mLogEnabled = logEnabled;
            return this;
        }

        public Builder withPulseEnabled(boolean pulseEnabled) {
            mPulseEnabled = pulseEnabled;
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean includeBackgroundSessions) {
            mIncludeBackgroundSessions = includeBackgroundSessions;
            return this;
        }

        public Builder withConsent(Consent consent) {
            mConsent = consent;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            mListener = listener;
            return this;
        }

        public Builder withModule(FlurryModule module) {
            mModules.add(module);
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryCore.init(apiKey);
            Log.i(TAG, "build key=" + apiKey + " version=" + sVersionName + " log=" + mLogEnabled
                    + " pulse=" + mPulseEnabled + " background=" + mIncludeBackgroundSessions
                    + " location=" + sReportLocation + " modules=" + mModules.size()
                    + " gdpr=" + (mConsent == null ? null : mConsent.isGdprScope()));
            IdProvider.getInstance().fetch(context);
            FlurrySessionManager.getInstance().startSession();
            if (mListener != null) {
                mListener.onSessionStarted();
            }
        }
    }
}
