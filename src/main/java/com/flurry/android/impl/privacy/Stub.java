package com.flurry.android.impl.privacy;

import java.util.Locale;

/**
 * Parameter names and fixed values shared with the backend. A renamed string here changes the wire
 * format.
 */
public interface Stub {

    /**
     * PARAMETER_VERIFIER has the same string as Request.DEVICE_VERIFIER, so the verifier is read
     * and sent under one name.
     */
    interface Response {
        /** Parameter used to retrieve the session id from the backend response. */
        String PARAMETER_SESSION_ID = "device_session_id";

        /** Parameter used to retrieve the session token from the backend response. */
        String PARAMETER_VERIFIER = "device_verifier";

        /** Parameter used to retrieve the session expiration from the backend response. */
        String PARAMETER_EXPIRATION = "expires_in";

        /** Parameter used to retrieve the language from the backend response. */
        String PARAMETER_LANG = "lang";
    }

    /**
     * SOURCE_VERSION_VALUE is a literal and changes only when edited here. DEFAULT_COUNTRY is
     * Locale.US.toString(), which is "en_US", and DEFAULT_LANGUAGE is "en".
     */
    interface Request {
        /** Parameter used to send the device verifier to the backend. */
        String DEVICE_VERIFIER = "device_verifier";

        /** Parameter used to send the SDK source (Flurry Android SDK) to the backend, see {@link Stub.Request#SOURCE_ANDROID}. */
        String SOURCE = "src";

        /** Parameter value used to define the Android Flurry SDK as the SDK source. */
        String SOURCE_ANDROID = "flurryandroidsdk";

        /** Parameter used to send the SDK version to the backend, see {@link Stub.Request#SOURCE_VERSION_VALUE}. */
        String SOURCE_VERSION = "srcv";

        /** Parameter value used to define the Android Flurry SDK source version as 10.0.0. */
        String SOURCE_VERSION_VALUE = "10.0.0";

        /** Parameter used to send the application package name to the backend. */
        String APPLICATION_SOURCE = "appsrc";

        /** Parameter used to send the application version to the backend. */
        String APPLICATION_SOURCE_VERSION = "appsrcv";

        /** Default country to access the backend, by default {@link Locale#US}. */
        String DEFAULT_COUNTRY = Locale.US.toString();

        /** Default language to access the backend, by default {@link Locale#ENGLISH}. */
        String DEFAULT_LANGUAGE = Locale.ENGLISH.toString();
    }
}
