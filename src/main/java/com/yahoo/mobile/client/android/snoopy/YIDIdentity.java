package com.yahoo.mobile.client.android.snoopy;

import com.yahoo.data.bcookieprovider.CookieData;

@Deprecated
public class YIDIdentity {
    @Deprecated
    public void currentUserDidChange() {

    }

    /**
     * Flushes pending YI13N data before the current user changes.
     */
    @Deprecated
    public static void currentUserWillChange() {
        YSNYI13NUtil.getYI13NInstance().flush();
    }

    /**
     * Passes the effective device id to the callback.
     *
     * <p>The effective device id is the advertiser id when present, otherwise the saved device id.
     * An empty string is passed when no cookie data is available.</p>
     *
     * @param callback the callback to execute when the request completes; can be null
     */
    @Deprecated
    public static void getEffectiveDeviceID(final SnoopyGetEDeviceIDCallback callback) {
        if (callback != null) {
            // Reads through the synchronized accessor on YIDCookie.
            CookieData cookieData = YIDCookie.getCookieData();
            if (cookieData != null) {
                // An empty advertiser id counts as absent. The fallback deviceId is passed as is
                // and may be null.
                if (cookieData.advertiserId != null && cookieData.advertiserId.length() > 0) {
                    callback.onCompleted(cookieData.advertiserId);
                } else {
                    callback.onCompleted(cookieData.deviceId);
                }
            } else {
                callback.onCompleted("");
            }
        }
    }

    @Deprecated
    public interface SnoopyGetEDeviceIDCallback {

        /**
         *
         * @param deviceID the effective device id
         */
        void onCompleted(String deviceID);
    }
}
