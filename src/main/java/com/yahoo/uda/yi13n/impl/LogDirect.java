/*
 * Sends analytics events straight to a collection host as HTTPS GET requests, one request per
 * event, instead of through the buffered path. Each entry point queues a task that calls
 * doLogDirectEvent. That method checks sampling and reachability, builds the URL from batch, page
 * and transfer parameters, adds cookie headers, and hands the request to startTransfer for up to
 * three attempts. When the network is unreachable or every attempt fails, fallbackLogEvent
 * re-sends a non-internal event through the default tracker's logEvent. forceRefresh must run init
 * before sending, since init sets the user agent, default host and sampling value; mSequenceNo is
 * shared by all events.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13NFactory;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DeviceData;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;
import com.yahoo.uda.yi13n.util.Constants;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class LogDirect extends Actor {
    public static final String TAG = "LogDirect";
    /**
     * Total attempts startTransfer makes per event; the count drops by one on each failure and
     * reaching 0 ends the attempts.
     */
    private static final int NUM_OF_RETRIES = 3;
    private BCookieProvider mBCookieProvider;
    private ReachabilityDataProvider mReachabilityDataProvider;
    private AppDataProvider mAppDataProvider;
    private DeviceDataProvider mDeviceDataProvider;
    private VNodeDataProvider mVNodeDataProvider;
    private boolean mInitialized = false;
    private Properties mConfig;
    private long mAppSpaceId;
    private String mUserAgent;
    private String mGeoHost;
    /**
     * Value sent as _gsqno; it starts at 1 and grows by one for every event that reaches URL
     * building, whether or not that request then succeeds.
     */
    private long mSequenceNo = 1;
    private Context mContext;
    /**
     * Threshold compared with each event's samplingValue; it stays 0 until init copies the
     * provider's value.
     */
    private int mSamplingValue = 0;
    /**
     * Space id used for internal events; being non-zero, it is sent as s with the app's own id
     * added as _appsid.
     */
    private final long SPACE_ID_LOGINTERNAL = 1197767039L;

    public LogDirect(QueueBase queue, final ReachabilityDataProvider reachabilityDataProvider,
                     final BCookieProvider bCookieProvider, final AppDataProvider appDataProvider,
                     final DeviceDataProvider deviceDataProvider, final VNodeDataProvider vNodeDataProvider, final Properties config, final Context context) {
        super(TAG, queue);
        // Fields are assigned inside a queued task, like every other access to them, so all state
        // is read and written from this actor's queue. The config must hold a numeric appspid, or
        // Long.parseLong throws inside that task.
        runAsync(new Runnable() {
            @Override
            public void run() {

                mReachabilityDataProvider = reachabilityDataProvider;
                mBCookieProvider = bCookieProvider;
                mAppDataProvider = appDataProvider;
                mDeviceDataProvider = deviceDataProvider;
                mVNodeDataProvider = vNodeDataProvider;
                mConfig = config;
                mContext = context;
                mAppSpaceId = Long.parseLong(mConfig.getProperty("appspid"));
            }
        });

    }

    /**
     * Runs init on the queue, then reports 0 to the callback if one was given; init returns at
     * once after its first run, so later calls only report completion.
     */
    protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
        runAsync(new Runnable() {
            public void run() {
                init();

                if (callback != null) {
                    callback.onCompleted(0);
                }
            }
        });
    }

    private void init() {
        // The flag makes init one-shot, so the sampling value is read from the provider once and
        // later changes there are not seen.
        if (mInitialized) return;

        setUserAgent();
        setGeoHost();
        mSamplingValue = mVNodeDataProvider.getSamplingValue();
        Logger.d(TAG, "SamplingValue has been set to " + mSamplingValue);
        mInitialized = true;
    }
    private void setUserAgent() {


        String customSpaceName = mConfig.getProperty("appname");
        if (Utils.isEmpty(customSpaceName)) customSpaceName = "not set";


        String customVersionStr = mConfig.getProperty("appvers");
        if (Utils.isEmpty(customVersionStr)) {
            customVersionStr = Utils.getAppVersion(mContext);
        }

        String osversion = Utils.getOSVersionNum();
        String aosVersionStr = android.os.Build.VERSION.RELEASE;
        String modelStr = android.os.Build.PRODUCT;

        // A missing app name becomes "not set" and a missing version falls back to
        // Utils.getAppVersion; for appname Foo, no appvers, on Android 9 the header holds "(Foo;
        // <app version>); (Linux; U; Android 9; <product> Build/<os version>);".
        mUserAgent = "YahooMobile/1.0 (" + customSpaceName + "; " + customVersionStr +
                "); (Linux; U; Android " + aosVersionStr + "; " + modelStr + " Build/" + osversion + ");";
    }

    private void setGeoHost() {
        // When non-empty, this property replaces the built-in default host for every request that
        // has no per-call host name.
        String geoHost = mConfig.getProperty("__overridable_geo_server");
        if (Utils.isEmpty(geoHost)) {
            mGeoHost = "geo.yahoo.com";
        } else {
            mGeoHost = geoHost;
        }
    }

    /**
     * Sends under the app space id (spaceid 0) to logDirectHostName instead of mGeoHost; an empty
     * host name falls back to mGeoHost.
     */
    protected void logDirectEvent(final String eventname, final PageParams pageParams, final JSONObject batchParams, final int samplingValue, final int timestamp, final String logDirectHostName) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                doLogDirectEvent(0L, mAppSpaceId, eventname, pageParams, batchParams, timestamp, samplingValue, logDirectHostName, false);

            }
        });
    }

    protected void logDirectEvent(final String eventname, final PageParams pageParams, final JSONObject batchParams, final int samplingValue, final int timestamp) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                doLogDirectEvent(0L, mAppSpaceId, eventname, pageParams, batchParams, timestamp, samplingValue, null, false);

            }
        });
    }

    /**
     * Sends a YI13NException event under the internal space id; a non-empty errorReason is added
     * to pageParams as _err_rs, so pageParams must be non-null in that case, and internal events
     * never reach the fallback path.
     */
    protected void logInternal(final String errorReason, final PageParams pageParams, final JSONObject batchParams, final int samplingValue, final int timestamp) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                if (!Utils.isEmpty(errorReason)) {
                    pageParams.addPair("_err_rs", errorReason);
                }
                doLogDirectEvent(SPACE_ID_LOGINTERNAL, mAppSpaceId, "YI13NException", pageParams, batchParams, timestamp, samplingValue, null, true);

            }
        });
    }

    /**
     * Like logInternal, but with a caller-chosen event name and no error reason.
     */
    protected void logInternalEvent(final String eventname, final PageParams pageParams, final JSONObject batchParams, final int samplingValue, final int timestamp) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                doLogDirectEvent(SPACE_ID_LOGINTERNAL, mAppSpaceId, eventname, pageParams, batchParams, timestamp, samplingValue, null, true);

            }
        });
    }

    /**
     * Rebuilds the parameters for the ordinary logEvent path in this order: the host name, the app
     * id as _appsid when spaceid is non-zero (otherwise the app id becomes the space id), a fixed
     * _err_rs reason, then the caller's page params. For spaceid 0 and appSpaceId 42, the event is
     * logged under 42 with no _appsid.
     */
    private void fallbackLogEvent(long spaceid, long appSpaceId, String eventname, PageParams pageParams, int timestamp, int samplingValue, String logDirectHostname, boolean isInternal) {
        if (isInternal) {
            //Don't want to fallback to internal event
            return;
        }

        PageParams newParams = new PageParams();

        if (!Utils.isEmpty(logDirectHostname)) {
            newParams.addPair("logDirectHostName", logDirectHostname);
        }

        if (spaceid == 0) {
            spaceid = appSpaceId;
        } else {
            newParams.addPair("_appsid", new Long(appSpaceId));
        }

        newParams.addPair("_err_rs", "LogDirect network unreachable");

        Utils.addToPageParams(newParams, pageParams);
        Logger.d(TAG, "LogDirect fails due to network reason. Fallback to use normal logEvent");
        try {
            // Any exception from the default tracker is caught and only logged, so a failed
            // fallback drops the event.
            YI13NFactory.getDefault().logEvent(spaceid, eventname, newParams);
        } catch (Exception e) {
            Logger.e(TAG, "Fallback log event failed");
        }
    }

    private void doLogDirectEvent(long spaceid, long appSpaceId, String eventname, PageParams pageParams, JSONObject batchParams, int timestamp, int samplingValue, String logDirectHostname, boolean isInternal) {
        // An event goes out only when its samplingValue exceeds the stored threshold. With a
        // threshold of 40, samplingValue 50 is sent and 40 is dropped; before init the threshold
        // is 0, so only values above 0 pass.
        if (mSamplingValue >= samplingValue) {
            Logger.d(TAG, "Not sampled! Event will not be sent!");
            return;
        }

        ReachabilityData reachabilityData = (ReachabilityData) mReachabilityDataProvider.getData();

        if (!reachabilityData.mIsNetworkReachable) {
            //if network is unreachable, we try to use logEvent to avoid data loss
            fallbackLogEvent(spaceid, appSpaceId, eventname, pageParams, timestamp, samplingValue, logDirectHostname, isInternal);
            return;
        }

        Uri.Builder builder = new Uri.Builder();

        //define REST call
        if (!Utils.isEmpty(logDirectHostname)) {
            // A per-call host name replaces mGeoHost; either way the request goes over https to
            // the path /p.
            builder.scheme("https")
                    .encodedAuthority(logDirectHostname)
                    .appendPath("p");
        } else {
            builder.scheme("https")
                    .encodedAuthority(mGeoHost)
                    .appendPath("p");
        }

        // Space id 0 marks an ordinary app event, sent as s=appSpaceId; any other id is sent as s
        // with the app id added as _appsid, so internal events give s=1197767039 and _appsid set
        // to the configured appspid.
        if (spaceid == 0) {
            builder.appendQueryParameter("s", Long.toString(appSpaceId));
        } else {
            builder.appendQueryParameter("s", Long.toString(spaceid));
            builder.appendQueryParameter("_appsid", Long.toString(appSpaceId));
        }
        // The same timestamp is sent under both t and _ts.
        builder.appendQueryParameter("t", Integer.toString(timestamp));
        builder.appendQueryParameter("_ts", Integer.toString(timestamp));

        // batchParams must be non-null. A batch key named outcm is rejected because outcm is
        // filled from the page params' _E value below; other pairs are kept only if Utils accepts
        // both key and value.
        for (Iterator<String> keyIter = batchParams.keys(); keyIter.hasNext(); ) {
            String thisKey = keyIter.next();
            if (thisKey != null && thisKey.equals("outcm")) {
                Logger.e(TAG, "YI13N ERROR: Invalid page parameter key: outcm. User should never use the key outcm");
                continue;
            }
            String batchParamsString = batchParams.optString(thisKey);
            if (Utils.isValidULTKey(thisKey) && Utils.isValidULTValue(batchParamsString)) {
                builder.appendQueryParameter(thisKey, batchParamsString);
            }
        }


        // Page params are optional. Uri.Builder appends rather than replaces, so a key found in
        // both batch and page params appears twice in the query.
        if (pageParams != null) {
            JSONObject paramsAsJSON = pageParams.toJSONObject();
            for (Iterator<String> keyIter = paramsAsJSON.keys(); keyIter.hasNext(); ) {
                String thisKey = keyIter.next();
                String paramValue = paramsAsJSON.optString(thisKey);
                if (Utils.isValidULTKey(thisKey) && Utils.isValidULTValue(paramValue)) {
                    if ("_E".equals(thisKey)) {
                        //_E is also sent as outcm
                        builder.appendQueryParameter("outcm", paramValue);
                    }
                    builder.appendQueryParameter(thisKey, paramValue);
                }

            }
        }

        //Collect Transfer data
        CookieData cookieData = mBCookieProvider.getCookieData();
        // Transfer params come from the cookie data and from the reachability, device, app and
        // config data; they are appended after validate() without the key and value checks used
        // above.
        PageParams transferParams = new PageParams();
        Utils.addToPageParams(transferParams, Utils.createTransferParams(cookieData, -1L));

        //Collect reachability/device/app data
        Utils.addToPageParams(transferParams, (ReachabilityData) mReachabilityDataProvider.getData(), (DeviceData) mDeviceDataProvider.getData(), (AppData) mAppDataProvider.getData(), mConfig, -1L);

        //increase sequence number
        transferParams.addPair("_gsqno", mSequenceNo);
        // The number is used up before the request is made, so an event that fails or falls back
        // still consumes it.
        mSequenceNo++;

        if (!Utils.isEmpty(eventname)) {
            // The event name travels as _E among the transfer params.
            transferParams.addPair("_E", eventname);
        }

        transferParams.validate();
        JSONObject transferJSON = transferParams.toJSONObject();
        for (Iterator<String> keyIter = transferJSON.keys(); keyIter.hasNext(); ) {
            String thisKey = keyIter.next();
            String paramsString = transferJSON.optString(thisKey);
            builder.appendQueryParameter(thisKey, paramsString);
        }

        Logger.d(TAG, "URL Preparation done for logDirect");


        //prepare cookies and header
        String X_YDI = null;
        String cookieString = null;
        ArrayList<String> cookieArray = new ArrayList<String>();
        // The Cookie header is built as B=<bCookie>;AO=<aoCookie>, and the hashed advertiser id
        // becomes the X-YDI header value; startTransfer skips either header when it is empty.
        cookieArray.add("B=" + cookieData.bCookie.getValue());
        cookieArray.add("AO=" + cookieData.aoCookie.getValue());
        cookieString = Utils.join(cookieArray, ';');

        X_YDI = cookieData.hashedAdvertiserId;

        Logger.d(TAG, "Cookies Preparation done for logDirect");

        // Transfer the data
        String Url = builder.build().toString();
        Logger.d(TAG, "LogDirect URL : " + Url);
        int response = startTransfer(Url, cookieString, X_YDI, NUM_OF_RETRIES);

        // Any result other than the success code, including the 0 returned once all three attempts
        // fail, sends a non-internal event to the fallback path.
        if (response != Constants.NETWORK_SUCCESS_CODE) {
            fallbackLogEvent(spaceid, appSpaceId, eventname, pageParams, timestamp, samplingValue, logDirectHostname, isInternal);
        }

    }

    /**
     * Retries by recursion: each call makes one attempt and, on any status other than the success
     * code, calls itself with NumOfRetry - 1, returning 0 once that reaches 0. Starting at 3, a
     * 500 followed by a success returns the success code after two requests, while three failures
     * return 0.
     */
    private int startTransfer(String requestURL, String Cookies, String X_YDI, int NumOfRetry) {
        if (NumOfRetry == 0) return 0;

        Logger.d(TAG, "Try " + NumOfRetry + " times to send data to geo");

        //Send the Data
        int statusCode = 0;
        String result = "";

        Scanner inStream = null;
        HttpsURLConnection connection = null;
        // An exception leaves statusCode at 0, which counts as a failure and triggers the next
        // attempt.
        try {
            connection = (HttpsURLConnection) (new URL(requestURL).openConnection());
            connection.setDoInput(true);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("User-Agent", mUserAgent);
            connection.setRequestProperty("X-GUC", "1");
            if(!Utils.isEmpty(X_YDI)) {
                connection.setRequestProperty("X-YDI", X_YDI);
                Logger.d(TAG, "X_YDI is set to " + X_YDI);
            }

            if (!Utils.isEmpty(Cookies)) {
                connection.setRequestProperty("Cookie", Cookies);
                Logger.d(TAG, "Cookie header is set to " + Cookies);
            }

            connection.connect();
            statusCode = connection.getResponseCode();
            StringBuilder stringBuilder = new StringBuilder();
            // The body is read from the input stream on success and from the error stream
            // otherwise, and is used only for the debug log.
            inStream = statusCode == Constants.NETWORK_SUCCESS_CODE ? new Scanner(connection.getInputStream()) : new Scanner(connection.getErrorStream());
            while (inStream.hasNextLine()) {
                stringBuilder.append(inStream.nextLine());
            }
            result = stringBuilder.toString();

        } catch (Exception e) {
            Logger.e(TAG, "Error happened when uploading to GEO", e);
        } finally {
            // The connection and the scanner are both released in finally, so each attempt frees
            // them even when it throws.
            if (connection != null) {
                connection.disconnect();
            }
            if (inStream != null) {
                inStream.close();
            }
        }

        Logger.d(TAG, "Status code : " + statusCode + " Response : " + result);

        if (statusCode != Constants.NETWORK_SUCCESS_CODE) {
            return startTransfer(requestURL, Cookies, X_YDI, NumOfRetry - 1);
        } else {
            return Constants.NETWORK_SUCCESS_CODE;
        }

    }

}
