/*
 * Groups the single-method callback types through which the provider's refresh, set and disk-cache
 * steps report back. Each onCompleted takes the error code first, then the values that step
 * yields, such as cookie strings, the ad id, opt-out flags or the B-cookie source.
 */
package com.yahoo.data.bcookieprovider.internal;

/**
 * Callbacks between the provider and its actors; an error of 0 means success.
 */
public interface InternalCallback {

    interface GPForceRefreshCallback {
        void onCompleted(int error, String adId, Boolean limitAdTracking);
    }

    interface BCookieForceRefreshCallback {
        void onCompleted(int error, String cookie, String deviceId, String androidId,
                         String hashedMacAddress, int bCookieSource);
    }

    interface InternalBCookieSetCallback {
        void onCompleted(int error, String cookie);
    }

    interface AOCookieForceRefreshCallback {
        void onCompleted(int error, String cookie, String adInterestManager, boolean optout,
                         boolean configOptout);
    }

    interface InternalAOCookieSetCallback {
        void onCompleted(int error, String cookie, String adInterestManager, boolean optout,
                         boolean configOptout);
    }

    interface DiskCacheRetrivalCallback {
        void onCompleted(int error, String cookie);
    }

    interface DiskCacheBCookieStuffRetrivalCallback {
        /**
         * bcookieSource is a plain int, and Utils.isEmpty(int) treats 0 as no stored source.
         */
        void onCompleted(int error, String bcookie, int bcookieSource, String deviceId, String adId);
    }
}
