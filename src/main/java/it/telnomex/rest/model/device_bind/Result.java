/*
 * Gson model of the device bind result; only its message is read.
 */
package it.telnomex.rest.model.device_bind;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("msg")
    @Expose
    private String msg;

    public String getMsg() {
        return msg;
    }

}
