package com.yahoo.uda.yi13n.internal;

/**
 * Device, OS, locale and screen facts, as DeviceDataProvider finds them through Utils.
 */
public class DeviceData extends DataCapsuleBase {
    public String mDeviceMake;
    public String mDeviceModel;
    public String mOSversionNum;
    public String mSystemName;
    public String mPlatform;
    public String mLocale;
    public String mDeviceCountry;
    public String mScreenSize;
    public String mDeviceOrientation;
    public String mTimezoneGMTOffset;
}
