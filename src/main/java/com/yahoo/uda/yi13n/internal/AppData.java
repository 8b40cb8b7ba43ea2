package com.yahoo.uda.yi13n.internal;

/**
 * Name, version and build of the app, as AppDataProvider finds them.
 */
public class AppData extends DataCapsuleBase {
    public String mAppName;
    public String mAppType;
    public String mAppVersion;
    public String mBuildNumber;
    public boolean mPreInstalled;
}
