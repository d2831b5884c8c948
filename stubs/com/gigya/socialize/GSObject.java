package com.gigya.socialize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Gigya "socialize" SDK, which is not served: the request parameters and
 * response data of GSAPI, a JSON object. Only the members GigyaHelper and the GSAPI stand-in use.
 */
public class GSObject {

    private final JSONObject json;

    public GSObject() {
        this(new JSONObject());
    }

    public GSObject(JSONObject json) {
        this.json = json;
    }

    /**
     * Nested GSObject/GSArray values are kept as JSON; strings, booleans and numbers as they are;
     * anything else (e.g. GigyaHelper.Provider) by its toString().
     */
    public void put(String key, Object value) {
        Object v = value;
        if (value instanceof GSObject) {
            v = ((GSObject) value).json;
        } else if (value instanceof GSArray) {
            v = ((GSArray) value).toJSONArray();
        } else if (value != null && !(value instanceof String) && !(value instanceof Boolean) && !(value instanceof Number)) {
            v = value.toString();
        }
        try {
            json.put(key, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String key) throws GSKeyNotFoundException {
        return value(key).toString();
    }

    public GSObject getObject(String key) throws GSKeyNotFoundException {
        Object v = value(key);
        if (!(v instanceof JSONObject)) {
            throw new GSKeyNotFoundException("GSObject value for key " + key + " is not an object");
        }
        return new GSObject((JSONObject) v);
    }

    public GSArray getArray(String key) throws GSKeyNotFoundException {
        Object v = value(key);
        if (!(v instanceof JSONArray)) {
            throw new GSKeyNotFoundException("GSObject value for key " + key + " is not an array");
        }
        return new GSArray((JSONArray) v);
    }

    /** Returns null when the key is missing; nested objects and arrays print as JSON. */
    public Object get(String key) {
        Object v = json.opt(key);
        if (v instanceof JSONObject) {
            return new GSObject((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            return new GSArray((JSONArray) v);
        }
        return v;
    }

    public boolean containsKey(String key) {
        return json.has(key);
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private Object value(String key) throws GSKeyNotFoundException {
        if (!json.has(key) || json.isNull(key)) {
            throw new GSKeyNotFoundException("GSObject does not contain a value for key " + key);
        }
        return json.opt(key);
    }
}
