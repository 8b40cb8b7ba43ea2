/*
 * Builds the user-agent string once, in the constructor, from the package's version name, the app
 * label and build fields; every later call returns that same string.
 */
package com.yahoo.mobile.client.share.apps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Builds the app's HTTP user agent:
 * "YahooMobile/1.0 (label; versionName); (Linux; U; Android release; product Build/id);".
 */
class DefaultUserAgentProvider {
    private final String mUserAgent;

    DefaultUserAgentProvider(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found leaves the version empty, giving "(label; )" instead
            // of an exception.
            version = "";
        }
        mUserAgent = "YahooMobile/1.0 (" + context.getApplicationInfo().loadLabel(context.getPackageManager())
                + "; " + version + "); (Linux; U; Android " + Build.VERSION.RELEASE + "; "
                + Build.PRODUCT + " Build/" + Build.ID + ");";
    }

    String getUserAgent() {
        return mUserAgent;
    }
}
