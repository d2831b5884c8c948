/*
 * Gson model that groups one PaywallLocalEdition, one ScalareData and a list of PaywallData per
 * JSON object. Data holds a list of these under "paywall_object".
 */
package it.telnomex.rest.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaywallObject {

    @SerializedName("local_edition")
    @Expose
    private PaywallLocalEdition localEdition;


    @SerializedName("scalare")
    @Expose
    private ScalareData scalare;

    @SerializedName("paywall")
    @Expose
    private List<PaywallData> paywall = null;

    public List<PaywallData> getPaywall() {
        return paywall;
    }

    public void setPaywall(List<PaywallData> paywall) {
        this.paywall = paywall;
    }
    public ScalareData getScalare() {
        return scalare;
    }

    public void setScalare(ScalareData scalare) {
        this.scalare = scalare;
    }
    public PaywallLocalEdition getLocalEdition() {
        return localEdition;
    }

    public void setLocalEdition(PaywallLocalEdition localEdition) {
        this.localEdition = localEdition;
    }


}
