/*
 * Gson model pairing a local edition name and code, read from "local_edition_name" and
 * "local_edition_code". PaywallObject holds one instance of it under its "local_edition" key.
 */
package it.telnomex.rest.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaywallLocalEdition {

    @SerializedName("local_edition_name")
    @Expose
    private String localEditionName;
    /**
     * Kept as a String, so the text of the JSON value is stored as given, with no numeric parsing.
     */
    @SerializedName("local_edition_code")
    @Expose
    private String localEditionCode;

    public String getLocalEditionName() {
        return localEditionName;
    }

    public void setLocalEditionName(String localEditionName) {
        this.localEditionName = localEditionName;
    }

    public String getLocalEditionCode() {
        return localEditionCode;
    }

    public void setLocalEditionCode(String localEditionCode) {
        this.localEditionCode = localEditionCode;
    }

}
