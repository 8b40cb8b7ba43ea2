/*
 * Holds one shared provider in a volatile static field, created lazily with double-checked locking
 * so that concurrent first callers build only one instance. getDefault and getConfiguredDefault
 * both return that instance, and once it exists a later context argument is ignored. Only
 * getConfiguredDefault re-reads the opt-out option from new configuration. setDefault replaces the
 * shared instance directly.
 */
package com.yahoo.data.bcookieprovider;

import android.content.Context;

import com.yahoo.data.bcookieprovider.impl.BCookieProviderImpl;

import java.util.Properties;

public class BCookieProviderFactory {
    private static volatile BCookieProviderImpl sInstance = null;

    protected static void setDefault(final BCookieProvider provider) {
        synchronized (BCookieProviderFactory.class) {
            // The cast throws ClassCastException for any provider that is not a
            // BCookieProviderImpl.
            sInstance = (BCookieProviderImpl) provider;
        }
    }

    public static BCookieProvider getDefault(final Context context) {
        if (sInstance == null) {
            synchronized (BCookieProviderFactory.class) {
                if (sInstance == null) {
                    sInstance = new BCookieProviderImpl(context);
                }
            }
        }
        return sInstance;
    }

    public static BCookieProvider getConfiguredDefault(final Context context, final Properties configuration) {
        if (sInstance == null) {
            synchronized (BCookieProviderFactory.class) {
                if (sInstance == null) {
                    sInstance = new BCookieProviderImpl(context, configuration);
                }
            }
        } else {
            // Handle the case where the app has changed config since last time.
            String newValueOptedOutOf = configuration.getProperty(BCookieProvider.CONFIG_OPTION_TARGETING_OPT_OUT, "0");
            // "1" or "true", in any case, count as opted out; a missing key falls back to "0".
            boolean boolOut = newValueOptedOutOf.equalsIgnoreCase("1") || newValueOptedOutOf.equalsIgnoreCase("true");
            synchronized (BCookieProviderFactory.class) {
                // Only a switch from not opted out to opted out reaches the instance, followed by
                // a refresh with no callback; any other change leaves it untouched.
                if ((sInstance.getConfigOptout() == false && boolOut)) {
                    sInstance.updateConfig(configuration);
                    sInstance.refresh(null);
                }
            }
        }
        return sInstance;
    }

    public static void wipe() {
    }

}
