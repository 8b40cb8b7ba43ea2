package com.quatador.mobile.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  Class to persist the necessary data using SharedPreference
 */

@SuppressWarnings("WeakerAccess")
class PrivacyCache {
    @VisibleForTesting
    static final String EU_JURISDICTION = "eu";

    @VisibleForTesting
    static final String PRIVACY_SHARED_PREFS = "com_quatador_mobile_privacy_shared_prefs";
    @VisibleForTesting
    static final String GUC_COOKIE = "guc_cookie";
    @VisibleForTesting
    static final String TRAP_URI = "trap_uri";
    @VisibleForTesting
    static final String GUC_COOKIE_RECHECK_TIMESTAMP = "guccookie_recheck_timestamp";
    @VisibleForTesting
    static final String TRAP_URI_RECHECK_TIMESTAMP = "trap_uri_recheck_timestamp";

    @VisibleForTesting
    static final long MAX_GUC_COOKIE_RECHECK_INTERVAL = TimeUnit.DAYS.toMillis(10);

    static final String GDPR_JURISDICTION = "gdpr_jurisdiction";
    static final String CURRENT_USER = "current_user";
    static final String CONSENT_RECORD = "consent_record";
    @VisibleForTesting
    static final String DEVICE = "device";
    private static final String DELIMITER_UNDERSCORE = "_";

    private static Map<String, String> consentRecordMap = null;

    static final String CONSENT_RECORD_EXPIRY_TIMESTAMP = "consentRecordExpiryTimestamp";
    static final String CONSENT_RECORD_RECHECK_TIMESTAMP = "consentRecordRecheckTimestamp";
    static final String CONSENT_RECORD_IS_GDPRJURISDICTION = "isGDPRJurisdiction";
    static final long CONSENT_RECORD_MAX_EXPIRY_INTERVAL_IN_SECS = TimeUnit.HOURS.toSeconds(24L);

    /*
     * Consent Record
     */

    /**
     * Saves the consent record for the current user if it differs from the cached one.
     *
     * @param context Invoking context
     * @param data    fresh data from network call
     * @return true if the cached consent record was updated
     */
    static synchronized boolean updateConsentRecord(@NonNull Context context, @NonNull PrivacyTrapsManager.ConsentRecordData data) {
        // Writes happen only when the serialized JSON differs, so an identical response leaves
        // both preferences and the in-memory map untouched and returns false.
        if (consentRecordChanged(context, data.consentRecordJson)) {
            putString(context, getKey(getCurrentUser(context), CONSENT_RECORD), data.consentRecordJson.toString());
            // Dropping the in-memory copy makes the next read re-parse the JSON just saved instead
            // of serving the previous record.
            consentRecordMap = null;
            return true;
        }
        return false;
    }

    /*
     * Returns consent record in memory
     */
    @Nullable
    static Map<String, String> getConsentRecordMap(@NonNull final Context context) {

        // The static field is read once into a local, so the null check and the return see the
        // same value even if another thread resets the field in between.
        Map<String, String> consentRecord = consentRecordMap;
        if (consentRecord == null) {
            // The loader checks expiry itself, so this path needs no separate expiry check.
            consentRecord = getConsentRecordFromSharedPrefs(context);
        } else {
            // An already loaded map is still bound by the stored expiry time. Once it passes, null
            // is returned and the stored JSON is removed as a side effect.
            if (isConsentRecordExpired(context))
                return null;
        }

        return consentRecord;
    }

    /**
     * Returns consent record from shared preferences as a map object. If not present or expired, will return null.
     *
     * @param context Invoking context
     * @return A map object containing the descryptors-value pairs
     */
    @Nullable
    @VisibleForTesting
    static synchronized Map<String, String> getConsentRecordFromSharedPrefs(@NonNull final Context context) {

        Map<String, String> consentRecord = consentRecordMap;
        // check local null object
        if (consentRecord == null && !isConsentRecordExpired(context)) {
            String guid = getCurrentUser(context);
            // An absent record falls back to an empty string. That fails to parse, so this path
            // logs the error telemetry and returns null.
            String record = getString(context, getKey(guid, CONSENT_RECORD), "");
            try {
                JSONObject tempJsonObject = new JSONObject(record);
                Iterator<String> iter = tempJsonObject.keys();
                Map<String, String> localMap = new HashMap<>();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Every value in the record must be a JSON string for this cast to succeed.
                    String value = (String) tempJsonObject.get(key);
                    localMap.put(key, value);
                }
                //assign to class instance
                consentRecordMap = localMap;
            } catch (JSONException exception) {
                PrivacyLog.with().guid(guid).response(record).logTelemetry(PrivacyLog.CACHED_CONSENT_RECORD_ERROR);
            }
        }
        return consentRecordMap;
    }

    /**
     * Performs a check to see if currently cached consent record has expired
     *
     * @param context Invoking context
     * @return true, if the consent record has expired; false otherwise
     */
    static boolean isConsentRecordExpired(@NonNull final Context context) {
        String guid = getCurrentUser(context);
        // The expiry time is in epoch milliseconds. A missing expiry time defaults to 0, so a
        // record saved without metadata counts as expired at once.
        if (System.currentTimeMillis() >= context.getSharedPreferences(PRIVACY_SHARED_PREFS, Context.MODE_PRIVATE).getLong(getKey(guid, CONSENT_RECORD_EXPIRY_TIMESTAMP), 0)) {
            // Only the stored JSON is removed here. The expiry and recheck times stay, so later
            // checks keep reporting expiry until new metadata is saved.
            SharedPreferences.Editor editor = getSharedPrefs(context).edit();
            //Remove expired consent record
            editor.remove(getKey(guid, CONSENT_RECORD));
            editor.apply();
            PrivacyLog.with().guid(guid).logEvent(context, PrivacyLog.CACHED_CONSENT_RECORD_EXPIRED);
            return true;
        } else {
            return false;
        }
    }

    static long getConsentRecordMaxExpiryTimeInSecs() {
        // Result is in epoch seconds, 24 hours ahead. At 5,000,000 ms this gives 5,000 + 86,400 =
        // 91,400.
        return System.currentTimeMillis() / 1000 + CONSENT_RECORD_MAX_EXPIRY_INTERVAL_IN_SECS;
    }

    static long getRecheckTime(@NonNull final Context context) {
        // A missing recheck time defaults to 0, which refreshConsentRecord treats as already due.
        return context.getSharedPreferences(PRIVACY_SHARED_PREFS, Context.MODE_PRIVATE).getLong(getKey(getCurrentUser(context), CONSENT_RECORD_RECHECK_TIMESTAMP), 0);
    }

    /**
     * Update the metadata for consent record
     *
     * @param context Invoking context
     * @param data    Data to be updated
     */
    static void updateConsentRecordMetadata(@NonNull final Context context, @NonNull PrivacyTrapsManager.ConsentRecordMetadata data) {
        // Both times are stored under whoever is the current user at call time. Unlike the GUC
        // expiry, they are stored as given with no cap.
        putLong(context, getKey(getCurrentUser(context), CONSENT_RECORD_RECHECK_TIMESTAMP), data.recheckTime);
        putLong(context, getKey(getCurrentUser(context), CONSENT_RECORD_EXPIRY_TIMESTAMP), data.expiryTime);
    }

    /**
     * check if cache has expired
     *
     * @param context Invoking context
     * @return true if reinitialization is required
     */
    static boolean refreshConsentRecord(@NonNull final Context context, @Nullable final IPrivacyAccount account) {

        // A refresh is requested only when the account has a GUC cookie. Without one this returns
        // false even for an expired record. The expiry check runs first and may delete the stored
        // record.
        return !TextUtils.isEmpty(getGucCookie(context, account)) && (isConsentRecordExpired(context) || (System.currentTimeMillis() >= getRecheckTime(context)));
    }

    /*
     * GUC
     */

    /**
     * Store the guc cookie for the guid of the given account
     *
     * @param context Invoking context
     * @param gucCookie Guc the cookie to be saved
     */
    static void saveGucCookie(@NonNull Context context, @Nullable IPrivacyAccount account, @Nullable String gucCookie) {
        // On SharedPreferences.Editor, putting a null string removes the key, so a null cookie
        // clears it.
        putString(context, getKey(getGuid(account), GUC_COOKIE), gucCookie);
    }

    /**
     * Retrieve the guc corresponding to the guid of the given account
     *
     * @param context Invoking context
     * @return Guc cookie for the given account
     */
    @Nullable
    static String getGucCookie(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getGucCookie(context, account, null);
    }

    /**
     * Retrieve the guc corresponding to the guid of the given account
     *
     * @param context Invoking context
     * @return Guc cookie for the given account, or the default value
     */
    @Nullable
    static String getGucCookie(@NonNull Context context, @Nullable IPrivacyAccount account, @Nullable String defaultValue) {
        return getString(context, getKey(getGuid(account), GUC_COOKIE), defaultValue);
    }

    /**
     * Save the time when guc cookie should expire for the guid of the given account,
     * capped at MAX_GUC_COOKIE_RECHECK_INTERVAL from now
     *
     * @param context   Invoking context
     * @param timestamp Time when guc cookie will be invalid
     */
    static void saveGucCookieExpiryTime(@NonNull Context context, @Nullable IPrivacyAccount account, long timestamp) {
        // The stored time is capped at 10 days from now. A timestamp 30 days out is stored as now
        // + 10 days, while earlier or past timestamps are kept as given.
        long maxTimestamp = System.currentTimeMillis() + MAX_GUC_COOKIE_RECHECK_INTERVAL;
        if (timestamp > maxTimestamp) {
            timestamp = maxTimestamp;
        }
        putLong(context, getKey(getGuid(account), GUC_COOKIE_RECHECK_TIMESTAMP), timestamp);
    }

    /**
     * Retrieve the guc cookie timestamp for the guid of the given account
     *
     * @param context Invoking context
     * @return Time when guc cookie will be invalid
     */
    static long getGucCookieExpiryTime(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getLong(context, getKey(getGuid(account), GUC_COOKIE_RECHECK_TIMESTAMP), 0);
    }

    /*
     * Trap URI
     */

    /**
     * Store a trap uri in the context corresponding to the guid of the given account
     *
     * @param context Invoking context
     * @param trapUri Trap uri to be stored
     */
    static void saveTrapUri(@NonNull Context context, @Nullable IPrivacyAccount account, @Nullable String trapUri) {
        // Two entries are written: guid_trap_uri maps to the uri, and the uri itself is a key
        // mapping back to the guid. This lets clearTrap find the owner from a Uri alone.
        putString(context, getKey(getGuid(account), TRAP_URI), trapUri);
        // Store the reverse lookup for guid against trapUri.
        putString(context, trapUri, getGuid(account));
    }

    /**
     * Retrieve the trapUri of the given account from the context
     *
     * @param context Invoking context
     * @return The trapUri, or null if none is stored
     */
    @Nullable
    static String getTrapUri(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getString(context, getKey(getGuid(account), TRAP_URI), null);
    }

    /**
     * Save the time when trap uri should expire corresponding to the guid of the given account
     *
     * @param context   Invoking context
     * @param timestamp Time when trap uri will be invalid
     */
    static void saveTrapUriExpiryTime(@NonNull Context context, @Nullable IPrivacyAccount account, long timestamp) {
        putLong(context, getKey(getGuid(account), TRAP_URI_RECHECK_TIMESTAMP), timestamp);
    }

    /**
     * Retrieve the trap uri timestamp for the guid of the given account
     *
     * @param context Invoking context
     * @return Time when trap uri will be invalid
     */
    static long getTrapUriExpiryTime(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getLong(context, getKey(getGuid(account), TRAP_URI_RECHECK_TIMESTAMP), 0);
    }

    /**
     * Returns false only for a null Uri. Otherwise it returns true even when no stored trap
     * matched.
     */
    static boolean clearTrap(@NonNull Context context, @Nullable Uri trapUri) {
        if (trapUri == null) return false;
        SharedPreferences sharedPreferences = getSharedPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Get guid from trap.
        String guid = sharedPreferences.getString(trapUri.toString(), null);
        // Inverse lookup to find guid from trap, and then trap from guid.
        editor.remove(trapUri.toString());
        // These keys are built the same way as getKey, so they match the keys saveTrapUri and
        // saveTrapUriExpiryTime wrote.
        editor.remove(guid + DELIMITER_UNDERSCORE + TRAP_URI);
        editor.remove(guid + DELIMITER_UNDERSCORE + TRAP_URI_RECHECK_TIMESTAMP);
        editor.apply();
        PrivacyLog.with().trapUri(trapUri).guid(guid).logEvent(context, PrivacyLog.CLEAR_CACHED_TRAPS);
        return true;
    }

    /*
     * GDPR Jurisdiction
     */

    /**
     * Check if GDPR Jurisdiction already available
     *
     * @param context context
     * @param account IPrivacyAccount
     * @return boolean
     */
    static boolean isGdprJurisdictionCached(@NonNull Context context, IPrivacyAccount account) {
        // This checks only that a value exists, whether true or false.
        return getSharedPrefs(context).contains(getKey(getGuid(account), GDPR_JURISDICTION));
    }

    /**
     * Check if this guid is in GDPR Jurisdiction
     *
     * @param context context
     * @param account IPrivacyAccount
     * @return boolean
     */
    static boolean isGdprJurisdiction(@NonNull Context context, IPrivacyAccount account) {
        SharedPreferences sharedPreferences = getSharedPrefs(context);
        // An absent entry and a stored false both return false. Use isGdprJurisdictionCached to
        // tell them apart.
        if (sharedPreferences.contains(getKey(getGuid(account), GDPR_JURISDICTION))) {
            return sharedPreferences.getBoolean(getKey(getGuid(account), GDPR_JURISDICTION), false);
        }
        return false;
    }

    /**
     * This reads the current user's consent record rather than the per-account flag. It returns
     * false when the record is missing, expired or empty, or lacks the flag. The flag matches
     * "true" in any letter case.
     */
    static boolean isGdprJurisdiction(@NonNull Context context) {
        Map<String, String> consentRecordMap = getConsentRecordMap(context);

        if (consentRecordMap == null || consentRecordMap.isEmpty()) {
            return false;
        }

        if (consentRecordMap.containsKey(CONSENT_RECORD_IS_GDPRJURISDICTION)) {
            return consentRecordMap.get(CONSENT_RECORD_IS_GDPRJURISDICTION).equalsIgnoreCase("true");
        }

        return false;
    }

    /**
     * Store this guid's GDPR Jurisdiction
     *
     * @param context  context
     * @param account  IPrivacyAccount
     * @param isGdpr   whether this guid is in GDPR Jurisdiction
     */
    static void putGdprJurisdictionInfo(@NonNull Context context, @Nullable IPrivacyAccount account, @Nullable boolean isGdpr) {
        putBoolean(context, getKey(getGuid(account), GDPR_JURISDICTION), isGdpr);
    }

    /*
     * Current User
     */

    static synchronized void putCurrentUser(@NonNull Context context, @Nullable IPrivacyAccount account) {
        // getGuid never returns an empty value, so the stored current user always gives a
        // non-empty key prefix. Another user drops the in-memory record of the previous one.
        if (!getGuid(account).equals(getCurrentUser(context))) {
            consentRecordMap = null;
        }
        putString(context, CURRENT_USER, getGuid(account));
    }

    static String getCurrentUser(@NonNull Context context) {
        // When no user was saved, DEVICE is returned, so consent-record keys always have a prefix.
        return getString(context, CURRENT_USER, DEVICE);
    }

    /*
     * Internal Methods
     */

    /**
     * Method to get the preference key for a descriptor of the given guid.
     *
     * @param guid Unique id (GUID) the key belongs to
     */
    @VisibleForTesting
    static String getKey(@NonNull String guid, @NonNull String descriptor) {
        // For example, getKey("device", "guc_cookie") gives "device_guc_cookie".
        return guid + DELIMITER_UNDERSCORE + descriptor;
    }

    /**
     * Method to get the guid for both loged in and logged out users.
     *
     * @param account IPrivacyAccount
     */
    static String getGuid(IPrivacyAccount account) {
        // An account with an empty GUID is filed under DEVICE, the same as no account.
        return account == null ? DEVICE : TextUtils.isEmpty(account.getGUID()) ? DEVICE : account.getGUID();
    }

    /**
     * Checks the currently available consent record against the cache to check for updates
     *
     * @param context Invoking context
     * @return Returns true or false depending on if the current consent record exists as cache or if it is different than cache
     */
    private static boolean consentRecordChanged(@NonNull Context context, @NonNull JSONObject freshConsentRecord) {
        // An absent or unparseable cached record counts as changed, so the first fresh record is
        // always saved.
        try {
            String cachedConsentRecord = getString(context, getKey(getCurrentUser(context), CONSENT_RECORD), "");
            JSONObject jsonObjectCached = new JSONObject(cachedConsentRecord);
            return !jsonObjectCached.toString().contentEquals(freshConsentRecord.toString());
        } catch (JSONException e) {
            return true;
        }
    }

    /*
     * Shared Preferences
     */

    private static SharedPreferences getSharedPrefs(@NonNull Context context) {
        return context.getSharedPreferences(PRIVACY_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * apply() persists asynchronously, but reads through the same preferences in this process see
     * the new value immediately.
     */
    private static void putString(@NonNull Context context, @NonNull String key, @NonNull String setting) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString(key, setting);
        editor.apply();
    }

    @Nullable
    private static String getString(@NonNull Context context, @NonNull String key, @Nullable String defaultValue) {
        return getSharedPrefs(context).getString(key, defaultValue);
    }

    private static void putLong(@NonNull Context context, @NonNull String key, long setting) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putLong(key, setting);
        editor.apply();
    }

    private static long getLong(@NonNull Context context, @NonNull String key, long defaultValue) {
        return getSharedPrefs(context).getLong(key, defaultValue);
    }

    private static void putBoolean(@NonNull Context context, @NonNull String key, boolean setting) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putBoolean(key, setting);
        editor.apply();
    }

}
