package it.telnomex.rest.model.device_bind;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the device bind answer; on "KO" the result message tells why.
 */
public class DeviceBindResponse {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Holds only the message; read it on "KO" to show the reason to the user.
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
