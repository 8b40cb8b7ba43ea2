/*
 * Builds one analytics event record and turns it into JSON. The constructor merges reachability,
 * device, app and global config data, app-level custom params and the caller's page params into a
 * fresh PageParams. Before that merge, it lifts any _ts/_ms override out of the caller's params
 * into the timestamp fields. toJSONObject then writes the type code, space id, timestamps and that
 * merged map as pp. It adds link views, click info, location and telemetry only when they are
 * present. Every field except the two timestamps is final and fixed once construction ends.
 */
package com.yahoo.uda.yi13n.internal;

import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.Telemetry;
import com.yahoo.uda.yi13n.impl.Logger;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public static final String TAG = "Event";
    private final EventType mEventType;
    private final long mSpaceId;
    private int mTimeStamp;
    private int mTimeStamp_ms;
    private final LocationData mLocationData;
    private final ReachabilityData mReachabilityData;
    private final DeviceData mDeviceData;
    private final CookieData mCookieData;
    private final AppData mAppData;
    private final Telemetry mTelemetry;
    private final long mSequenceNo;

    private final PageParams mPageParams;
    private final LinkViews mLinkViews;
    private final ClickInfo mClickInfo;

    public Event(EventType eventType,
                  long spaceId,
                  String sourceName,
                  String event,
                  PageParams pgParam,
                  LinkViews linkViews,
                  ClickInfo clickInfo,
                  JSONObject customParams,
                  int timeStamp,
                  int timeStamp_ms,
                  LocationData locationData,
                  ReachabilityData reachabilityData,
                  DeviceData deviceData,
                  CookieData cookieData,
                  AppData appData,
                  Telemetry telemetry,
                  Properties globalConfigData,
                  long sequenceNo
                  ) {
        mEventType = eventType;
        mSpaceId = spaceId;
        mTimeStamp = timeStamp;
        mTimeStamp_ms = timeStamp_ms;
        mLocationData = locationData;
        mReachabilityData = reachabilityData;
        mDeviceData = deviceData;
        mCookieData = cookieData;
        mAppData = appData;
        mTelemetry = telemetry;
        mSequenceNo = sequenceNo;
        // The merged map is always a new container, so the stored pp is never the caller's
        // PageParams object, even though the caller's object still loses _ts and _ms in
        // updateTimeStamp.
        PageParams result = new PageParams();

        // Must run before pgParam is copied in, so that the caller's _ts and _ms end up only in
        // the top-level timestamp fields and are not copied into pp.
        updateTimeStamp(pgParam);
        // Merge order is system data first, then app-level custom params, then the per-event page
        // params.
        Utils.addToPageParams(result, reachabilityData, deviceData, appData, globalConfigData, sequenceNo);
        Utils.addToPageParams(result, customParams);  // these are app level page params
        Utils.addToPageParams(result, pgParam);

        if (!Utils.isEmpty(event)) {
            result.addPair("_E", event);
        }
        // _sn is attached only to page views; every other type drops sourceName even when it is
        // set.
        if ((eventType == EventType.PAGEVIEW) && !Utils.isEmpty(sourceName)) {
            result.addPair("_sn", sourceName);
        }

        result.validate(); // protect the event

        mPageParams = result;
        mLinkViews = linkViews;
        mClickInfo = clickInfo;
    }

    /**
     * Removes _ts and _ms from p, which mutates the caller's object, and uses them to override the
     * timestamps passed to the constructor. The keys are removed even when their values are
     * unusable. A value that fails int parsing, such as "abc" or "3000000000" (above
     * Integer.MAX_VALUE), is logged, and the constructor's value stays. A null p leaves both
     * timestamps unchanged.
     */
    private void updateTimeStamp(PageParams p) {
        if (p != null) {
            String ts = p.get("_ts");
            String ms = p.get("_ms");
            p.remove("_ts");
            p.remove("_ms");
            if (! Utils.isEmpty(ts)) {
                try {
                    mTimeStamp = Integer.parseInt(ts);
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "update time stamp exception : " + e);
                }
            }

            if (! Utils.isEmpty(ms)) {
                try {
                    mTimeStamp_ms = Integer.parseInt(ms);
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "update time stamp exception : " + e);
                }
            }
        }
    }

    /**
     * Event kinds; toString gives each one the short code that toJSONObject writes under t.
     */
    public enum EventType {
        PAGEVIEW, EVENT, CLICK, LINKVIEWS, DUMMY, EXCEPTION, ORIENTATION_CHANGE, TELEMETRY;

        @Override
        public String toString() {
            switch (this) {
                case PAGEVIEW:
                    return "pv";
                case EVENT:
                    return "ev";
                case CLICK:
                    return "cl";
                case LINKVIEWS:
                    return "lv";
                case DUMMY:
                    return "dummy";
                case EXCEPTION:
                    return "exception";
                case ORIENTATION_CHANGE:
                    return "orient_change";
                case TELEMETRY:
                    return "telemetry";
                default:
                    return "";
            }
        }
        /**
         * Reverses toString for every code except "dummy", which falls to the else branch along
         * with any unknown string, so both yield DUMMY. A null str throws NullPointerException.
         * This is an instance method, so it is called on some constant, but that constant does not
         * affect the result.
         */
        public EventType eventTypeForString(String str) {
            if (str.equals("pv")) {
                return PAGEVIEW;
            } else if (str.equals("ev")) {
                return EVENT;
            } else if (str.equals("cl")) {
                return CLICK;
            } else if (str.equals("lv")) {
                return LINKVIEWS;
            } else if (str.equals("exception")) {
                return EXCEPTION;
            } else if (str.equals("orient_change")) {
                return ORIENTATION_CHANGE;
            } else if (str.equals("telemetry")) {
                return TELEMETRY;
            } else {
                return DUMMY;
            }
        }
    }

    /**
     * t, s, _ts, _ms and pp are put first, and lv, ci, _loc and _telemetry are added only when
     * their source is non-null. On a JSONException, the keys put so far are kept and the partly
     * filled object is returned rather than null.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("t", mEventType.toString());
            obj.put("s", mSpaceId);

            obj.put("_ts", mTimeStamp);
            obj.put("_ms", mTimeStamp_ms);

            obj.put("pp", mPageParams.toJSONObject());  // main body

            if (mLinkViews != null) {
                obj.put("lv", mLinkViews.toJSONArray());
            }
            if (mClickInfo != null) {
                obj.put("ci", mClickInfo.toJSONObject());
            }

            if (mLocationData != null) {
                obj.put("_loc", mLocationData.toJSONObject());
            }

            if(mTelemetry !=null){
                obj.put("_telemetry", mTelemetry.toJSONObject());
            }

        } catch(JSONException e) {
            Logger.e(TAG, "Error happened when converting event to json object", e);
        }
        return obj;
    }
}
