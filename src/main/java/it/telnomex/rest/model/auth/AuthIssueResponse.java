package it.telnomex.rest.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the issue authorisation answer: "OK" grants access, otherwise the result tells
 * why and may carry the paywall.
 */
public class AuthIssueResponse {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Read when the status is not "OK"; null if the answer carries no result.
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
