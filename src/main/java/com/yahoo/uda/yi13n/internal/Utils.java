package com.yahoo.uda.yi13n.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.impl.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static final String TAG = "Utils";
    public static Pattern sInvalidCharPattern = Pattern.compile("[^a-zA-Z0-9\\u00A0-\\uFFFF-_]");
    public static Pattern sControlCharPattern = Pattern.compile("[\\u0000-\\u001F]");

    public static boolean isValidULTKey(String key) {
        if (key == null || key.length() == 0) {
            Logger.e(TAG, "Invalid key value! Key is null");
            return false;
        }
        if (key.length() > 32) {
            Logger.e(TAG, "Invalid key value! The length of the key is greater than 32");
            return false;
        }
        Matcher m = sInvalidCharPattern.matcher(key);
        if (m.find()) {
            Logger.e(TAG, "Invalid key value! Key can contain alphanumeric or (_-) characters only." +
                    " it contains illegal characters.");
            return false;
        }
        return true;
    }
    public static boolean isValidULTValue(String value) {
        if (value == null || value.length() == 0) {
            Logger.e(TAG, "Invalid value! Value is empty");
            return false;
        }
        Matcher m = sControlCharPattern.matcher(value);
        if (m.find()) {
            Logger.e(TAG, "Invalid value! It contains illegal control characters.");
            return false;
        }
        return true;
    }

    // Device info
    public static String getDeviceMake() {
        String ret = Build.MANUFACTURER;
        return ret != null ? ret : "";
    }
    public static String getDeviceModel() {
        String ret = Build.MODEL;
        return ret != null ? ret : "";
    }
    // App info
    public static String getPackageName(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.packageName;
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to get app name : ", e);
            return "";
        }
    }
    public static String getAppVersion(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        return new StringBuffer().append(width).append('x').append(height).toString();
    }
    // get Carrier name
    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String cr = telephonyManager.getNetworkOperatorName();
            return cr != null ? cr : "";
        }
        return "";
    }
    public static String getMCCMNC(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String mccmnc = telephonyManager.getNetworkOperator();
            return mccmnc != null ? mccmnc : "";
        }
        return "";
    }
    // get network type in string
    public static String getNetworkType(Context context) {
        String networkType = "UNKNOWN";
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = "OTHER";
                    break;

                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkType = "CDMA";
                    break;

                case TelephonyManager.NETWORK_TYPE_EDGE:
                    // EDGE: 2.75G, Yes.
                    networkType = "EDGE";
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    // EVDO rev. 0: 3G, Yes.
                    networkType = "EVDO";
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    // EVDO rev. A: 3G, Yes.
                    networkType = "EVDO";
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    // EVDO rev. B: 3G, Yes.
                    networkType = "EVDO";
                    break;

                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkType = "EVDO";
                    break;

                case TelephonyManager.NETWORK_TYPE_GPRS:
                    // GPRS: 2.5G, Yes
                    networkType = "GPRS";
                    break;

                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    // HSDPA: 3.5G, Yes
                    networkType = "HSPA";
                    break;

                case TelephonyManager.NETWORK_TYPE_HSPA:
                    // HSPA: 3.5G, Yes.
                    networkType = "HSPA";
                    break;

                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    // HSPAP: 3.5G, Yes.
                    networkType = "HSPA";
                    break;

                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    // HSUPA: 3.75G, Yes.
                    networkType = "HSPA";
                    break;

                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = "IDEN";
                    break;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkType = "CDMA";
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "LTE";
                    break;

                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    networkType = "UNKNOWN";
                    break;

                default:
                    networkType = "UNKNOWN";
                    break;
            }
        }
        return networkType;
    }
    public static String getConnectionType(Context context) {
        String connectionType = "MOBILE";
        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            int type = networkInfo != null ? networkInfo.getType() : 0;
            switch (type) {
                case ConnectivityManager.TYPE_BLUETOOTH:
                    connectionType = "BLUETOOTH";
                    break;

                case ConnectivityManager.TYPE_DUMMY:
                    connectionType = "OTHER";
                    break;

                case ConnectivityManager.TYPE_ETHERNET:
                    connectionType = "ETHERNET";
                    break;

                case ConnectivityManager.TYPE_MOBILE:
                    connectionType = "MOBILE";
                    break;

                case ConnectivityManager.TYPE_MOBILE_DUN:
                    connectionType = "MOBILE";
                    break;

                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    connectionType = "MOBILE";
                    break;

                case ConnectivityManager.TYPE_MOBILE_MMS:
                    connectionType = "MOBILE";
                    break;

                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    connectionType = "MOBILE";
                    break;

                case ConnectivityManager.TYPE_WIFI:
                    connectionType = "WIFI";
                    break;

                case ConnectivityManager.TYPE_WIMAX:
                    connectionType = "MOBILE";
                    break;

                default:
                    connectionType = "UNKNOWN";
                    break;
            }
        }
        return connectionType;
    }

    public static String getTimezoneGMTOffset() {
        double offset;
        TimeZone timeZone = TimeZone.getDefault();
        offset = timeZone.getOffset(new Date().getTime()) / 3600000.0f;
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        return numberFormat.format(offset);
    }

    public static String getLocale() {
        String locale = Locale.getDefault().getLanguage();
        return locale != null ? locale : "";
    }

    public static String getCountryCode() {
        String countryCode = Locale.getDefault().getCountry();
        return countryCode != null ? countryCode : "";
    }

    public static String getDeviceOrientation(Context context) {
        String orientationStr = "9";
        int deviceOrientation = context.getResources().getConfiguration().orientation;
        switch (deviceOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientationStr = "1";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientationStr = "0";
                break;
            default:
                orientationStr = "9";
        }
        return orientationStr;
    }

    public static boolean isWifiReachable(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        return networkInfo.isConnected();
    }

    public static boolean isNetworkReachable(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }

        return networkInfo.isConnected();
    }

    public static String getPlatform() {
        return Build.DEVICE;
    }

    public static String getSystemName() {
        return Build.VERSION.RELEASE; // return only the OS version e.g. "4.0.3"
    }

    public static String getOSVersionNum() {
        return versionCodeForSDK(Build.VERSION.SDK_INT);
    }

    private static String versionCodeForSDK(int sdk) {
        String codename = "Unknown";
        switch (sdk) {
            case 10000:
                codename = "CUR_DEVELOPMENT";
                break;
            case 1:
                codename = "BASE";
                break;

            case 2:
                codename = "BASE_1_1";
                break;

            case 3:
                codename = "CUPCAKE";
                break;

            case 4:
                codename = "DONUT";
                break;

            case 5:
                codename = "ECLAIR";
                break;

            case 6:
                codename = "ECLAIR_0_1";
                break;

            case 7:
                codename = "ECLAIR_MR1";
                break;

            case 8:
                codename = "FROYO";
                break;

            case 9:
                codename = "GINGERBREAD";
                break;

            case 10:
                codename = "GINGERBREAD_MR1";
                break;

            case 11:
                codename = "HONEYCOMB";
                break;

            case 12:
                codename = "HONEYCOMB_MR1";
                break;
            case 13:
                codename = "HONEYCOMB_MR2";
                break;
            case 14:
                codename = "ICE_CREAM_SANDWICH";
                break;
            case 15:
                codename = "ICE_CREAM_SANDWICH_MR1";
                break;

            case 16:
                codename = "JELLY_BEAN";
                break;
            case 17:
                codename = "JELLY_BEAN_MR1";
                break;
            case 18:
                codename = "JELLY_BEAN_MR2";
                break;
            case 19:
                codename = "KITKAT";
                break;
            case 20:
                codename = "KITKAT_WATCH";
                break;
            case 21:
                codename = "Lollipop";
                break;
            case 22:
                codename = "Lollipop_MR1";
                break;
            case 23:
                codename = "M";
                break;
        }
        return codename;
    }


    public static boolean isEmpty(String str) {
        return (str == null || str.equals(""));
    }
    public static FilenameFilter sLoggingFileNameFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            if (filename.endsWith(".YI13N")) {
                return true;
            }
            return false;
        }

    };

    public static String join(Collection<?> emp, char delim) {
        StringBuilder sb = new StringBuilder("");
        int len = emp.size();
        int i = 0;
        for (Object obj : emp) {
            String v = obj.toString();
            sb.append(v);
            ++i;
            if (i < len) sb.append(delim);
        }
        return sb.toString();
    }
    public static JSONObject getJsonFromFile(String fileName, Context context) {
        byte[] buffer = null;
        FileInputStream fin = null;
        JSONObject jsonobj = null;
        try {
            fin = context.openFileInput(fileName);
            int size = fin.available();
            buffer = new byte[size];
            fin.read(buffer, 0, buffer.length);
            fin.close();
            jsonobj = new JSONObject(new String(buffer, "UTF-8"));
        } catch (RuntimeException re) {
            Logger.e(TAG, "Runtime Error happened when we read json out", re);
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we read json out", e);
        } finally {
            if (fin != null) {
	            try {
	                fin.close();
	            } catch (IOException ioe) {
	            }
			} 

        }
        Logger.d(TAG, "JSON has been read out from file system");
        return jsonobj;
    }
    public static List<String> lsLoggingFiles(Context context) {
        List<String> ret = new ArrayList<String>();
        String[] logging_files = context.getFilesDir().list(sLoggingFileNameFilter);
        if (logging_files != null) {
            for (String s : logging_files) {
                ret.add(s);
            }
        }
        return ret;
    }
    public static boolean removeFile(String fileName, Context context) {
        return context.deleteFile(fileName);
    }
// It will not mutate other
    public static void  addToPageParams(PageParams pp, PageParams other) {
        if (pp == null || other == null) return;
        Map<String, String> params_map = other.getMap();
        Set<Map.Entry<String, String>> ppset = params_map.entrySet();
        for (Map.Entry<String, String> e : ppset) {
            pp.addPair(e.getKey(), e.getValue());
        }
    }
    public static void addToPageParams(PageParams pp, JSONObject params) {
        if (pp == null || params == null) return;
        Iterator<String> iter = params.keys();
        while (iter.hasNext()){
            String key = iter.next();
            String value = params.optString(key);
            pp.addPairInternal(key, value);
        }
    }
    public static void addToPageParams(
                PageParams          pp,
                ReachabilityData    reachability_data,
                DeviceData          device_data,
                AppData             app_data,
                Properties          properties,
                long                sequence_number) {
        if (pp == null) return;
        if (!isEmpty(device_data.mDeviceMake))
                pp.addPairInternal("_dm", device_data.mDeviceMake);
        if (!isEmpty(device_data.mDeviceModel))
                pp.addPairInternal("_dl", device_data.mDeviceModel);
        pp.addPairInternal("os", "Android");
        pp.addPairInternal("_os","Android");
        if (!isEmpty(device_data.mOSversionNum))
                pp.addPairInternal("_osvn", device_data.mOSversionNum);
        if (!isEmpty(device_data.mSystemName)) {
            pp.addPairInternal("_osv", device_data.mSystemName);
            pp.addPairInternal("osver", device_data.mSystemName);
        }
        if (!isEmpty(device_data.mPlatform))
                pp.addPairInternal("_dv", device_data.mPlatform);
        if (!isEmpty(device_data.mLocale))
                pp.addPairInternal("_lo", device_data.mLocale);
        if (!isEmpty(device_data.mDeviceCountry))
                pp.addPairInternal("_dc", device_data.mDeviceCountry);
        if (!isEmpty(device_data.mScreenSize))
                pp.addPairInternal("_sr", device_data.mScreenSize);
        if (!isEmpty(device_data.mDeviceOrientation))
                pp.addPairInternal("_do", device_data.mDeviceOrientation);
        if (!isEmpty(device_data.mTimezoneGMTOffset))
                pp.addPairInternal("_tzoff", device_data.mTimezoneGMTOffset);
        if (!isEmpty(app_data.mAppName))
                pp.addPairInternal("_an", app_data.mAppName);
        if (!isEmpty(app_data.mAppType))
                pp.addPairInternal("_at", app_data.mAppType);
        if (!isEmpty(app_data.mAppVersion))
                pp.addPairInternal("_av", app_data.mAppVersion);
        if (!isEmpty(app_data.mBuildNumber))
                pp.addPairInternal("_bn", app_data.mBuildNumber);
        if (app_data.mPreInstalled == true)
                pp.addPairInternal("_preinst", 1);
        else
                pp.addPairInternal("_preinst", 0);
        if (!isEmpty(reachability_data.mCurrentRadioAccessTechnology))
            pp.addPairInternal("_nt", reachability_data.mCurrentRadioAccessTechnology);
        if (!isEmpty(reachability_data.mCarrier))
                pp.addPairInternal("_cr", reachability_data.mCarrier);
        if (reachability_data.mIsNetworkReachable) {
            if (reachability_data.mIsWifiReachable)
                    pp.addPairInternal("_ct", "WIFI");
            else
                    pp.addPairInternal("_ct", "MOBILE");
        }
        else {
                pp.addPairInternal("_ct", "UNKNOWN");
        }
        if (!isEmpty(reachability_data.mMobileNetworkCode))
                pp.addPairInternal("_mccmnc", reachability_data.mMobileNetworkCode);
        pp.addPairInternal("_o", reachability_data.mIsNetworkReachable ? "1" : "0");
        pp.addPairInternal("_v", "7.4.0");
        pp.addPairInternal("A_v", "7.4.0");
        pp.addPairInternal("_pl", "5");
        if (sequence_number > 0)
                pp.addPairInternal("_sqno", sequence_number);
        String ywa_id = properties.getProperty("ywaprjid");
        if (!(isEmpty(ywa_id)))
                pp.addPairInternal("_ywa", ywa_id);
    }
    public static JSONObject createTransferParams(CookieData cookieData, long batchNumber ) {
        JSONObject params = new JSONObject();
        if( cookieData == null ){
        	return params;
        }
        String uuid = cookieData.advertiserId;
        String hashedIDFA = cookieData.hashedAdvertiserId;
        String hashedAndroidID = cookieData.hashedAndroidId;
        String deviceID = cookieData.deviceId;
        int uuid_source = cookieData.bCookieSource;
        String hashedMacAddress = cookieData.hashedMacAddress;
        
        String audienceID = cookieData.adInterestManagerValue;
        boolean limitAdTracking = cookieData.limitAdTracking;
        boolean optedOut = cookieData.isConfigOptedOut;
        
        try {
            if (!isEmpty(uuid)) params.put("_diaidu", uuid);
            if (!isEmpty(hashedIDFA)) params.put("_diaid", hashedIDFA);
            if (!isEmpty(hashedAndroidID)) params.put("_andid", hashedAndroidID);
            if (!isEmpty(deviceID)) params.put("_di", deviceID);
            if (!isEmpty(hashedMacAddress)) params.put("_dimac", hashedMacAddress);
            if (!isEmpty(audienceID)) params.put("_aim", audienceID);
            if (optedOut)   params.put("_yoo", "1");
            else            params.put("_yoo", "0");
            if (limitAdTracking)    params.put("_lat", "1");
            else                    params.put("_lat", "0");
            
            params.put("_uuidsrc", uuid_source);
            if (batchNumber > 0) {
                params.put("_batno", batchNumber);
                params.put("_batts", System.currentTimeMillis());
            }
        } catch (JSONException joe) {
            Logger.e(TAG, "Error happens when creating transfer params" + joe.toString());
        }
        return params;
    }

    public static void throwException() {
        throw new RuntimeException();
    }

}
