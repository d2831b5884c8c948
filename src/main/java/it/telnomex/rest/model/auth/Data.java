/*
 * Gson model for the keys "paywall_object" and "paywall_string": the first is read into a list of
 * PaywallObject, the second is kept as plain text.
 */
package it.telnomex.rest.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {
    @SerializedName("paywall_object")
    @Expose
    private List<PaywallObject> paywallObject = null;
    @SerializedName("paywall_string")
    @Expose
    private String paywallString;

    public List<PaywallObject> getPaywallObject() {
        return paywallObject;
    }

    public void setPaywallObject(List<PaywallObject> paywallObject) {
        this.paywallObject = paywallObject;
    }

    public String getPaywallString() {
        return paywallString;
    }

    public void setPaywallString(String paywallString) {
        this.paywallString = paywallString;
    }

}
