package com.gigya.socialize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the Gigya "socialize" SDK, which is not served: a JSON array inside a GSObject
 * (e.g. conflictingAccount.loginProviders). Only the members GigyaHelper and the GSAPI stand-in use.
 */
public class GSArray {

    private final JSONArray json;

    public GSArray() {
        this(new JSONArray());
    }

    public GSArray(JSONArray json) {
        this.json = json;
    }

    public void add(String value) {
        json.put(value);
    }

    public int length() {
        return json.length();
    }

    /** Throws IndexOutOfBoundsException outside 0..length()-1. */
    public String getString(int index) {
        try {
            return json.get(index).toString();
        } catch (JSONException e) {
            throw new IndexOutOfBoundsException("GSArray index " + index + ", length " + json.length());
        }
    }

    JSONArray toJSONArray() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
