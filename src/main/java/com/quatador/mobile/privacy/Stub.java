/*
 * JSON key names and fixed values shared by request building and reply parsing. Response lists the
 * keys read from service replies, and Request lists the keys written into request bodies plus
 * source and default locale values. Nested classes in PrivacyTrapsManager implement these
 * interfaces and use the constants without qualification.
 */
package com.quatador.mobile.privacy;

import java.util.Locale;

interface Stub {
    interface Response {
        // response payload parameters
        public static final String PARAMETER_OPEN_URI  = "openUri";
        public static final String PARAMETER_GUC = "guc";
        public static final String PARAMETER_RECHECK_TIME = "recheckTime";
        public static final String PARAMETER_OPEN_URI_EXPIRY_TIME = "openUriExpiryTime";
        public static final String PARAMETER_IS_GDPR_JURISDICTION = "isGDPRJurisdiction";
        public static final String PARAMETER_JURISDICTION = "jurisdiction";

        /**
         * The remaining keys are not read by PrivacyTrapsManager.Response.from.
         */
        public static final String PARAMETER_VERIFIER = "device_verifier";
        public static final String PARAMETER_SESSION_ID = "device_session_id";
        public static final String PARAMETER_LANG = "lang";
        public static final String PARAMETER_HARD_CONSENT = "isHardConsent";

        public static final String PARAMETER_LOGIN_HINT = "login_hint";
        public static final String PARAMETER_EXPIRATION = "expires_in";
    }

    interface Request {
        // request payload parameters
        public static final String DEVICE_IDENTIFIERS = "deviceIdentifiers";
        public static final String TYPE = "type";
        public static final String ID = "id";
        public static final String DEVICE_LOCALE = "deviceLocale";
        public static final String VERIFIER = "device_verifier";
        public static final String NAMESPACE = "namespace";
        public static final String GUC = "guc";
        public static final String SIGN_IN_URL = "signInUrl";

        // source parameters
        public static final String SOURCE = "src";
        public static final String SOURCE_ANDROID = "androidprivacysdk";
        public static final String SOURCE_VERSION = "srcv"; // source version
        public static final String SOURCE_VERSION_VALUE = "1.4.0";
        public static final String APPLICATION_SOURCE = "appsrc";
        public static final String APPLICATION_SOURCE_VERSION = "appsrcv";

        // app parameters
        public static final String DEFAULT_COUNTRY = Locale.US.getCountry();
        public static final String DEFAULT_LANGUAGE = Locale.ENGLISH.getLanguage();
    }
}
