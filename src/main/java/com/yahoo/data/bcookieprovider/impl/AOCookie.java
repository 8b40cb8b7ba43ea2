/*
 * Actor that owns the AO cookie string and the opt-out state parsed from it. Work enters through
 * forceRefresh and setCookieWithCallback, each queued with runAsync so that state changes run on
 * the actor queue. Both paths end in sync, which stores a changed string in the DiskCache and
 * re-parses mAdInterestManagerOptout and mIsOptedOut before the callback reports them. The config
 * opt-out flag is read from Properties at construction and replaced on each force refresh.
 */
package com.yahoo.data.bcookieprovider.impl;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;
import java.util.Properties;

public class AOCookie extends Actor {
    AOCookie(final QueueBase actorQueue, final DiskCache cache, Properties configuration) {
        super("AOCookie Actor", actorQueue);
        mDiskCache = cache;
        // "1" or "true", in any case, mean opted out; a missing key defaults to "0".
        String configOptOut = configuration.getProperty(BCookieProvider.CONFIG_OPTION_TARGETING_OPT_OUT, "0");
        if (configOptOut.equalsIgnoreCase("1") || configOptOut.equalsIgnoreCase("true")) {
            mIsConfigOptedOut = true;
        } else {
            mIsConfigOptedOut = false;
        }
    }

    protected void forceRefresh(final InternalCallback.AOCookieForceRefreshCallback completionCallback,
                                final boolean limitAdTracking,
                                final boolean isConfigOptedOut) {
        AOCookie finalThis=this;
        runAsync(new Runnable() {
             @Override
             public void run() {
                 Logger.d("BCookieProvider", "AOCookie force refresh is triggered");
                 // The disk read answers through a callback, so its result is posted back with
                 // runAsync to update the fields on the actor queue rather than on whichever
                 // thread DiskCache calls back on.
                 mDiskCache.getCachedAOCookie(new InternalCallback.DiskCacheRetrivalCallback() {
                     @Override
                     public void onCompleted(int error, String cookie) {
                         finalThis.runAsync(new Runnable() {
                             @Override
                             public void run() {
                                 Logger.d("BCookieProvider", "ao cookie force refresh got triggered");
                                 mIsConfigOptedOut = isConfigOptedOut;
                                 mLimitAdTracking = limitAdTracking;

                                 // Config opt-out also forces limited tracking: limitAdTracking
                                 // false with isConfigOptedOut true gives true.
                                 mLimitAdTracking = mLimitAdTracking || mIsConfigOptedOut;

                                 String aoCookie = cookie;
                                 // Cache miss or privacy mode
                                 if (Utils.isEmpty(aoCookie) || aoCookie.contains("pm=1")) {
                                     if (mLimitAdTracking) {
                                         aoCookie = "o=1&pm=1";
                                     } else {
                                         aoCookie = "o=0&pm=1";
                                     }
                                 }

                                 sync(aoCookie);
                                 if (completionCallback != null) {
                                     // The code passed is 0 on this path, whatever error the cache
                                     // read reported.
                                     completionCallback.onCompleted(0, mAOCookie, mAdInterestManagerOptout, mIsOptedOut, mIsConfigOptedOut);
                                 }
                             }
                         });
                     }
                 });
             }
         });
    }

    protected void setCookieWithCallback(final HttpCookie cookie, final InternalCallback.InternalAOCookieSetCallback completion) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // A null cookie passes the check; otherwise Utils.checkCookieDomainAndExpiry
                // decides.
                boolean isValid = isAOCookieFormatValid(cookie);
                if (isValid) {
                    String aoCookie;
                    if (cookie != null) {
                        aoCookie = cookie.getValue();

                        // Normalises the value so it carries an o= field: an empty value becomes
                        // "o=0", and for example "pm=0" becomes "pm=0&o=0".
                        if (Utils.isEmpty(aoCookie)) { //cookie value not set
                            aoCookie = "o=0";
                        } else if (!aoCookie.contains("o=")) { //cookie string not in expected format e.g o=0&pm=0
                            aoCookie = aoCookie + "&o=0";
                        }
                    } else { //null case passed sets o=0
                        aoCookie = "o=0";
                    }

                    // puts AO cookie in cache and updates State variables.
                    sync(aoCookie);
                }

                if (completion != null) {
                    if (isValid) {
                        completion.onCompleted(0, mAOCookie, mAdInterestManagerOptout, mIsOptedOut, mIsConfigOptedOut);
                    } else {
                        // Code 3 reports a rejected cookie; sync was skipped, so the callback
                        // receives the previous state.
                        completion.onCompleted(3, mAOCookie, mAdInterestManagerOptout, mIsOptedOut, mIsConfigOptedOut);
                    }
                }

            }
        });
    }

    private boolean isAOCookieFormatValid(final HttpCookie aoCookie) {
        if (aoCookie == null) {
            return true;
        }
        boolean isValid = Utils.checkCookieDomainAndExpiry(aoCookie);

        if (isValid) {
            return true;
        } else return false;
    }

    /**
     * Method to sync AO Cookie string with State and cache.
     * @param aoCookie AO cookie string in the form "o=0&pm=0" or "o=0&pm=1".
     */
    private void sync(String aoCookie) {
        // An unchanged string skips both the cache write and the re-parse.
        if ( !mAOCookie.equals(aoCookie)) {
            mAOCookie = aoCookie;
            mDiskCache.cacheAOCookie(mAOCookie);
            updateOptOutAndAIM();
        }
    }

    private void updateOptOutAndAIM() {
        String optOut = "0";
        if (Utils.isEmpty(mAOCookie)) {
            return;
        }
        // In privacy mode the o= value is not parsed and mAdInterestManagerOptout stays "0".
        // Otherwise the first &-separated part containing "o=" supplies it: "o=1&pm=0" gives "1".
        if (!mAOCookie.contains(PRIVACY_MODE_ON)) {
            String parts[] = mAOCookie.split("&", -1);
            for (int i = 0; i < parts.length ; i++ ) {
                if (parts[i].contains("o=")) {
                    String value[] = parts[i].split("=", -1);
                    if (value.length >= 2) {
                        optOut = value[1];
                        break;
                    }
                }
            }
        }

        mAdInterestManagerOptout = optOut;

        // mIsOptedOut is false only when "o=0" appears anywhere in the string, so "o=0&pm=1" gives
        // false and "o=1&pm=1" gives true, independently of the value parsed above.
        if (mAOCookie.contains(AI_OPTOUT_ZERO)) {
            mIsOptedOut = false;
        } else {
            mIsOptedOut = true;
        }
    }

    ////// member variables declaration and initialization
    private String mAOCookie = "";
    // this variable is set along with mIsOptedOut
    protected String mAdInterestManagerOptout;
    // this variable is set along with mAdInterestManagerOptout
    protected boolean mIsOptedOut;
    /**
     * Set on each force refresh to the caller's flag OR the config opt-out.
     */
    protected boolean mLimitAdTracking;
    protected boolean mIsConfigOptedOut;

    /**
     * Receives every changed AO string through sync and supplies the cached value that
     * forceRefresh starts from.
     */
    private DiskCache mDiskCache;


    ////// constants declaration and initialization
    private static final String PRIVACY_MODE_ON = "pm=1";
    private static final String AI_OPTOUT_ZERO = "o=0";
}
