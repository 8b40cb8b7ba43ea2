package com.yahoo.mobile.client.android.snoopy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.net.HttpCookie;

/**
 * Snoopy Cookie Manager
 **/
@Deprecated
public class YIDCookie {

    private static final String TAG = "YIDCookie";
    /**
     * Assigned only in fetchCookieData, and each call replaces it. setCookies throws until that
     * has run at least once.
     */
    private static BCookieProvider mBCookieProvider;
    private static final int ERROR_CODE_NONE = 0; //no error

    /**
     * Null until the first cookie data is stored. Every getter below treats null as "no cookie"
     * and returns null. getErrorCode reports 4 in that case.
     */
    private static CookieData mCookieData;

    /**
     * Get the cached B cookie value.
     *
     * @return the current B cookie
     * @see HttpCookie#getValue()
     * @deprecated Use {@link #getCachedBcookieAsHttpCookie()}  instead.
     */
    @Deprecated
    @Nullable
    public static String getCachedBcookie() {
        return getBCookieValue();
    }

    /**
     * Get the cached B cookie value.
     *
     * @param ysnSnoopyGetCookieCallback a callback to execute when cached B cookie is fetched
     * @deprecated Use {@link YIDCookie#getCachedBcookie(YSNSnoopyGetCookieCallBack)} instead.
     */
    @Deprecated
    public static void getCachedBcookie(final SnoopyGetBcookieCallBack ysnSnoopyGetCookieCallback) {
        // The cast is needed. Without it, overload resolution picks this same method again and it
        // recurses forever. It works because SnoopyGetBcookieCallBack extends
        // YSNSnoopyGetCookieCallBack.
        getCachedBcookie((YSNSnoopyGetCookieCallBack) ysnSnoopyGetCookieCallback);
    }

    /**
     * Get the cached B cookie value.
     *
     * @param ysnSnoopyGetCookieCallBack a callback to execute when cached B cookie is fetched
     * @deprecated Use {@link YIDCookie#getCachedBcookieAsHttpCookie(YSNSnoopyGetCookieObjectCallback)} instead.
     */
    @Deprecated
    public static void getCachedBcookie(final YSNSnoopyGetCookieCallBack ysnSnoopyGetCookieCallBack) {
        if (ysnSnoopyGetCookieCallBack != null) {
            // The error reflects only whether any cookie data is cached, not whether a B cookie
            // exists. No data gives 4, which maps to SNOOPY_ERR_BC_INVALID_FORMAT. Cached data
            // gives a null error even when the value is null.
            ysnSnoopyGetCookieCallBack.onCompleted(getBCookieValue(), mapYI13NErrorToYSNSnoopyError(getErrorCode()));
        }
    }

    /**
     * Get the current B cookie as http cookie.
     *
     * @return the current B cookie
     * @see BCookieProvider#getCachedCookieData
     * @see CookieData
     */
    @Deprecated
    @Nullable
    public static HttpCookie getCachedBcookieAsHttpCookie() {
        return getBCookieAsHttpCookie();
    }

    /**
     * @param snoopyGetCookieCallback the callback when cached B cookie is fetched
     * @see BCookieProvider#getCachedCookieData()
     * @see CookieData
     * @deprecated Use {@link YIDCookie#getCachedBcookieAsHttpCookie(YSNSnoopyGetCookieObjectCallback)} instead.
     */
    @Deprecated
    public static void getCachedBcookieAsHttpCookie(final SnoopyGetCookieObjectCallback snoopyGetCookieCallback) {
        // The cast selects the YSN overload; without it this method would call itself.
        getCachedBcookieAsHttpCookie((YSNSnoopyGetCookieObjectCallback) snoopyGetCookieCallback);
    }

    /**
     * Get the cached B cookie as http cookie.
     *
     * @param ysnSnoopyGetCookieObjectCallback the callback to execute when cached B cookie is fetched
     * @deprecated Use {@link #getCachedBcookieAsHttpCookie()}  instead.
     */
    @Deprecated
    public static void getCachedBcookieAsHttpCookie(final YSNSnoopyGetCookieObjectCallback ysnSnoopyGetCookieObjectCallback) {
        if (ysnSnoopyGetCookieObjectCallback != null) {
            ysnSnoopyGetCookieObjectCallback.onCompleted(getBCookieAsHttpCookie(), mapYI13NErrorToYSNSnoopyError(getErrorCode()));
        }
    }

    /**
     * Gets current effective advertisement opt-out cookie.
     *
     * @return the effective advertisement opt-out cookie
     * @see BCookieProvider#getCachedCookieData
     * @see CookieData
     * @deprecated Use {@link #getEffectiveAOCookieAsHttpCookie(YSNSnoopyGetCookieObjectCallback)} instead.
     */
    @Deprecated
    @Nullable
    public static HttpCookie getEffectiveAOcookieAsHttpCookie() {
        return getAOCookieAsHttpCookie();
    }

    /**
     * Get advertisement opt-out cookie
     *
     * @param snoopyGetCookieCallback the callback when cached advertisement opt-out cookie is fetched
     * @deprecated Use {@link YIDCookie#getEffectiveAOCookieAsHttpCookie(YSNSnoopyGetCookieObjectCallback)} instead.
     */
    @Deprecated
    public static void getEffectiveAOcookieAsHttpCookie(final SnoopyGetCookieObjectCallback snoopyGetCookieCallback) {
        // The cast selects the YSN overload; without it this method would call itself.
        getEffectiveAOcookieAsHttpCookie((YSNSnoopyGetCookieObjectCallback) snoopyGetCookieCallback);
    }

    /**
     * Get advertisement opt-out cookie
     *
     * @param ysnSnoopyGetCookieObjectCallback the callback when cached advertisement opt-out cookie is fetched
     * @see BCookieProvider#getCachedCookieData()
     * @see CookieData
     * @deprecated Use {@link #getEffectiveAOCookieAsHttpCookie(YSNSnoopyGetCookieObjectCallback)} instead.
     */
    @Deprecated
    public static void getEffectiveAOcookieAsHttpCookie(final YSNSnoopyGetCookieObjectCallback ysnSnoopyGetCookieObjectCallback) {
        getEffectiveAOCookieAsHttpCookie(ysnSnoopyGetCookieObjectCallback);
    }

    /**
     * Gets current effective advertisement opt-out cookie.
     *
     * @param ysnSnoopyGetCookieObjectCallBack the callback when cached advertisement opt-out cookie is fetched
     * @see BCookieProvider#getCachedCookieData()
     * @see CookieData
     */
    @Deprecated
    public static void getEffectiveAOCookieAsHttpCookie(final YSNSnoopyGetCookieObjectCallback ysnSnoopyGetCookieObjectCallBack) {

        if (ysnSnoopyGetCookieObjectCallBack != null) {
            ysnSnoopyGetCookieObjectCallBack.onCompleted(getAOCookieAsHttpCookie(), mapYI13NErrorToYSNSnoopyError(getErrorCode()));
        }
    }

    /**
     * Use this API to set promoted B cookie value
     *
     * @param bcookieValue content of the put of B cookie
     */
    @Deprecated
    public static void setPromotedv4Bcookie(String bcookieValue, SnoopySetBcookieCallback cookieCallback) {
        // Wraps the raw value as a cookie named "B"; other cookie attributes are left unset.
        setPromotedv4Bcookie(new HttpCookie("B", bcookieValue), cookieCallback);
    }

    /**
     * Use this API to set promoted B cookie value
     *
     * @param bcookieValue content of the put of B cookie
     */
    @Deprecated
    public static void setPromotedv4Bcookie(String bcookieValue, YSNSnoopySetCookieCallback cookieCallback) {
        setPromotedv4Bcookie(new HttpCookie("B", bcookieValue), cookieCallback);
    }

    @Deprecated
    public static void setPromotedv4Bcookie(HttpCookie bcookie, SnoopySetBcookieCallback cookieCallback) {
        // The cast is required to reach the private overload. Otherwise this method is the most
        // specific match and calls itself.
        setPromotedv4Bcookie(bcookie, (YSNSnoopySetCookieCallback) cookieCallback);
    }

    /**
     * Sets the promoted B cookie while keeping the current AO cookie.
     */
    @Deprecated
    private static void setPromotedv4Bcookie(HttpCookie bcookie, YSNSnoopySetCookieCallback ysnSnoopySetCookieCallback) {
        // Passes the current AO cookie along so setting B does not drop it. This is null when no
        // data is cached.
        setCookies(bcookie, getAOCookieAsHttpCookie(), ysnSnoopySetCookieCallback);
    }

    /**
     * @param aoCookie cookie object used to set advertisement opt-out cookie
     * @deprecated Use {@link #setAOCookie(String, YSNSnoopySetCookieCallback)} instead.
     */
    @Deprecated
    public static void setAOCookie(HttpCookie aoCookie) {
        // A no-op callback is passed rather than null. setCookies only refreshes the cached cookie
        // data when a callback is present.
        setAOCookie(aoCookie, new YSNSnoopySetCookieCallback() {
            @Override
            public void onCompleted(YSNSnoopyError error) {
                // no-op
            }
        });
    }

    /**
     * Use this API to set Opt-out cookie
     * Opt-out Cookie : Your preference to opt out from advertisement service
     *
     * @param aoCookieValue content of the put of Opt-out cookie
     */
    @Deprecated
    public static void setAOCookie(String aoCookieValue) {
        // With a null callback, a successful update is not copied into the cached cookie data.
        setAOCookie(aoCookieValue, null);
    }

    /**
     * Use this API to set Opt-out cookie
     * Opt-out Cookie : Your preference to opt out from advertisement service
     *
     * @param aoCookieValue              content of the put of Opt-out cookie
     * @param ysnSnoopySetCookieCallback call on completion.
     */
    public static void setAOCookie(String aoCookieValue, YSNSnoopySetCookieCallback ysnSnoopySetCookieCallback) {
        setAOCookie(new HttpCookie("AO", aoCookieValue), ysnSnoopySetCookieCallback);
    }

    /**
     * Sets the AO cookie while keeping the current B cookie.
     */
    @Deprecated
    private static void setAOCookie(HttpCookie aoCookie, YSNSnoopySetCookieCallback ysnSnoopySetCookieCallback) {
        // Passes the current B cookie along so setting AO does not drop it.
        setCookies(getBCookieAsHttpCookie(), aoCookie, ysnSnoopySetCookieCallback);
        // Update Privacy Policy Params
        YSNSnoopy.getInstance().logPrivacyPolicyGlobalParams();
    }

    /**
     * @param snoopyCallback notified with the result; when null, the cached cookie data is not updated
     */
    @Deprecated
    private static void setCookies(HttpCookie bcookie, HttpCookie aoCookie, final YSNSnoopySetCookieCallback snoopyCallback) {
        // Guards against use before fetchCookieData has stored a provider.
        if (mBCookieProvider == null) {
            throw new IllegalStateException("BCookieProvider cannot be null. Make sure " +
                    "Snoopy SDK is initialized which will initialize BCookieProvider.");
        }
        // Stays null when no caller callback is given. The provider then gets no completion
        // callback, and mCookieData is not updated by this call.
        BCookieProvider.CompletionCallback callback = null;
        if (snoopyCallback != null) {
            callback = new BCookieProvider.CompletionCallback() {
                @Override
                public void onCompleted(int error, BCookieProvider sender) {
                    if (error == ERROR_CODE_NONE) {
                        Log.d(TAG, "setCookies : Successfully updated cookies");
                        // The cache is replaced only when the provider reports error 0. On failure
                        // the earlier data is kept.
                        setCookieData(sender.getCookieData());
                    } else {
                        Log.d(TAG, "setCookies : Failed to updated cookies");
                    }
                    // Called on success and failure alike; error 0 maps to a null YSNSnoopyError.
                    snoopyCallback.onCompleted(mapYI13NErrorToYSNSnoopyError(error));
                }
            };
        }
        mBCookieProvider.setCookies(bcookie, aoCookie, callback);
    }

    /**
     * Provides the user B cookie if it is available in the cache, otherwise refreshes the cookie data
     * through the B cookie provider.
     *
     * @deprecated Use {@link #getCachedBcookieAsHttpCookie()}  instead.
     */
    @Deprecated
    public static void getBcookie(final YSNSnoopyGetCookieCallBack callBack) {
        if (callBack != null) {
            String bcookie = getBCookieValue();

            // A null value covers both "no data cached" and "data without a B cookie". Either case
            // triggers a refresh. If no provider was ever stored, fetchCookieData throws
            // IllegalStateException.
            if (bcookie == null) {
                fetchCookieData(mBCookieProvider, callBack);
            } else {
                // Data is cached on this branch, so the mapped error is always null.
                callBack.onCompleted(bcookie, mapYI13NErrorToYSNSnoopyError(getErrorCode()));
            }
        }
    }

    /**
     * Provides the user B cookie.
     *
     * @param dataCallback the callback to receive the B cookie value
     */
    @Deprecated
    public static void getBcookie(final SnoopyGetBcookieCallBack dataCallback) {
        if (dataCallback != null) {
            // The cast selects the YSN overload; without it this method would call itself.
            getBcookie((YSNSnoopyGetCookieCallBack) dataCallback);
        }
    }

    /**
     * Get the effective advertisement optout cookie
     *
     * @param aoCookieCallback callback to receive the AO cookie value
     * @deprecated Use {@link #getEffectiveAOCookieAsHttpCookie(YSNSnoopyGetCookieObjectCallback)} instead.
     */
    @Deprecated
    public static void getAOCookie(final YSNSnoopyGetCookieCallBack aoCookieCallback) {
        if (aoCookieCallback != null) {
            aoCookieCallback.onCompleted(getAOCookieValue(), mapYI13NErrorToYSNSnoopyError(getErrorCode()));
        }
    }

    /**
     * Get the effective advertisement optout cookie
     *
     * @return the AO cookie value
     */
    @Deprecated
    @Nullable
    public static String getEffectiveAOCookie() {
        return getAOCookieValue();
    }

    /**
     * Get the effective advertisement optout cookie
     *
     * @deprecated Use {@link #getEffectiveAOCookie(YSNSnoopyGetCookieCallBack)} instead.
     * @see YIDCookie#getEffectiveAOCookie()
     */
    @Deprecated
    public static void getEffectiveAOCookie(final SnoopyGetBcookieCallBack dataCallback) {
        // The cast selects the YSN overload; without it this method would call itself.
        getEffectiveAOCookie((YSNSnoopyGetCookieCallBack) dataCallback);
    }

    /**
     * Get the effective advertisement optout cookie
     *
     * @param aoCookieCallback callback to receive the AO cookie value
     */
    @Deprecated
    public static void getEffectiveAOCookie(final YSNSnoopyGetCookieCallBack aoCookieCallback) {
        if (aoCookieCallback != null) {
            aoCookieCallback.onCompleted(getAOCookieValue(), mapYI13NErrorToYSNSnoopyError(getErrorCode()));
        }
    }

    /**
     * Sets a cookie value through YI13N.
     *
     * @param key   key of the cookie value
     * @param value the cookie value
     */
    @Deprecated
    public static void setCookieValue(String key, String value) {
        YSNYI13NUtil.getYI13NInstance().setCookieValue(key, value);
    }

    /**
     *
     * @return boolean flag to indicate user's ads privacy policy
     *
     * <ul>
     *     <li>True if user should opt-out ads technology; False for opt-in.</li>
     *     <li>If AO cookie is missing, will return 'False', indicating no user desired opt-out.</li>
     * </ul>
     */
    @Deprecated
    public static boolean getEffectiveAdsOptout() {
        // isOptedOut is checked for null before being returned as a primitive, so it is never
        // unboxed from null. Missing data or a missing flag yields false.
        if (mCookieData != null && mCookieData.isOptedOut != null) {
            return mCookieData.isOptedOut;
        }

        return false;
    }



    /**
     * Maps provider codes: 0 gives null (no error), 3 or 4 give SNOOPY_ERR_BC_INVALID_FORMAT, 5
     * gives SNOOPY_ERR_BC_MATCH_NOTFOUND, and anything else gives SNOOPY_ERR_UNKNOWN_YI13N_ERROR.
     * For example, the 4 from getErrorCode becomes SNOOPY_ERR_BC_INVALID_FORMAT.
     */
    private static YSNSnoopyError mapYI13NErrorToYSNSnoopyError(int yi13nError) {
        YSNSnoopyError ysnSnoopyError = null;
        switch (yi13nError) {
            case ERROR_CODE_NONE:
                break;
            case 3:
            case 4:
                ysnSnoopyError = YSNSnoopyError.SNOOPY_ERR_BC_INVALID_FORMAT;
                break;
            case 5:
                ysnSnoopyError = YSNSnoopyError.SNOOPY_ERR_BC_MATCH_NOTFOUND;
                break;
            default:
                ysnSnoopyError = YSNSnoopyError.SNOOPY_ERR_UNKNOWN_YI13N_ERROR;
                break;
        }
        return ysnSnoopyError;
    }

    /**
     * Sets the B cookie provider, caches its cookie data and refreshes it.
     *
     * @param bCookieProvider B cookie provider object
     * @param callback        callback that will run after the data is fetched
     */
    @Deprecated
    static void fetchCookieData(@NonNull final BCookieProvider bCookieProvider, final YSNSnoopyGetCookieCallBack callback) {
        // @NonNull is not enforced at runtime, so null is rejected explicitly here.
        if (bCookieProvider == null) {
            throw new IllegalStateException("BCookieProvider cannot be null. Cannot start Snoopy sdk");
        }

        mBCookieProvider = bCookieProvider;

        // Installs whatever the provider already has, synchronously. Getters can then answer
        // before the refresh finishes.
        setCookieData(mBCookieProvider.getCachedCookieData());

        mBCookieProvider.refresh(new BCookieProvider.CompletionCallback() {
            @Override
            public void onCompleted(final int error, final BCookieProvider sender) {
                Log.d(TAG, "BCookieProvider completion callback");
                Runnable r = new Runnable() {
                    public void run() {
                        String bCookie = null;
                        // On failure the cache is left as it was, and the callback receives a null
                        // cookie with the mapped error.
                        if (error == ERROR_CODE_NONE) {
                            setCookieData(sender.getCookieData());
                            bCookie = getBCookieValue();
                        }

                        if (callback != null) {
                            callback.onCompleted(bCookie, mapYI13NErrorToYSNSnoopyError(error));
                        }
                    }
                };
                // The cache update and caller callback run on a pool thread, not on the provider's
                // callback thread. Callers must not assume the main thread.
                ThreadPoolExecutorSingleton.getInstance().execute(r);
            }
        });
    }

    /**
     * The setter and getCookieData synchronize on the class, so the two see a consistent
     * reference.
     */
    private static synchronized void setCookieData(CookieData cookieData) {
        mCookieData = cookieData;
    }

    @Deprecated
    @Nullable
    static synchronized CookieData getCookieData() {
        return mCookieData;
    }

    private static HttpCookie getBCookieAsHttpCookie() {
        // The B cookie may be null even when cookie data exists.
        return mCookieData != null ? mCookieData.bCookie : null;
    }

    private static String getBCookieValue() {
        String value = null;
        if (mCookieData != null && mCookieData.bCookie != null) {
            value = mCookieData.bCookie.getValue();
        }

        return value;
    }

    private static HttpCookie getAOCookieAsHttpCookie() {
        return mCookieData != null ? mCookieData.aoCookie : null;
    }

    private static String getAOCookieValue() {
        String value = null;
        if (mCookieData != null && mCookieData.aoCookie != null) {
            value = mCookieData.aoCookie.getValue();
        }

        return value;
    }

    /**
     * No cached data gives 4, which mapYI13NErrorToYSNSnoopyError turns into
     * SNOOPY_ERR_BC_INVALID_FORMAT.
     */
    private static int getErrorCode() {
        // 4 when no cookie data is cached yet
        return mCookieData != null ? ERROR_CODE_NONE : 4;
    }

    /**
     * @deprecated Use YSNSnoopyGetCookieObjectCallback instead.
     */
    @Deprecated
    public interface SnoopyGetCookieObjectCallback extends YSNSnoopyGetCookieObjectCallback {
    }

    /**
     * @deprecated Use YSNSnoopyGetCookieCallBack instead.
     */
    @Deprecated
    public interface SnoopyGetBcookieCallBack extends YSNSnoopyGetCookieCallBack {
    }

    /**
     * Callback used along with setting a new BCookie
     *
     * @deprecated Use {@link YSNSnoopySetCookieCallback} instead
     */
    @Deprecated
    public interface SnoopySetBcookieCallback extends YSNSnoopySetCookieCallback {
    }

    /**
     * @deprecated Use YSNSnoopyGetCookieCallBack instead.
     */
    @Deprecated
    public interface SnoopyGetCookieCallBack extends YSNSnoopyGetCookieCallBack {
    }

    /**
     * Callback used when setting any Cookie:
     * <p/>
     * <li>AO cookie</li>
     * <li>Promoted B Cookie</li>
     */
    @Deprecated
    public interface SnoopySetCookieCallback extends YSNSnoopySetCookieCallback {
    }

    /**
     * Callback to get cookie
     */
    @Deprecated
    public interface YSNSnoopyGetCookieCallBack {
        /**
         * callback called when cookie is found successfully
         *
         * @param bCookie        found cookie
         * @param ysnSnoopyError errors when executing the request
         */
        void onCompleted(@Nullable String bCookie, YSNSnoopyError ysnSnoopyError);
    }

    /**
     * Also used to deliver the AO cookie, despite the bCookie parameter name.
     */
    @Deprecated
    public interface YSNSnoopyGetCookieObjectCallback {
        /**
         * callback called when cookie is found successfully
         *
         * @param bCookie        found cookie
         * @param ysnSnoopyError errors when executing the request
         */
        void onCompleted(@Nullable HttpCookie bCookie, YSNSnoopyError ysnSnoopyError);
    }

    /**
     * Callback to set Cookie
     */
    @Deprecated
    public interface YSNSnoopySetCookieCallback {
        /**
         * callback called when cookie is set successfully
         *
         * @param ysnSnoopyError errors when executing the request
         */
        void onCompleted(YSNSnoopyError ysnSnoopyError);
    }
}
