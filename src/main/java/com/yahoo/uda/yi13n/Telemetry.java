/*
 * Wraps one telemetry entry, its event type and a data string, and turns them into a JSON object
 * with a "type" key holding the enum name and a "data" key holding the parsed data.
 */
package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.impl.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One telemetry record: its type and its JSON data.
 */
public class Telemetry {
    public static final String TAG = "Telemetry";
    private final YI13N.TelemetryEventType mType;
    private final String mJsonData;

    public Telemetry(YI13N.TelemetryEventType type, String jsonData) {
        mType = type;
        mJsonData = jsonData;
    }

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", mType.toString());
            // If mJsonData does not parse as a JSON object, the exception is only logged and the
            // result keeps just "type", since that put already ran; for example TIMEABLE with
            // "[1]" yields {"type":"TIMEABLE"}.
            obj.put("data", new JSONObject(mJsonData));
        } catch (JSONException e) {
            Logger.e(TAG, "Error happened when converting telemetry to JSON", e);
        }
        return obj;
    }
}
