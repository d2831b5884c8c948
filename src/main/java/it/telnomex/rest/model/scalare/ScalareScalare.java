package it.telnomex.rest.model.scalare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the user's scalare credits; available is the number still to spend.
 */
public class ScalareScalare {

    /**
     * Boxed, so it is null when the key is absent; check it before treating it as a count.
     */
    @SerializedName("available")
    @Expose
    private Integer available;

    public Integer getAvailable() {
        return available;
    }

}
