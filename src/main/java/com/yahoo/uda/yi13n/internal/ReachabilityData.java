/*
 * Immutable snapshot of carrier, country code, mobile network code, radio technology, connection
 * type and whether the network and Wi-Fi are reachable.
 */
package com.yahoo.uda.yi13n.internal;

/**
 * A snapshot of the carrier and the network state.
 */
public class ReachabilityData extends DataCapsuleBase {
    public final String mCarrier;
    public final String mCountryCode;
    public final String mMobileNetworkCode;
    public final String mCurrentRadioAccessTechnology;
    public final String mConnectionType;
    public final boolean mIsNetworkReachable;
    public final boolean mIsWifiReachable;

    /**
     * The mccmnc argument goes to mMobileNetworkCode and networkType to
     * mCurrentRadioAccessTechnology.
     */
    public ReachabilityData(String carrier, String countryCode, String mccmnc, String networkType, String connectionType,
                            boolean isNetworkReachable, boolean isWifiReachable) {
        mCarrier = carrier;
        mCountryCode = countryCode;
        mMobileNetworkCode = mccmnc;
        mCurrentRadioAccessTechnology = networkType;
        mConnectionType = connectionType;
        mIsNetworkReachable = isNetworkReachable;
        mIsWifiReachable = isWifiReachable;
    }
}
