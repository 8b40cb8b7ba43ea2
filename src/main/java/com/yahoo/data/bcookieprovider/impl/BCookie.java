package com.yahoo.data.bcookieprovider.impl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Class to keep functionality in managing bcookie as an actor. All bcookie manipulation and retrieval
 * happens inside this class that runs on a background thread. This includes generating a bcookie
 * if it is not cached.
 */

public class BCookie extends Actor {
    private String mBCookie;
    private String mAdvertiserId;
    private DiskCache mDiskCache;
    private String mAndroidId;
    private String mDeviceId;
    private String mHashedMacAddress;
    private final Context mContext;
    private int mBCookieSource;

    BCookie(QueueBase actorQueue, DiskCache diskCache, Context context) {
        super("BCookie Actor", actorQueue);

        mBCookie = "";
        mAdvertiserId = "";
        mDiskCache = diskCache;
        // Null marks the device values as not yet looked up; updateBCookie fills them on first
        // use.
        mAndroidId = null;
        mDeviceId = null;
        mHashedMacAddress = null;
        mContext = context;
    }

    protected void forceRefresh(final InternalCallback.BCookieForceRefreshCallback callback, final String advertiserId) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                Logger.d("BCookieProvider", "BCookie force refresh is triggered");
                updateBCookie(advertiserId, callback);
            }
        });
    }

    protected void setCookieWithCallback(final HttpCookie bCookie, final InternalCallback.InternalBCookieSetCallback callback, final String advertiserId) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                boolean validCookie = validate(bCookie);
                boolean cookieUpdated = false;

                if (validCookie) {
                    String newBCookieString = bCookie.getValue();
                    // Only a valid cookie that counts as an update replaces the current one. The
                    // stored device ID and source are kept with it.
                    if (compareBCookies(newBCookieString, mBCookie)) {
                        syncBcookieWithAdvertiserId(newBCookieString, advertiserId, mDeviceId, mBCookieSource);
                        cookieUpdated = true;
                        Logger.d("BCookieProvider", "Bcookie has been updated from " + mBCookie + " to " + bCookie.toString());
                    }
                } else {
                    Logger.d("BCookieProvider", "Incoming bcookie is not valid. The bcookie is : " + (bCookie != null ? bCookie.getValue() : ""));
                }

                // Result codes: 0 when updated, 4 when the incoming cookie is invalid, 5 when
                // valid but not an update. The current bcookie is always passed back.
                if (callback != null) {
                    if (cookieUpdated) {
                        callback.onCompleted(0, mBCookie);
                    } else if (!validCookie) {
                        callback.onCompleted(4, mBCookie);
                    } else {
                        callback.onCompleted(5, mBCookie);
                    }
                }
            }
        });
    }

    /**
     * Use the cached bcookie if it matches the advertiser ID, otherwise generate one from the advertiser ID
     * or the device ID, cache it and update the provided callback upon completion
     */
    private void updateBCookie(final String advertiserId, final InternalCallback.BCookieForceRefreshCallback callback) {
        final BCookie finalThis = this;
        final ResultWrapper resultWrapper = new ResultWrapper();

        // Runs after the cached values have been copied in. The cached bcookie is reused only when
        // there is no advertiser ID or it equals the cached one; otherwise a new bcookie is
        // generated.
        Runnable useCachedOrGenerateBCookie = new Runnable() {
            @Override
            public void run() {
                if (!Utils.isEmpty(resultWrapper.mBCookieValue) && (Utils.isEmpty(advertiserId) || advertiserId.equals(resultWrapper.mAdId))) {
                    syncBcookieWithAdvertiserId(resultWrapper.mBCookieValue, advertiserId, mDeviceId, mBCookieSource);
                    return;
                }

                String generatedBCOOKIE = "";

                if (!Utils.isEmpty(advertiserId)) {
                    String hashedAaid = Utils.toSHA1(advertiserId);
                    generatedBCOOKIE = generateBCookie(hashedAaid);
                    mBCookieSource = BCookieProvider.BCOOKIE_SOURCE_ADVERTISERID;
                } else {
                    generatedBCOOKIE = generateBCookie(mDeviceId);
                }

                if (!Utils.isEmpty(generatedBCOOKIE)) {
                    syncBcookieWithAdvertiserId(generatedBCOOKIE, advertiserId, mDeviceId, mBCookieSource);
                    return;
                }

                // wow. this is bad. never supposed to reach here.
                Logger.e("BCookieProvider", "SEVERE ERROR : FAILED TO GENERATE BCOOKIE");
            }
        };

        mDiskCache.getBCookieData(new InternalCallback.DiskCacheBCookieStuffRetrivalCallback() {
            @Override
            public void onCompleted(int result, final String bcookie, final int bcookieSource, final String deviceId, final String adId) {
                // These two tasks are posted in this order so the wrapper is filled by the first
                // before the second reads it.
                finalThis.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        resultWrapper.mAdId = adId;
                        resultWrapper.mBCookieValue = bcookie;
                        resultWrapper.mDI = deviceId;
                        resultWrapper.mBCookieSource = bcookieSource;
                    }
                });

                finalThis.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // The device IDs are looked up once. After all three are set, later
                        // refreshes keep them.
                        if (mAndroidId == null || mDeviceId == null || mHashedMacAddress == null) {
                            mAndroidId = getAndroidID(mContext);
                            mHashedMacAddress = getHashedMacAddress(mContext);

                            String deviceId = resultWrapper.mDI;
                            int cachedBCookieSource = resultWrapper.mBCookieSource;
                            // Cached device ID and source win over fresh lookup, so a random-UUID
                            // based ID stays stable across restarts once cached.
                            if (Utils.isEmpty(deviceId) || Utils.isEmpty(cachedBCookieSource)) {
                                ArrayList<String> deviceIds = getDeviceIds(mContext);
                                mDeviceId = deviceIds.get(0);

                                try {
                                    // getDeviceIds always writes an integer here, so the fallback
                                    // is used only if that list format changes.
                                    mBCookieSource = Integer.parseInt(deviceIds.get(1));
                                } catch (NumberFormatException e) {
                                    mBCookieSource = BCookieProvider.BCOOKIE_SOURCE_UNKNOWN;
                                    Logger.e("BCookieProvider", "CAN NOT PARSE BCOOKIE SOURCE VALUE : " + e.toString());
                                }
                            } else {
                                mDeviceId = deviceId;
                                mBCookieSource = cachedBCookieSource;
                            }
                        }

                        useCachedOrGenerateBCookie.run();

                        if (callback != null) {
                            callback.onCompleted(0, mBCookie, mDeviceId, mAndroidId, mHashedMacAddress, mBCookieSource);
                        }
                    }
                });
            }
        });
    }


    /**
     * Generate a bcookie from the supplied hashed seed
     */
    private String generateBCookie(final String hashedSeed) {
        StringBuilder result = new StringBuilder();

        if (Utils.isEmpty(hashedSeed)) {
            return "";
        }

        try {
            // Each part is 8 hex digits of the hashed seed.
            Long sha1part1 = Long.parseLong(hashedSeed.substring(0, 8), 16);
            Long sha1part2 = Long.parseLong(hashedSeed.substring(8, 16), 16);

            // Each part holds at most 32 bits. Padding the first to 33 makes a 65-bit key, which
            // splits exactly into 13 groups of 5 bits. The extra leading zero keeps the first
            // group below 16. For example, part1 0xFFFFFFFF gives "0" plus 32 ones, so the first
            // group is 01111 = 15.
            String key = padLeadingZeros(Long.toBinaryString(sha1part1), 33);
            key = key + padLeadingZeros(Long.toBinaryString(sha1part2), 32);

            // The 65-bit key is encoded as 13 characters of 5 bits each.
            for (int i = 1; i < 14; i++) {
                // Each 5-bit group is an index from 0 to 31, so ENCODE_ARRAY needs at least 32
                // entries.
                int tempInt = Integer.parseInt(key.substring((i - 1) * 5, 5 * i), 2);
                result.append(Constants.ENCODE_ARRAY[tempInt]);
            }
        } catch (NumberFormatException e) {
            return "";
        }

        return result.toString();
    }

    /**
     * Method that sets the local copy of bcookie and advertiser id to the ones provided and caches them,
     * if the bcookie differs from the current one.
     */
    private void syncBcookieWithAdvertiserId(final String bcookie, final String advertiserId, final String deviceId, final int bCookieSource) {
        // An unchanged bcookie returns early, so the advertiser ID is then neither stored nor
        // cached.
        if (mBCookie.equals(bcookie)) {
            return;
        }

        mBCookie = bcookie;
        mAdvertiserId = advertiserId;
        mDiskCache.CacheBCookieWithAdvertiserID(bcookie, advertiserId, deviceId, bCookieSource);
    }

    /**
     * Check if the given bcookie string has a valid length and only allowed characters.
     */
    protected static boolean validateBCookieString(String cookie) {
        // Cookie should be not null
        if (!isBCookieLengthValid(cookie)) {
            return false;
        }

        // Restrict the value to the allowed set of characters
        if (!cookie.matches("[\\[\\]\\w-._~:/?#@!$&'()*+,;=]*")) {
            return false;
        }
        return true;
    }

    /**
     * Method to check whether the input bcookie is valid for some basic rules
     */
    private boolean validate(final HttpCookie bCookie) {
        if (bCookie == null) {
            return false;
        }

        if (!validateBCookieString(bCookie.getValue())) {
            return false;
        }

        if (!Utils.checkCookieDomainAndExpiry(bCookie)) {
            return false;
        }

        return true;
    }

    /**
     * Compare the current bcookie with the new one. return true if the new one is an update.
     */
    private boolean compareBCookies(final String newBCookie, final String oldBCookie) {
        // Both the current and new bcookies should be not null and valid.
        if (!isBCookieLengthValid(newBCookie) || !isBCookieLengthValid(oldBCookie)) {
            return false;
        }

        // First 13 characters should match.
        if (!newBCookie.substring(0, 13).equals(oldBCookie.substring(0, 13))) {
            return false;
        }

        // Version number should be a valid integer, 4 or above and not lower than the old version.
        int newVersion;
        int oldVersion;
        try {
            newVersion  = Integer.parseInt(getVersionNumber(newBCookie));
            oldVersion = Integer.parseInt(getVersionNumber(oldBCookie));
        } catch (NumberFormatException e) {
            return false;
        }
        // Equal versions count as an update. For example, old 4 and new 4 gives true, and new 3
        // gives false whatever the old version.
        return (newVersion >= oldVersion && newVersion >= 4);
    }

    /**
     * Extract the version portion of the bcookie
     */
    protected static String getVersionNumber(final String cookie) {
        String versionNumber = "0";
        if (Utils.isEmpty(cookie)) {
            return versionNumber;
        }

        // The limit -1 keeps empty trailing parts. For "xyz&b=5&c=1" the first part containing
        // "b=" is "b=5", giving "5".
        String[] splitArray = cookie.split("&", -1);

        for (int i = 0; i < splitArray.length; i++) {
            if (splitArray[i].contains("b=")) {
                String[] down = splitArray[i].split("=", -1);
                // "b=" with no value yields "", which fails to parse in compareBCookies. A cookie
                // with no such part gets "0", which fails the minimum version of 4.
                if (down.length >= 2) {
                    versionNumber = down[1];
                }
                break;
            }
        }
        return versionNumber;
    }

    /**
     * Helper method to check whether the cookie is valid mainly for length
     */
    private static boolean isBCookieLengthValid(final String bCookie) {
        // Cookie should be not null
        if (Utils.isEmpty(bCookie)) {
            return false;
        }

        // Cookie should be at least 13 characters long.
        if (bCookie.length() < 13) {
            return false;
        }

        return true;
    }

    /**
     * Helper function to add zeros on the head to make the returned string length equals to the target length
     */

    private static String padLeadingZeros(final String sourceString, final int targetLength) {
        StringBuilder result = new StringBuilder();
        int distance;

        // Null or empty input gives targetLength zeros, which is what a zero value would pad to.
        if (Utils.isEmpty(sourceString)) {
            for (int i = 0; i < targetLength; i++) {
                result.append("0");
            }

            return result.toString();
        }

        // A longer source is returned as is, never truncated.
        if (sourceString.length() >= targetLength) {
            return sourceString;
        }

        distance = targetLength - sourceString.length();

        for (int i = 0; i < distance; i++) {
            result.append("0");
        }

        result.append(sourceString);

        return result.toString();
    }

    /**
     * Returns the hashed device ID and its source: the Android ID, else the Wi-Fi MAC address
     * on older Android versions, else a random UUID
     */
    private ArrayList<String> getDeviceIds(final Context context) {
        ArrayList<String> result = new ArrayList<>();

        String deviceId = getAndroidID(context);
        int bcookieSource = BCookieProvider.BCOOKIE_SOURCE_ANDROIDID;

        if (Utils.isEmpty(deviceId)) {
            // Android_id unavailable. Read Wifi Mac address
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
                deviceId = info != null ? info.getMacAddress() : null;
                bcookieSource = BCookieProvider.BCOOKIE_SOURCE_MACADDRESS;
            }
            if (Utils.isEmpty(deviceId)) {
                // Android_id and MAC address unavailable. Try to create a UUID
                deviceId = UUID.randomUUID().toString();
                bcookieSource = BCookieProvider.BCOOKIE_SOURCE_UUID;
            }
        }
        // Index 0 is the hashed device ID and index 1 is the source as a decimal string: 2 for the
        // Android ID, 0 for the MAC, 3 for a UUID.
        result.add(Utils.toSHA1(deviceId));
        result.add(new Integer(bcookieSource).toString());

        return result;
    }

    /**
     * Return the Android ID associated with the device
     */

    protected static String getAndroidID(final Context context) {
        // Returns "" when there is no content resolver or no Android ID.
        String androidId = context.getContentResolver() == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * Return the SHA1 for the mac address of the device
     */
    protected static String getHashedMacAddress(final Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        String macAddress = wifiInfo != null ? wifiInfo.getMacAddress() : "";

        // An empty result means no MAC address was available; it is not hashed.
        if (Utils.isEmpty(macAddress)) {
            return "";
        }
        return Utils.toSHA1(macAddress);
    }

}
