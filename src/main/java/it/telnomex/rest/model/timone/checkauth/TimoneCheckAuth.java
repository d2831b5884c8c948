package it.telnomex.rest.model.timone.checkauth;

import com.google.gson.annotations.SerializedName;

/**
 * Status part of a timone answer; a "KO" status carries the reason in the result message.
 */
public class TimoneCheckAuth {

    @SerializedName("status")
    private String mStatus;
    @SerializedName("result")
    private TimoneCheckAuthResult mResult;

    public String getStatus() {
        return mStatus;
    }

    public TimoneCheckAuthResult getResult() {
        return mResult;
    }

}
