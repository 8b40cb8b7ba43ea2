/*
 * Holds one immutable location fix plus a JSONArray of surroundings, and serializes it to a flat
 * JSON object. toJSONObject writes position, accuracy, altitude, speed, direction and timestamp
 * under the short key constants, and writes the surroundings array under wifi.
 */
package com.yahoo.uda.yi13n.internal;

import com.yahoo.uda.yi13n.impl.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationData extends DataCapsuleBase{
    public static final String TAG = "LocationData";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lon";
    public static final String HORIZONTAL_ACCURACY = "horacc";
    public static final String ALTITUDE = "altitude";
    public static final String SPEED = "speed";
    public static final String DIR_ANGLE="dir_angle";

    public static final String TIMESTAMP = "ts";
    public static final String SSID = "ssid";
    public static final String MAC = "mac";
    public static final String CONNECTED = "connected";
    public static final String SIGNALLVEL = "ss";
    public static final String WIFI = "wifi";

    public final double mLatitude;
    public final double mLongitude;
    public final float mHorizontalAccuracy;
    public final double mAltitude;
    public final float mSpeed;
    public final float mDirAngle;

    public final long mTimestamp;
    public final JSONArray mSurroundings;

    public LocationData(double latitude, double longitude, double altitude, float horizontalAccuracy, float speed, float dirangle, long timestamp, JSONArray surroundings) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;
        mHorizontalAccuracy = horizontalAccuracy;
        mSpeed = speed;
        mDirAngle=dirangle;
        mTimestamp = timestamp;
        // The array is stored by reference, so later changes to it by the caller show up when this
        // object is serialized.
        mSurroundings = surroundings;
    }

    /**
     * Zero-valued fix with an empty, non-null surroundings array, so toJSONObject still writes an
     * empty wifi array.
     */
    public LocationData() {
        mLatitude = 0;
        mLongitude = 0;
        mAltitude = 0;
        mHorizontalAccuracy = 0;
        mSpeed = 0;
        mDirAngle=0;
        mTimestamp = 0;
        mSurroundings = new JSONArray();
    }

    /**
     * Fields are put in a fixed order, and org.json throws for NaN or infinite numbers. A NaN
     * latitude therefore leaves the object empty, and a bad speed keeps only the keys put before
     * it. The error is logged and the partial object is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(LATITUDE, mLatitude);
            obj.put(LONGITUDE, mLongitude);
            obj.put(TIMESTAMP, mTimestamp);
            obj.put(HORIZONTAL_ACCURACY, mHorizontalAccuracy);
            obj.put(ALTITUDE, mAltitude);
            obj.put(SPEED, mSpeed);
            obj.put(DIR_ANGLE, mDirAngle);
            obj.put(WIFI, mSurroundings);
        } catch(Exception e) {
            Logger.e(TAG, "Error happened when converting location data to JSON : ", e);
        }
        return obj;
    }

}
