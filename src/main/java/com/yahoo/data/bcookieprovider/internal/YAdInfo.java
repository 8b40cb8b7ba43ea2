package com.yahoo.data.bcookieprovider.internal;

/**
 * The advertising id and limit-ad-tracking flag read from Google Play services.
 */
public class YAdInfo {
    public String mAdvertiserId;
    public Boolean mLimitAdTracking;

    public YAdInfo(String advertiserId, Boolean limitAdTracking) {
        mAdvertiserId = advertiserId;
        mLimitAdTracking = limitAdTracking;
    }
}
