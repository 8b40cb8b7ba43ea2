/*
 * Collects device, OS, locale, screen and timezone facts through Utils into a new DeviceData on
 * each refresh and passes it to observers.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.DeviceData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.Properties;

/**
 * The data provider for device information. Underlying data is of type DeviceData, refreshed on
 * every forceRefresh().
 */
public class DeviceDataProvider extends ProviderBase {

    public DeviceDataProvider(String tag, QueueBase queue, Properties properties, Context context) {
        super(tag, queue, properties, context);
    }

    @Override
    protected void updateData() {
        super.updateData();
        // Each refresh builds a fresh object instead of editing the old one, so values such as
        // orientation or locale reflect the moment of the refresh.
        DeviceData data = new DeviceData();
        data.mDeviceMake = Utils.getDeviceMake();
        data.mDeviceModel = Utils.getDeviceModel();
        data.mOSversionNum = Utils.getOSVersionNum();
        data.mSystemName = Utils.getSystemName();
        data.mPlatform = Utils.getPlatform();
        data.mLocale = Utils.getLocale();
        data.mDeviceCountry = Utils.getCountryCode();
        data.mScreenSize = Utils.getScreenResolution(mContext);
        data.mDeviceOrientation = Utils.getDeviceOrientation(mContext);
        data.mTimezoneGMTOffset = Utils.getTimezoneGMTOffset();
        // mData is replaced before notifyObservers so observers read the new snapshot.
        mData = data;
        notifyObservers();
    }
}
