/*
 * Result part of a timone answer; Gson fills only the message.
 */
package it.telnomex.rest.model.timone.checkauth;

import com.google.gson.annotations.SerializedName;

public class TimoneCheckAuthResult {

    @SerializedName("msg")
    private String mMsg;

    public String getMsg() {
        return mMsg;
    }

}
