/*
 * Fetches the Google Play advertising id and limit-ad-tracking flag on the actor's queue and hands
 * them to a callback. updateAdInfo first checks that Play services is available, then asks
 * AdvertisingIdClient for the info, catching Throwable at each step. When any step fails the id
 * comes back as "" and the flag as null, so callers get a result instead of an exception.
 */
package com.yahoo.data.bcookieprovider.impl;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.YAdInfo;

public class GooglePlayWrapper extends Actor {

    private Context mContext;
    protected static final String NA = "NA";

    public GooglePlayWrapper(final QueueBase queue, final Context context) {
        super("GooglePlayWrapper actor", queue);
        // Keeps the application context rather than the one passed in, so the stored reference
        // lives as long as the app.
        mContext = context.getApplicationContext();
    }

    /**
     * Does nothing when callback is null; otherwise the lookup runs on the queue and the callback
     * always receives status 0, even when the lookup failed.
     */
    protected void forceRefresh(final InternalCallback.GPForceRefreshCallback callback) {
        runAsync(new Runnable() {
            public void run() {
                if(callback != null) {
                    YAdInfo adInfo = updateAdInfo();
                    callback.onCompleted(0, adInfo.mAdvertiserId, adInfo.mLimitAdTracking);
                }
            }
        });
    }

    private YAdInfo updateAdInfo() {
        String advertiserId = null;
        Boolean limitAdTrackingFlag = null;
        // Returned unchanged when Play services is unavailable: empty id, null flag.
        YAdInfo adInfo = new YAdInfo("", null);

        try {
            // Check Google Play services is available
            int googlePlayServicesAvailable = -1;
            try {
                // Catching Throwable means errors such as a missing Play services class are
                // treated as unavailable, via -1.
                googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
            } catch (Throwable t) {
                googlePlayServicesAvailable = -1;
            }

            if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
                // Google Play services is not available.
                // In this case we cannot retrieve advertiserid.
                return adInfo;
            }

            // Try get AdvertiserInfo
            AdvertisingIdClient.Info adInfoTemp = null;
            try {
                Logger.d("BCookieProvider", "Try to refresh google play advertiser id");
                // getAdvertisingIdInfo blocks and throws if called on the main thread; any
                // exception here leaves adInfoTemp null, which produces an empty id below.
                adInfoTemp = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            } catch (Exception e) {
                Logger.e("BCookieProvider", "GP refresh encountered exception : " + e.toString());
                adInfoTemp = null;
            }

            if(adInfoTemp != null) {
                // Preset so a Throwable from getId leaves "" instead of null.
                advertiserId = "";
                try {
                    advertiserId = adInfoTemp.getId();
                    Logger.d("BCookieProvider", "Advertiser id retrieved : " + advertiserId);
                } catch (Throwable t) {
                    Logger.e("BCookieProvider", "Advertiser id retrieval encountered exception : " + t.toString());
                }

                try {
                    // Boxed so that null can mean the flag could not be read, distinct from true
                    // or false.
                    limitAdTrackingFlag = Boolean.valueOf(adInfoTemp.isLimitAdTrackingEnabled());
                    Logger.d("BCookieProvider", "Limit ad tracking retrieved : " + limitAdTrackingFlag);
                } catch (Throwable t) {
                    Logger.e("BCookieProvider", "Limit ad tracking retrieval encountered exception : " + t.toString());
                    limitAdTrackingFlag = null;
                }
            } else {
                advertiserId = "";
            }
        } catch (Throwable throwable) {
            //catching all kinds of exceptions and moving on
            advertiserId = "";
            // Outer catch resets both values so a partial result is never reported.
            limitAdTrackingFlag = null;
        }

        // Reached on every path except the early return above; copies the gathered values into
        // adInfo.
        adInfo.mAdvertiserId = advertiserId;
        adInfo.mLimitAdTracking = limitAdTrackingFlag;
        return adInfo;
    }
}
