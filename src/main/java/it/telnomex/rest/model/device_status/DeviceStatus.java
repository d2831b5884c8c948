package it.telnomex.rest.model.device_status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of the device status answer. Serializable, with all it holds, because AppSettings
 * stores it.
 */
public class DeviceStatus implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Result and Data must stay Serializable too, or storing the status fails at run time with
     * NotSerializableException.
     */
    @SerializedName("result")
    @Expose
    private Result result;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

}
