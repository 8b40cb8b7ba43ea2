/*
 * Reports the device's most recent location to observers as LocationData. The tracking flag and
 * the criteria are changed through runAsync, and updateData reads them when it runs: it publishes
 * the newest last-known fix of the matching enabled providers, or null when tracking is off, no
 * location permission is held, or no provider has a fix.
 */
package com.yahoo.uda.yi13n.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.LocationData;

import java.util.Properties;

import org.json.JSONArray;

/**
 * The data provider for location. Underlying data is of type LocationData: the newest last known
 * fix of the enabled providers (those that meet the criteria, when set) while tracking is enabled
 * and the app holds a location permission, else null.
 */
public class LocationDataProvider extends ProviderBase {
    public static final String TAG = "LocationDataProvider";
    /**
     * Starts false, so every refresh publishes null until an enableLocationTracking(true) runnable
     * has run.
     */
    private boolean mTrackingEnabled = false;
    /**
     * Null means no filter: all enabled providers are asked.
     */
    private Criteria mCriteria;

    public LocationDataProvider(String tag, QueueBase queue, Properties properties, Context context) {
        super(tag, queue, properties, context);
    }

    /**
     * The flag is written inside the runnable given to runAsync, not on the caller's thread, so a
     * refresh sees the new value only after that runnable has run.
     */
    protected void enableLocationTracking(final boolean enabled) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                mTrackingEnabled = enabled;
            }
        });
    }

    protected void setLocationCriteria(final Criteria criteria) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                mCriteria = criteria;
            }
        });
    }

    @Override
    protected void updateData() {
        super.updateData();
        Location newest = null;
        // Either the fine or the coarse permission is enough.
        if (mTrackingEnabled && (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            try {
                LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                // Passing true limits both forms to enabled providers.
                for (String provider : mCriteria == null ? manager.getProviders(true) : manager.getProviders(mCriteria, true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    // Providers without a fix are skipped and the latest getTime wins; for example
                    // a fix at 1000 ms and one at 2000 ms give the 2000 ms fix.
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            } catch (Exception e) {
                // An exception midway leaves newest as the best fix from the providers read before
                // it.
                Logger.e(TAG, "Error happened when we try to get the location : ", e);
            }
        }
        // Observers are notified even with null, so they can drop a stale location; the
        // LocationData gets an empty JSONArray as its last argument.
        mData = newest == null ? null : new LocationData(newest.getLatitude(), newest.getLongitude(), newest.getAltitude(),
                newest.getAccuracy(), newest.getSpeed(), newest.getBearing(), newest.getTime(), new JSONArray());
        notifyObservers();
    }
}
