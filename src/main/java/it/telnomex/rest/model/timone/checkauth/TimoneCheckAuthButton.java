/*
 * Holds one entry of a message's button list: Gson maps the JSON keys "action" and "label" onto
 * plain fields with getters and setters.
 */
package it.telnomex.rest.model.timone.checkauth;

import com.google.gson.annotations.SerializedName;

public class TimoneCheckAuthButton {

    @SerializedName("action")
    private String mAction;
    @SerializedName("label")
    private String mLabel;

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

}
