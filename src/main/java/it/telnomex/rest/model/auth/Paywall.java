/*
 * Serializable Gson model of four values read from snake_case keys: the Boolean flags
 * "multimedia_allowed" and "allowed", plus the "sku" and "store_url" strings.
 */
package it.telnomex.rest.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Paywall implements Serializable {


    /**
     * Boxed Boolean rather than boolean, so a missing key gives null, distinct from false. A test
     * such as if (getAllowed()) then throws NullPointerException, so callers must check for null
     * before unboxing.
     */
    @SerializedName("multimedia_allowed")
    @Expose
    private Boolean multimediaAllowed;
    @SerializedName("allowed")
    @Expose
    private Boolean allowed;
    @SerializedName("sku")
    @Expose
    private String sku;
    @SerializedName("store_url")
    @Expose
    private String storeUrl;

    public Boolean getAllowed() {
        return allowed;
    }

    public void setAllowed(Boolean allowed) {
        this.allowed = allowed;
    }

    public Boolean getMultimediaAllowed() {
        return multimediaAllowed;
    }

    public void setMultimediaAllowed(Boolean multimediaAllowed) {
        this.multimediaAllowed = multimediaAllowed;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

}
