/*
 * Collects device and app identifiers for privacy requests as string maps and strings, all through
 * static methods on a class that cannot be instantiated. getDeviceIdentifiers combines the
 * advertising id from Google Play services, when available, with the Android id;
 * getDebugIdentifiers describes the SDK and host app; getNamespace and getLocale supply the
 * remaining request values.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class Identifiers {

    private static final String TAG = "Identifiers";

    @VisibleForTesting
    Identifiers() {
        // Thrown so the class is used only through its static methods.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null when Play services reports anything but SUCCESS or the id is empty; the
     * advertising id lookup blocks, so call it off the main thread.
     */
    @VisibleForTesting
    static String getGpsaId(@NonNull final Context context)
            throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException {
        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        if (api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && !TextUtils.isEmpty(info.getId())) {
                return info.getId();
            }
        }
        return null;
    }

    @NonNull
    @VisibleForTesting
    static String getAndroidId(@NonNull final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Any lookup failure, such as the package not being found, yields an empty string rather than
     * an exception.
     */
    @NonNull
    @VisibleForTesting
    static String getApplicationVersionName(@NonNull Context context) {
        final String packageName = context.getPackageName();
        try {
            return context.getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Failures from the advertising id lookup are swallowed so that the Android id is still added;
     * "gpaid" is present only when an id was found, while "andid" is always put.
     */
    @NonNull
    static Map<String, String> getDeviceIdentifiers(@NonNull Context context) {
        final Map<String, String> deviceIds = new HashMap<>();

        try {
            final String gpaId = Identifiers.getGpsaId(context);
            if (gpaId != null) {
                deviceIds.put("gpaid", gpaId);
            }
        } catch (GooglePlayServicesNotAvailableException | IOException |
                GooglePlayServicesRepairableException ignore) {
        }

        deviceIds.put("andid", Identifiers.getAndroidId(context));
        return deviceIds;
    }

    @NonNull
    static Map<String, String> getDebugIdentifiers(@NonNull Context context) {
        final Map<String, String> debugIds = new HashMap<>();
        debugIds.put("src", "androidprivacysdk");
        debugIds.put("srcv", "1.4.0");
        debugIds.put("appsrc", context.getPackageName());
        debugIds.put("appsrcv", getApplicationVersionName(context));
        return debugIds;
    }

    @NonNull
    static String getNamespace(@NonNull Context context) {
        return context.getResources().getString(R.string.privacy_dashboard_namespace);
    }

    /**
     * Joins language and country with a hyphen, each replaced by its Stub.Request default when
     * empty; a locale with language "en" and no country yields "en-" followed by DEFAULT_COUNTRY.
     */
    @NonNull
    public static String getLocale() {
        Locale locale = Locale.getDefault();

        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = Stub.Request.DEFAULT_LANGUAGE;
        }

        String country = locale.getCountry();
        if (TextUtils.isEmpty(country)) {
            country = Stub.Request.DEFAULT_COUNTRY;
        }

        return language + '-' + country;
    }
}
