/*
 * Builds an AppData snapshot on each refresh and hands it to observers: name and version come from
 * the config when set, else from the package, and build number and system-install status always
 * come from the package manager.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.Properties;

/**
 * The data provider for app information. Underlying data is of type AppData: name and version from
 * the config ("appname", "appvers"), else from the package manager.
 */
public class AppDataProvider extends ProviderBase {
    public static final String TAG = "AppDataProvider";

    public AppDataProvider(String tag, QueueBase queue, Properties properties, Context context) {
        super(tag, queue, properties, context);
    }

    @Override
    protected void updateData() {
        super.updateData();
        AppData data = new AppData();
        data.mAppName = mProperties.getProperty("appname");
        // Util's isEmpty also treats a key that is present but set to "" as missing, so an empty
        // "appname" falls back to the package name.
        if (Utils.isEmpty(data.mAppName)) {
            data.mAppName = Utils.getPackageName(mContext);
        }
        data.mAppVersion = mProperties.getProperty("appvers");
        if (Utils.isEmpty(data.mAppVersion)) {
            data.mAppVersion = Utils.getAppVersion(mContext);
        }
        // A failed package lookup is logged and skipped, leaving mBuildNumber null and
        // mPreInstalled false while the name and version are still published.
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            data.mBuildNumber = Integer.toString(pinfo.versionCode);
            // The app counts as preinstalled only when the FLAG_SYSTEM bit is set in its
            // application flags.
            data.mPreInstalled = (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to get the package info : ", e);
        }
        // A fully built object replaces mData before observers are told, so they never see a
        // half-filled AppData.
        mData = data;
        notifyObservers();
    }
}
