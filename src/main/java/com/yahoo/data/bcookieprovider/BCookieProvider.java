package com.yahoo.data.bcookieprovider;

import android.content.Context;

import com.quatador.mobile.privacy.PrivacyClient;
import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.data.bcookieprovider.impl.AOCookie;
import com.yahoo.data.bcookieprovider.impl.BCookie;
import com.yahoo.data.bcookieprovider.impl.BCookieProviderImpl;
import com.yahoo.data.bcookieprovider.impl.GooglePlayWrapper;

import java.net.HttpCookie;
import java.util.Properties;

/**
 * The main interface to interact with component.
 */
public interface BCookieProvider extends PrivacyClient {
    /**
     * Callback to to be called after operation.
     */
    interface CompletionCallback {
        /**
         * Called upon completion of an operation.
         *
         * @param errorCode 0 for success; non-zero for errors
         * @param cookieProvider the cookie provider object
         */
        void onCompleted(int errorCode, BCookieProvider cookieProvider);
    }

    /**
     * Callback to be called when Cookie has changed.
     */
    interface OnCookieChangeObserver {
        /**
         * Receives the provider together with the new CookieData after a change.
         */
        void onCookieChanged(final BCookieProvider cookieProvider, final CookieData data);
    }

    /**
     * Observers registered here are the ones told about changes found by refresh().
     */
    void addCookieChangeObserver(final OnCookieChangeObserver observer);
    void removeCookieChangeObserver (final OnCookieChangeObserver observer);

    /**
     * @return The latest CookieData object.
     * May or may not contain the complete list of Cookies or Advertising data,
     * use the CookieData.isReady() method to determine if all data has been retrieved
     * or not.
     */
    CookieData getCookieData();

    /**
     * Returns the cached cookie data.
     */
    CookieData getCachedCookieData();

    /**
     * Initiate a refresh of the cookie data asynchronously, and pass any changes to the CookieChangeObserver.
     */
    void refresh();

    /**
     * Initiate a refresh of the cookie data asynchronously, and pass any changes to the CookieChangeObserver, and call
     * the CompletionCallback when the refresh completes.
     * @param completionCallback called when the refresh completes
     */
    void refresh(final BCookieProvider.CompletionCallback completionCallback);

    /**
     * @param bCookie Value to be set for B Cookie
     * @param aoCookie Value to be set for AO Cookie.
     */
    void setCookies(final HttpCookie bCookie, final HttpCookie aoCookie,
                    final BCookieProvider.CompletionCallback completionCallback);

    void setGuidWithElsid(String guid, String elsid, CompletionCallback callback);

    /**
     * Use builder pattern to create component instance.
     * Prefer the use of BCookieProviderFactory where possible
     */
    class Builder {
        /**
         * Any field left unset is passed to BCookieProviderImpl as null.
         */
        private Context context;
        private Properties configuration;
        private BCookie bCookieObject;
        private AOCookie aoCookieObject;
        private GooglePlayWrapper googlePlayWrapper;
        private ExecutorQueue executorQueue;

        /**
         * set the Android Context to be used .
         */
        public BCookieProvider.Builder setContext(final Context context) {
            this.context = context;
            return this;
        }

        /**
         * set the configuration Properties required
         */
        public BCookieProvider.Builder setConfiguration(final Properties configuration) {
            this.configuration = configuration;
            return this;
        }

        /**
         * These setters are package-private, so only code in com.yahoo.data.bcookieprovider can
         * supply these collaborators.
         */
        BCookieProvider.Builder setBCookieObject (final BCookie bCookieObject) {
            this.bCookieObject = bCookieObject;
            return this;
        }

        BCookieProvider.Builder setAOCookieObject (final AOCookie aoCookieObject) {
            this.aoCookieObject = aoCookieObject;
            return this;
        }

        BCookieProvider.Builder setGooglePlayWrapper (final GooglePlayWrapper googlePlayWrapper) {
            this.googlePlayWrapper = googlePlayWrapper;
            return this;
        }

        BCookieProvider.Builder setExecutorQueue (final ExecutorQueue executorQueue) {
            this.executorQueue = executorQueue;
            return this;
        }

        /**
         * build with the given parameters
         *
         * @return a BCookieProvider instance
         */
        public BCookieProvider build() {
            // Each call creates a new instance and does not touch the shared instance held by
            // BCookieProviderFactory.
            return new BCookieProviderImpl (context, configuration, bCookieObject, aoCookieObject,
                    googlePlayWrapper, executorQueue);
        }
    }

    final static String AOCOOKIE_NAME = "AO";
    final static String BCOOKIE_NAME = "B";

    /**
     * Values for CookieData.bCookieSource. 1 is not assigned. MACADDRESS shares the value 0 that
     * CookieData.isReady() treats as unset.
     */
    final static int BCOOKIE_SOURCE_MACADDRESS = 0;
    final static int BCOOKIE_SOURCE_ANDROIDID = 2;
    final static int BCOOKIE_SOURCE_UUID = 3;
    final static int BCOOKIE_SOURCE_ADVERTISERID = 4;
    final static int BCOOKIE_SOURCE_UNKNOWN = 5;

    /**
     * Non-zero error codes for CompletionCallback, where 0 means success.
     */
    final static int ERROR_SETCOOKIE = 1;
    final static int ERROR_UNKNOWN = 2;

    /**
     * Property key. Only "1" or "true", in any case, counts as opted out. A missing key defaults
     * to "0".
     */
    final static String CONFIG_OPTION_TARGETING_OPT_OUT = "ConfigOptionTargetingOptOut";
}
