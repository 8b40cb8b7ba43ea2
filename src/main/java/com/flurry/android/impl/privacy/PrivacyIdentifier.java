/*
 * Holds the string keys under which Identifiers stores the advertising, Android, install and
 * API-key identifiers in its maps.
 */
package com.flurry.android.impl.privacy;

class PrivacyIdentifier {
    static final String FLURRY_PROJECT_API_KEY = "flurry_project_api_key";
    static final String GPSAID = "gpaid";
    static final String ANDROID_ID = "andid";
    static final String FLURRY_GUID = "flurry_guid";

    private PrivacyIdentifier() {
        // Throwing here blocks instantiation even through reflection.
        throw new UnsupportedOperationException("Cannot create instance");
    }
}
