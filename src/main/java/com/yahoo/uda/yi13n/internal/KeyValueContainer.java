package com.yahoo.uda.yi13n.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class KeyValueContainer {
    private Map<String, String> map;

    // functions will be exposed to API
    public void addPair(String key, Object value) {
        // "outcm" is dropped silently here. addPairInternal bypasses both this check and key
        // validation.
        if ("outcm".equals(key)) {
            return;
        }
        put(key, value);
    }

    // The map has non-empty value
    protected void addPairInternal(String key, Object value) {
        if (key == null) return;
        if (value == null) return;
        if (! value.toString().equals("")) {
            map.put(key, value.toString());
        }
    }

    protected Map<String, String> getMap() {
        return map;
    }

    // no validation on the key
    // other functions can use these functions to customize input to the container
    protected String get(String key) {
        return map.get(key);
    }

    protected void remove(String key) {
        map.remove(key);
    }

    // The map has non-empty value
    private void put(String key, Object value) {
        if (! Utils.isValidULTKey(key)) return;
        if (value == null) return;
        if (! value.toString().equals("")) {
            map.put(key, value.toString());
        }
    }

    {
        // ConcurrentHashMap rejects null keys and values, which is why the add methods skip nulls.
        map = new ConcurrentHashMap<String, String>();
    }

    public JSONObject toJSONObject() {
        return new JSONObject(getMap());
    }

    public String toJSONString() {
        return toJSONObject().toString();
    }
}
