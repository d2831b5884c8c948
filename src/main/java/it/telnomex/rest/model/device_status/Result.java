/*
 * Wrapper around the signed-in user data; Serializable so the stored DeviceStatus can serialize
 * through it.
 */
package it.telnomex.rest.model.device_status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Result implements Serializable {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

}
