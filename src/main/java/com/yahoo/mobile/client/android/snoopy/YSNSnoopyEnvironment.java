/*
 * Keeps the tracking environment, log level, store list and Flurry key, and pushes global
 * parameters to every store. During construction it sends the environment, the SDK version and,
 * when present, the Flurry key on the caller's thread. Partner setup runs separately, either
 * posted to the main looper or on a new thread. Under the class lock it creates the static partner
 * manager and then forwards partner id, campaign id and install referrer. getPartnerManager takes
 * the same lock and returns null until that setup has assigned a manager, or for good if it
 * failed.
 */
package com.yahoo.mobile.client.android.snoopy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yahoo.mobile.client.android.snoopy.partner.PartnerManager;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.List;

/**
 * This class is the representation of the Snoopy environment. Add a new parameter here if you want
 * it to be global to all calls in the environment.
 *
 */
@Deprecated
public class YSNSnoopyEnvironment {

    private static final String TAG = "$NPYEnvironment";

    // To be used by the apps if needed. They are specific to Flurry
    public final static String YSN_FLURRY_API_KEY = "flurry";
    /**
     * Also the key under which the partner manager's install referrer is sent as a global
     * parameter.
     */
    public final static String YSN_INSTALL_REFERRER = "referrer";

    // One Tracker specific parameter. To be used by the apps if needed.
    public final static String YSN_ONE_TRACK_PROPERTY = "prop";

    // Partner Enhancement specific constants. along with partner id and campaign id.
    public final static String YSN_DOWNLOAD_DISTRIBUTOR = "_dtr";
    public final static String YSN_DOWNLOAD_REFERRER = "_pnr";
    public final static String YSN_DOWNLOAD_PARTNER = "tsrc";

    // Partner Enhancement related constants.
    private final static String YSN_PARTNER_ID = "prtr";
    /**
     * Sent, along with the partner id, only when the app counts as installed by a partner or
     * preinstalled.
     */
    private final static String YSN_CAMPAIGN_ID = "prtr_cpn";

    // Partner Enhancement manager
    private static PartnerManager partnerManager;

    // Class variables
    YSNSnoopy.YSNEnvironment environment;
    /**
     * Iterated for every global parameter, starting inside the constructor, so the list must be
     * non-null and hold its stores before construction.
     */
    List<YSNEventStore> mStores;
    YSNSnoopy.YSNLogLevel mLogLevel;
    String mFlurryApiKey;

    public YSNSnoopyEnvironment(final Context context,
                                final List<YSNEventStore> stores,
                                final YSNSnoopy.YSNEnvironment environment,
                                final YSNSnoopy.YSNLogLevel logLevel,
                                final String flurryApiKey) {
        // The public constructor always runs partner setup on a new background thread.
        this(context, stores, environment, logLevel, flurryApiKey, false);
    }

    YSNSnoopyEnvironment(final Context context,
                         final List<YSNEventStore> stores,
                         final YSNSnoopy.YSNEnvironment environment,
                         final YSNSnoopy.YSNLogLevel logLevel,
                         final String flurryApiKey,
                         final boolean partnerInitMainThread) {
        this.environment = environment;
        this.mLogLevel = logLevel;
        mStores = stores;
        mFlurryApiKey = flurryApiKey;

        // initialize the partner on the main thread or on a new thread
        Runnable partnerInit = new Runnable() {
            @Override
            public void run() {
                // getPartnerManager waits on this same lock, so it cannot return the manager while
                // its global parameters are still being set.
                synchronized (YSNSnoopyEnvironment.class) {
                    initializePartnerSDK(context, logLevel);
                    setPartnerSDKGlobalParameters();
                }
            }
        };
        if (partnerInitMainThread) {
            // Posting defers setup to a later main-thread message, so a constructor called on the
            // main thread returns before this runs.
            new Handler(Looper.getMainLooper()).post(partnerInit);
        } else {
            new Thread(partnerInit, "YInitPartnerSDK").start();
        }
        // Runs at once on the caller's thread, so these parameters may reach the stores before or
        // after the partner ones.
        setSnoopyGlobalParameters();
    }

    public static PartnerManager getPartnerManager() {
        synchronized (YSNSnoopyEnvironment.class) {
            return partnerManager;
        }
    }

    // Initialize the partner SDK
    private void initializePartnerSDK(Context applicationContext, YSNSnoopy.YSNLogLevel logLevel) {
        try {
            partnerManager = PartnerManager.getInstance(applicationContext, logLevel);
        } catch (Exception exception) {
            // The manager keeps its earlier value, null on first use, so the partner parameters
            // are skipped.
            Log.e(TAG, "Error while initializing the Partner Manager. Default to no partner.");
        }
    }

    private void setSnoopyGlobalParameters() {
        setGlobalParameter(YSNEvent.ENVIRONMENT, environment.toString());
        setGlobalParameter(YSNEvent.SNOOPY_VERSION, "8.4.0");

        if (mFlurryApiKey != null) {
            setGlobalParameter(YSN_FLURRY_API_KEY, mFlurryApiKey);
        }
    }

    private void setGlobalParameter(String key, String value) {
        // Stores receive the pair in list order; an exception from one store stops the rest.
        for (YSNEventStore store : mStores) {
            store.setGlobalParameter(key, value);
        }
    }

    private void setPartnerSDKGlobalParameters() {
        if (partnerManager != null) {
            if (partnerManager.isCurrentApplicationInstalledByPartner() ||
                    partnerManager.isCurrentApplicationPreInstalled()) {
                String partnerId = partnerManager.getPartnerId();
                if (partnerId != null) {
                    setGlobalParameter(YSN_PARTNER_ID, partnerId);
                }

                String campaignId = partnerManager.getCampaignId();
                if (campaignId != null) {
                    setGlobalParameter(YSN_CAMPAIGN_ID, campaignId);
                }
            }

            // The referrer is sent whether or not the partner install check passed.
            String referrer = partnerManager.getInstallReferrer();
            if (referrer != null) {
                setGlobalParameter(YSN_INSTALL_REFERRER, referrer);
            }
        }
    }
}
