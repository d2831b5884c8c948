/*
 * Read-only Gson result wrapper: the keys "code", "msg" and "data" fill package-private fields
 * read through getters; with no setters, values come from deserialization or same-package code.
 */
package it.telnomex.rest.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class KabotoResult implements Serializable {
    @SerializedName("code")
    String code;

    @SerializedName("msg")
    String message;

    @SerializedName("data")
    List<KabotoData> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<KabotoData> getData() {
        return data;
    }
}
