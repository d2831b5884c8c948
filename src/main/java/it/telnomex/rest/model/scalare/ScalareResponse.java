package it.telnomex.rest.model.scalare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the answer to spending a scalare; on "OK" the data tell how many are left.
 */
public class ScalareResponse {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Read the remaining count only on "OK"; otherwise the result or its data may be null.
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
