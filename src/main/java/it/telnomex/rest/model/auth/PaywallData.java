package it.telnomex.rest.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one purchasable offer of the paywall. buytype_id 2 is a single copy, any other
 * value a subscription.
 */
public class PaywallData {

    @SerializedName("marketplace_code")
    @Expose
    private String marketplaceCode;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Kept as the string sent by the backend; it is not parsed here.
     */
    @SerializedName("time_interval")
    @Expose
    private String timeInterval;
    @SerializedName("packageid")
    @Expose
    private String packageid;
    /**
     * Boxed, so an absent key stays null. Check for null before unboxing to compare with 2, and
     * compare boxed values with equals.
     */
    @SerializedName("buytype_id")
    @Expose
    private Integer buytypeId;

    public String getMarketplaceCode() {
        return marketplaceCode;
    }

    public String getTitle() {
        return title;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public String getPackageid() {
        return packageid;
    }

    public Integer getBuytypeId() {
        return buytypeId;
    }

}
