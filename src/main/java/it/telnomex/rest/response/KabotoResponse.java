package it.telnomex.rest.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Envelope of the service configuration, service url and unbind answers: a status ("OK" or "KO")
 * and the result.
 */
public class KabotoResponse implements Serializable {
    @SerializedName("status")
    String status;

    /**
     * KabotoResult and its data must stay Serializable, since this envelope is.
     */
    @SerializedName("result")
    KabotoResult result;

    public String getStatus() {
        return status;
    }

    public KabotoResult getResult() {
        return result;
    }
}
