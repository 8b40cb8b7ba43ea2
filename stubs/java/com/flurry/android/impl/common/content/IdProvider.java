package com.flurry.android.impl.common.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Stand-in for the Flurry SDK's id provider (the Flurry SDK is not served by a registry): keeps an
 * install id (random, kept in the app's preferences) and the device id, and posts
 * IdProviderFinishedEvent once they are read. The advertising id is not fetched (null).
 */
public final class IdProvider {
    private static final String PREFS = "flurry_ids";
    private static final String KEY_INSTALL_ID = "install_id";
    private static final IdProvider sInstance = new IdProvider();

    private byte[] mInstallId;
    private String mDeviceId;
    private boolean mFetchFinished;

    public static IdProvider getInstance() {
        return sInstance;
    }

    public void fetch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_INSTALL_ID, null);
        byte[] installId;
        if (stored == null) {
            installId = new byte[16];
            new SecureRandom().nextBytes(installId);
            prefs.edit().putString(KEY_INSTALL_ID, Base64.encodeToString(installId, Base64.NO_WRAP)).apply();
        } else {
            installId = Base64.decode(stored, Base64.NO_WRAP);
        }
        synchronized (this) {
            mInstallId = installId;
            mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mFetchFinished = true;
        }
        new IdProviderFinishedEvent().post();
    }

    public synchronized boolean isFetchFinished() {
        return mFetchFinished;
    }

    public synchronized byte[] getInstallId() {
        return mInstallId;
    }

    public synchronized String getDeviceId() {
        return mDeviceId;
    }

    public String getAdvertisingId() {
        return null;
    }
}
