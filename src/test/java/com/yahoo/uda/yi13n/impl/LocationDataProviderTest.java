/*
 * Checks which last known fix LocationDataProvider reports from Robolectric's shadow
 * LocationManager, and that setting Criteria changes the provider it reads. The GPS fix (latitude
 * 10, time 2000) is newer than the network fix (latitude 20, time 1000). So without criteria the
 * GPS fix wins, and with low-power criteria the test expects the network fix.
 */
package com.yahoo.uda.yi13n.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.uda.yi13n.internal.LocationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class LocationDataProviderTest {

    @Test
    public void criteriaDecideWhichProvidersFixesAreRead() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted first, since the shadow manager's fixes are read on its
        // behalf.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 10, 2000));
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 20, 1000));
        LocationDataProvider provider = new LocationDataProvider("test", new ExecutorQueue("test", 8), new Properties(), app);
        provider.enableLocationTracking(true);

        // without criteria, the newest fix of every enabled provider
        assertEquals(10, latitude(provider), 0);

        Criteria lowPower = new Criteria();
        lowPower.setPowerRequirement(Criteria.POWER_LOW);
        provider.setLocationCriteria(lowPower);
        // Only the network fix is expected to pass the low-power criteria, so its older fix,
        // latitude 20, is read.
        assertEquals(20, latitude(provider), 0);
    }

    private static Location fix(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setTime(time);
        return location;
    }

    private static double latitude(LocationDataProvider provider) {
        // Each read forces a refresh, with no callback, so getData reflects the criteria set just
        // before.
        provider.forceRefresh(null);
        return ((LocationData) provider.getData()).mLatitude;
    }
}
