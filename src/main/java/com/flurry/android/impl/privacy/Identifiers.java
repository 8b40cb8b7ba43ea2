package com.flurry.android.impl.privacy;

import android.content.Context;

import com.flurry.android.impl.common.content.IdProvider;
import com.flurry.android.impl.common.content.VersionProvider;
import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.util.GeneralUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers only. Each method builds a new HashMap per call, so callers may change the result
 * without affecting later calls.
 */
class Identifiers {
    private Identifiers() {
    }

    /**
     * Returns the device identifiers (GUIDs) retrieved by the SDK itself.
     *
     * @return A map of these identifiers (GUIDs), with the identifier key as key and
     * its value as value.
     */
    static Map<String, String> getDeviceIdentifiers() {
        Map<String, String> deviceIdentifiers = new HashMap<>();

        // Add GUIDs, but only if not null.
        String advertisingId = IdProvider.getInstance().getAdvertisingId();
        // A missing ID is left out rather than stored as null, so an absent key means the ID was
        // unavailable.
        if (advertisingId != null) {
            deviceIdentifiers.put(PrivacyIdentifier.GPSAID, advertisingId);
        }

        String androidId = IdProvider.getInstance().getDeviceId();
        if (androidId != null) {
            deviceIdentifiers.put(PrivacyIdentifier.ANDROID_ID, androidId);
        }

        return deviceIdentifiers;
    }

    /**
     * Returns the Flurry specific identifiers. The GUID is only included if it is not null.
     *
     * @return A map of Flurry specific identifiers, with the identifier key as the key and its value as value.
     */
    static Map<String, String> getFlurryIdentifiers() {
        Map<String, String> flurryIdentifiers = new HashMap<>();

        // Add GUIDs, but only if not null
        byte[] installId = IdProvider.getInstance().getInstallId();
        if (installId != null) {
            // The install id is raw bytes. It is hex-encoded so the map holds only strings, the
            // same form OathAgent reports to its listener.
            flurryIdentifiers.put(PrivacyIdentifier.FLURRY_GUID, GeneralUtil.hexEncode(installId));
        }

        // Unlike the GUIDs, this is put without a null check, so the key is always present even if
        // the API key is null.
        flurryIdentifiers.put(PrivacyIdentifier.FLURRY_PROJECT_API_KEY, FlurryCore.getInstance().getApiKey());

        return flurryIdentifiers;
    }

    /**
     * Returns the SDK and application source identifiers.
     *
     * @param context The context used to retrieve the application package name and version
     * @return A map of these identifiers, with the parameter name as the key and its value as value.
     */
    static Map<String, String> getDebugIdentifiers(Context context) {
        Map<String, String> debugIdentifiers = new HashMap<>();

        // These keys come from Stub.Request, not PrivacyIdentifier, because they are request
        // parameters.
        debugIdentifiers.put(Stub.Request.SOURCE, Stub.Request.SOURCE_ANDROID);
        debugIdentifiers.put(Stub.Request.SOURCE_VERSION, Stub.Request.SOURCE_VERSION_VALUE);
        // context must be non-null; both the package name and the app version are read from it.
        debugIdentifiers.put(Stub.Request.APPLICATION_SOURCE, context.getPackageName());
        debugIdentifiers.put(Stub.Request.APPLICATION_SOURCE_VERSION, VersionProvider.getInstance().getAndroidAppVersion(context));

        return debugIdentifiers;
    }
}
