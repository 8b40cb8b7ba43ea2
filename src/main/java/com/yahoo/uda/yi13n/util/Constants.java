/*
 * Holds shared constants: the parameter key names for data sent to the HTTP backend, numeric
 * result codes, HTTP header, method and content-type strings, host names, and the default and
 * bounds for the flush interval. It holds only values and no behaviour, so its meaning depends
 * entirely on the code that reads these names.
 */
package com.yahoo.uda.yi13n.util;

/**
 * Every field here is implicitly public, static and final because it is declared in an interface,
 * so the explicit modifiers further down change nothing; a class that implements this interface
 * can use the names unqualified.
 */
public interface Constants {
    /* Parameter name for sending data to http backend */
    String KEYNAME_BATCH_PARAMS = "bp";
    /**
     * These key names are short strings, so renaming a constant is harmless to other code, but
     * changing a string value changes the key under which any code using it reads or writes a
     * value.
     */
    String KEYNAME_BATCH_TIMESTAMP = "_batts";
    String KEYNAME_BATCH_NO = "_batno";
    String KEYNAME_SEQUENCE_NO = "_sqno";
    String KEYNAME_SEQUENCE_NO_GEO = "_gsqno";
    String KEYNAME_FILE_VERSION = "fileversion";

    String KEYNAME_SPACEID = "s";
    String KEYNAME_APP_SPACEID = "_appsid";
    String KEYNAME_TYPE = "t";
    String KEYNAME_PAGEPARAMS = "pp";
    String KEYNAME_CLICKINFO = "ci";
    String KEYNAME_LINKVIEWS = "lv";
    String KEYNAME_EVENT_ERROR = "er";
    
    //customized param
    String KEYNAME_EVENTNAME = "_E";
    String KEYNAME_SCREEN_NAME = "_sn";
    String KEYNAME_OS_VERSION = "_osv";
    String KEYNAME_DEVICE_ID = "_di";
    String KEYNAME_APPNAME = "_an";
    String KEYNAME_DEVICE_VERSION = "_dv";  
    String KEYNAME_HOSTNAME = "logDirectHostName";
    String KEYNAME_DEVICE_MAKE = "_dm";
    String KEYNAME_DEVICE_MODEL = "_dl";
    String KEYNAME_PLATFORM_VERSION = "_pl";
    String KEYNAME_APPVERSION = "_av";
    String KEYNAME_LIBRARY_VERSION = "_v";
    String KEYNAME_LIBRARY_VERSION_A_V = "A_v";
    String KEYNAME_ONLINE_STATUS = "_o";
    String KEYNAME_CONNECTION_TYPE = "_ct";
    String KEYNAME_NETWORK_TYPE = "_nt";
    String KEYNAME_CARRIER = "_cr";
    String KEYNAME_MCCMNC = "_mccmnc";
    String KEYNAME_TIMESTAMP ="_ts";
    String KEYNAME_TIMESTAMP_MS = "_ms";
    String KEYNAME_TIMEZONE_OFFSET = "_tzoff";
    String KEYNAME_LOCATION = "_loc";
    String KEYNAME_LATITUDE = "_lt";
    String KEYNAME_LONGITUDE = "_lg";
    String KEYNAME_ACCURACY_HORIZONTAL = "_ha";
    String KEYNAME_ACCURACY_VERTICAL = "_va";
    String KEYNAME_APPTYPE = "_at";
    String KEYNAME_ORIENTATION = "_do";
    String KEYNAME_SCREEN_RESOLUTION = "_sr";
    String KEYNAME_OS_VERSION_OSVER = "osver";
    String KEYNAME_OS_NAME = "os";
    String KEYNAME_LOCALE = "_lo";
    String KEYNAME_COUNTRY = "_dc";
    String KEYNAME_ANDROID_ID_HASHED = "_andid";
    String KEYNAME_ADVERTISER_ID_HASHED = "_diaid";
    String KEYNAME_TELEMETRY = "_telemetry";

    String KEYNAME_ERROR_NAME = "_err_nm";
    String KEYNAME_ERROR_TYPE = "_err_typ";
    String KEYNAME_ERROR_MESSAGE = "_err_msg";
    String KEYNAME_ERROR_SEVERITY = "_err_sev";
    String KEYNAME_ERROR_STACKTRACE = "_err_st";
    String KEYNAME_ERROR_REASON = "_err_rs";
    /**
     * Unlike its neighbours in this group, this value has no leading underscore and does not
     * follow the _err_ key pattern.
     */
    String KEYNAME_ERROR_EXCEPTION = "YI13NException";
    String KEYNAME_ERROR_METHOD = "_err_mtd";

    String KEYNAME_EVENTOUTCOME = "outcm";
    String KEYNAME_ELSID = "_eLSID";
    String KEYNAME_APP_BUILD_NUM = "_bn";
    String KEYNAME_UUID_SOURCE = "_uuidsrc";
    String KEYNAME_PRE_INSTALL = "_preinst";
    String KEYNAME_GUID = "_lGUID";
    String KEYNAME_MAC_ADDR_HASHED = "_dimac";
    String KEYNAME_HASHED_ADVERTISERID = "hashedadvertiserid";
    String KEYNAME_YI13N_OPTOUT = "_yoo";
    String KEYNAME_AIM_OPTOUT = "_aim";
    String KEYNAME_LAT_OPTOUT = "_lat";
    String KEYNAME_ADVERTISER_ID_UNHASHED = "_diaidu";
    String KEYNAME_YWA_PROJECT_ID = "_ywa";
    String KEYNAME_SAMPLE_VALUE = "_samplev";
    String KEYNAME_OS_VERSION_NUM = "_osvn";
    String KEYNAME_OS_NAME_OS = "_os";
    String KEYNAME_YI13N_BODY = "body";
    String KEYNAME_V0_BCOOKIE = "_bcv0";

    /* supplemental keyname */
    String EVENT_NAME_I13N_FIRST_APPRESUME = "I13NAPPRES";
    String EVENT_NAME_I13N_APP_ACTIVE = "I13N_APP_ACT_AUD";

    /* error constants */
    public static final int NETWORK_FAIL_CODE = 0;
    /**
     * 200 is the HTTP OK status code.
     */
    public static final int NETWORK_SUCCESS_CODE = 200;
    public static final int SUCCESS_CODE = 0;
    public static final int FAIL_CODE = -1;

    /**
     * 10 * 1000 gives 10000 milliseconds, which is ten seconds.
     */
    public static final int CONNECTION_TIMEOUT_MILLIS = 10 * 1000;

    /**
     * This is the standard MIME type for form-encoded bodies, and it pairs with the header name
     * CONTENT_TYPE below.
     */
    public static final String URL_ENCODED = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE = "Content-Type";

    public static final String OS_ANDROID_NAME = "Android";
    public static final String UTF8 = "UTF-8";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String GEO_HOST = "geo.collector.example";

    // I13N
    public static final String YI13N_CONNECTION_MOBILE = "MOBILE";
    public static final String YI13N_CONNECTION_WIFI = "WIFI";
    public static final String YI13N_UNKNOWN = "UNKNOWN";

    public static final String YI13N_FILE_EXTENSION = ".YI13N";

    public static final String YI13N_PP_PLATFORM = "5";

    public static final String USER_AGENT = "User-Agent";

    // context
    public static final String YI13N_VERSION = "7.4.0";
    public static final String FILE_CORRUPTED =  "File has been corrupted";

    // header constants
    public static final String X_GUC = "X-GUC";
    public static final String X_YDI = "X-YDI";
    public static final String HTTPS = "https";

    // flush interval default and bounds
    public static final int FLUSH_INTERVAL_DEFAULT = 27;
    public static final int FLUSH_INTERVAL_LOWER_BOUND = 20;
    public static final int FLUSH_INTERVAL_UPPER_BOUND = 45;

    //consts for sample file
    public static final String YI13N_SAMPLE_FILE = "sampling";

	/**
	 * This holds only a path and a query string, so a full request address also needs a scheme
	 * such as HTTPS and one of the host values below.
	 */
	public static final String YQL_ENDPOINT = "/v1/public/yql?format=json";

	public static final String YQL_HOST = "collector.example";

	public static final String YQL_HOST_DEBUG = "nightly.internal.collector.example";

	public static final String YQL_HOST_GAMMA = "staging.collector.example";
	
}
