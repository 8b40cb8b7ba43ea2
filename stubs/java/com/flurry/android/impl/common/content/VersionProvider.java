package com.flurry.android.impl.common.content;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Flurry SDK's version provider (the Flurry SDK is not served by a registry):
 * the app's version name from the package manager.
 */
public final class VersionProvider {
    private static final VersionProvider sInstance = new VersionProvider();

    public static VersionProvider getInstance() {
        return sInstance;
    }

    public String getAndroidAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
