/*
 * Immutable snapshot of cookie, opt-out and device identifier values handed out by the provider.
 * The two value constructors copy their arguments into public final fields and differ only in
 * whether guid, elsid and gucCookie are supplied or set to the empty string. The no-argument
 * constructor leaves every other object field null and the source at 0. isReady reports whether a
 * snapshot has been fully filled in.
 */
package com.yahoo.data.bcookieprovider;

import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;

/**
 * POJO to store data associated with a CookieProvider update.
 */
public class CookieData {
    public CookieData(final HttpCookie bCookie,
                      final HttpCookie aoCookie,
                      final Boolean isOptedOut,
                      final String adInterestManagerValue,
                      final Boolean limitAdTracking,
                      final String advertiserId,
                      final String hashedAdvertiserId,
                      final String androidId,
                      final String hashedAndroidId,
                      final String deviceId,
                      final int bCookieSource,
                      final Boolean isConfigOptedOut,
                      final String hashedMacAddress) {
        this.bCookie = bCookie;
        this.aoCookie = aoCookie;
        this.isOptedOut = isOptedOut;
        this.adInterestManagerValue = adInterestManagerValue;
        this.limitAdTracking = limitAdTracking;
        this.advertiserId = advertiserId;
        this.hashedAdvertiserId = hashedAdvertiserId;
        this.androidId = androidId;
        this.hashedAndroidId = hashedAndroidId;
        this.bCookieSource = bCookieSource;
        this.isConfigOptedOut = isConfigOptedOut;
        this.hashedMacAddress = hashedMacAddress;
        // A hashed advertiser id that Utils.isEmpty does not report as empty takes the place of
        // the passed deviceId: hashedAdvertiserId "h1" with deviceId "d1" stores "h1", while an
        // empty hashed id stores "d1".
        if (!Utils.isEmpty(hashedAdvertiserId)) {
            this.deviceId = hashedAdvertiserId;
        } else {
            this.deviceId = deviceId;
        }
        // This constructor has no guid, elsid or GUC values, so they become the empty string
        // rather than null.
        this.guid = EMPTY_STRING;
        this.elsid = EMPTY_STRING;
        this.gucCookie = EMPTY_STRING;
    }

    public CookieData(final HttpCookie bCookie,
                      final HttpCookie aoCookie,
                      final Boolean isOptedOut,
                      final String adInterestManagerValue,
                      final Boolean limitAdTracking,
                      final String advertiserId,
                      final String hashedAdvertiserId,
                      final String androidId,
                      final String hashedAndroidId,
                      final String deviceId,
                      final int bCookieSource,
                      final Boolean isConfigOptedOut,
                      final String hashedMacAddress,
                      final String guid,
                      final String elsid,
                      final String gucCookie) {
        this.bCookie = bCookie;
        this.aoCookie = aoCookie;
        this.isOptedOut = isOptedOut;
        this.adInterestManagerValue = adInterestManagerValue;
        this.limitAdTracking = limitAdTracking;
        this.advertiserId = advertiserId;
        this.hashedAdvertiserId = hashedAdvertiserId;
        this.androidId = androidId;
        this.hashedAndroidId = hashedAndroidId;
        this.bCookieSource = bCookieSource;
        this.isConfigOptedOut = isConfigOptedOut;
        this.hashedMacAddress = hashedMacAddress;
        if (!Utils.isEmpty(hashedAdvertiserId)) {
            this.deviceId = hashedAdvertiserId;
        } else {
            this.deviceId = deviceId;
        }
        this.guid = guid;
        this.elsid = elsid;
        this.gucCookie = gucCookie;
    }

    /**
     * Placeholder snapshot: with its fields null and the source at 0, isReady returns false for
     * it.
     */
    public CookieData() {
        bCookie = null;
        aoCookie = null;
        isOptedOut = null;
        adInterestManagerValue = null;
        limitAdTracking = null;
        advertiserId = null;
        hashedAdvertiserId = null;
        androidId = null;
        hashedAndroidId = null;
        deviceId = null;
        bCookieSource = 0;
        isConfigOptedOut = null;
        hashedMacAddress = null;
        guid = EMPTY_STRING;
        elsid = EMPTY_STRING;
        gucCookie = EMPTY_STRING;
    }

    /**
     * Returns false as soon as any of the twelve object fields from the shorter constructor is
     * null or bCookieSource is 0. guid, elsid and gucCookie are not checked, so a snapshot from
     * either value constructor can be ready.
     */
    public boolean isReady() {
        return bCookie == null ||
            aoCookie == null ||
            isOptedOut == null ||
            adInterestManagerValue == null ||
            limitAdTracking == null ||
            advertiserId == null ||
            hashedAdvertiserId == null ||
            androidId == null ||
            hashedAndroidId == null ||
            deviceId == null ||
            bCookieSource == 0 ||
            isConfigOptedOut == null ||
            hashedMacAddress == null
        ? false : true;
    }

    public final HttpCookie bCookie;
    public final HttpCookie aoCookie;
    /**
     * Boxed Boolean so that null can mark a value not yet known, which isReady relies on.
     */
    public final Boolean isOptedOut;
    public final String adInterestManagerValue;
    public final Boolean limitAdTracking;
    public final String advertiserId;
    public final String hashedAdvertiserId;
    public final String androidId;
    public final String hashedAndroidId;
    /**
     * The hashed advertiserId when it is set, else the deviceId passed in.
     */
    public final String deviceId;

    /**
     * isReady treats 0 here as not yet set.
     */
    public final int bCookieSource;
    public final Boolean isConfigOptedOut;
    public final String hashedMacAddress;
    /**
     * guid, elsid and gucCookie are never left null by the constructors shown and are outside the
     * isReady check.
     */
    public final String guid;
    public final String elsid;
    public final String gucCookie;

    /**
     * Default for guid, elsid and gucCookie when they are not supplied.
     */
    public static final String EMPTY_STRING = "";
}
