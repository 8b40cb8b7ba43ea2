package com.yahoo.data.bcookieprovider.internal;

import java.net.HttpCookie;

/**
 * What the actors report during one refresh or set; a field left null (or 0) was not reported.
 */
public class ResultWrapper {
    public HttpCookie mBCookie;
    public HttpCookie mAOCookie;
    public String mAIM;
    public String mAdId;
    public String mAndroidId;
    public String mHashedMacAddress;
    public String mDI;
    public String mBCookieValue;
    public Boolean mOptout;
    public Boolean mConfigOptout;
    public Boolean mLimitAdTracking;
    public boolean mIsAOCookieSet;
    public boolean mIsBCookieSet;
    public int mBCookieSource;
}
