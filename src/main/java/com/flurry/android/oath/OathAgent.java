package com.flurry.android.oath;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.flurry.android.impl.common.content.IdProvider;
import com.flurry.android.impl.common.content.IdProviderFinishedEvent;
import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.event.EventListener;
import com.flurry.android.impl.core.event.EventManager;
import com.flurry.android.impl.core.log.Flog;
import com.flurry.android.impl.core.session.FlurrySessionManager;
import com.flurry.android.impl.core.util.GeneralUtil;

public final class OathAgent {

    private static final String TAG = "OathAgent";
    /**
     * Only one listener is held. A second registration replaces the first before it is notified.
     */
    private static OathAgent.GUIDFetchListener guidFetchListener;

    /**
     * Interface definition of what to expect in the callback
     */
    public interface GUIDFetchListener {
        void onGUIDFetched(String guid);
    }

    /**
     * The listener that will be notified when the GUID is available
     */
    private static final EventListener<IdProviderFinishedEvent> fIdProviderListener = new EventListener<IdProviderFinishedEvent>() {
        @Override
        public void notify(final IdProviderFinishedEvent event) {
            // The event may arrive on any thread, so the callback is posted to the main thread.
            // The immediate path in registerGUIDFetchListener runs on the caller's thread instead.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {

                        @Override
                        public void run() {
                            reportGUID();
                        }

                    });
        }
    };

    /**
     * Registers a listener to be notified once the GUID is available. If the GUID has already
     * been fetched, the listener is notified immediately.
     *
     * @param guidFetchListener The call back that notifies you that a GUID has been fetched
     */
    public static synchronized void registerGUIDFetchListener(final OathAgent.GUIDFetchListener guidFetchListener) {
        // When validation fails, the listener is never stored and is never called.
        if (!validate()) {
            return;
        }

        OathAgent.guidFetchListener = guidFetchListener;

        // The event listener is added before the isFetchFinished check, so a fetch that finishes
        // between the two steps still triggers a report. If both paths run, the second finds
        // guidFetchListener null and skips the callback.
        EventManager.getInstance()
                .addListener("com.flurry.android.sdk.IdProviderFinishedEvent", fIdProviderListener);

        if (IdProvider.getInstance().isFetchFinished()) {
            Flog.p(Log.DEBUG, TAG, "GUID is available now");
            reportGUID();
        }
    }

    /**
     * Fetches the GUID used by the Flurry SDK and send it to the listener, if it exists
     */
    private static synchronized void reportGUID() {
        byte[] guid = IdProvider.getInstance().getInstallId();
        // Returning early keeps the listener and the event registration, so a later event can
        // retry.
        if (guid == null) {
            Flog.w(TAG, "Can't get GUID from Flurry");
            return;
        }

        if (guidFetchListener != null) {
            final String guidString = GeneralUtil.hexEncode(guid);

            Flog.p(Log.DEBUG, TAG, "GUID: " + guidString);

            guidFetchListener.onGUIDFetched(guidString);
        }

        // Cleared after notifying, so each registered listener fires at most once.
        guidFetchListener = null;

        // Once reported, no further events are handled until registerGUIDFetchListener adds the
        // listener again.
        EventManager.getInstance().removeListener(fIdProviderListener);
    }

    /**
     * Starts a new session immediately.
     *
     * @param context       Application context to be used for the session
     * @param consentString Consent string passed on to the session manager
     */
    public static void startSessionImmediately(final Context context, final String consentString) {
        if (!validate()) {
            return;
        }

        FlurrySessionManager.getInstance().onStartSessionImmediately(context, consentString);
    }

    /**
     * Ensures that all required components are in place
     *
     * @return Whether conditions are valid
     */
    private static boolean validate() {
        // only for platform in 16 and above
        if (!GeneralUtil.hasApiLevel(Build.VERSION_CODES.JELLY_BEAN)) {
            Flog.e(TAG, "Device SDK Version older than 16");
            return false;
        }
        // The API level is checked first, so on older devices only that error is logged.
        if (FlurryCore.getInstance() == null) {
            Flog.e(TAG, "Flurry SDK must be initialized before starting a session");
            return false;
        }
        return true;
    }
}
