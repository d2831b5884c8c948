package it.telnomex.rest.model.paywall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the answer to a purchase sent to the backend; any status but "KO" is success.
 */
public class PaywallResponse {

    /**
     * A status that is null also counts as success under the "not KO" rule.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }

}
