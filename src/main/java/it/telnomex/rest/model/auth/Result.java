package it.telnomex.rest.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of the issue authorisation: a code, a message for the user and the paywall data.
 */
public class Result {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Null when the answer has no "data" key, so check it before reading the paywall.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

}
