/*
 * Serializable Gson model of one subscription record. Each snake_case JSON key maps to a boxed
 * field with a getter and setter, and no logic sits between them. A missing or null key leaves its
 * field null.
 */
package it.telnomex.rest.model.device_status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OfferTypeSubscription implements Serializable {

    /**
     * Both timestamps stay as the raw JSON strings; nothing here parses them, so callers get
     * whatever format the JSON holds.
     */
    @SerializedName("updated_at")
        @Expose
    private String updatedAt;
    @SerializedName("created_at")
        @Expose
    private String createdAt;
    /**
     * Typed as Object, so Gson picks the Java type from the JSON itself: a string gives String, a
     * number gives Double, an object gives a map, an array gives a list, and null gives null.
     */
    @SerializedName("subscription_cover")
        @Expose
    private Object subscriptionCover;
    /**
     * Uses the same Object typing as subscriptionCover, so callers must check the runtime type
     * before casting.
     */
    @SerializedName("subscription_description")
        @Expose
    private Object subscriptionDescription;
    @SerializedName("subscription_name")
        @Expose
    private String subscriptionName;
    /**
     * Gson reads every Integer field here with its integer adapter. A quoted "3" is accepted, but
     * a fractional 1.5 throws JsonSyntaxException, which aborts parsing of the whole response.
     */
    @SerializedName("number_of_trial")
        @Expose
    private Integer numberOfTrial;
    @SerializedName("redeem")
        @Expose
    private Integer redeem;
    /**
     * Boxed like every numeric field here, so comparing two ids with == compares Integer
     * references and can be false for equal values outside the small cached range; use equals
     * instead.
     */
    @SerializedName("id")
        @Expose
    private Integer id;
    @SerializedName("subscription_price_matrix_tier")
        @Expose
    private Integer subscriptionPriceMatrixTier;
    @SerializedName("subscription_depth_id")
        @Expose
    private Integer subscriptionDepthId;
    @SerializedName("package_id")
        @Expose
    private Integer packageId;
    @SerializedName("subscription_duration_id")
        @Expose
    private Integer subscriptionDurationId;
    @SerializedName("priority")
        @Expose
    private Integer priority;
    @SerializedName("subscription_price_apple_tier")
        @Expose
    private Integer subscriptionPriceAppleTier;
    @SerializedName("offer_id")
        @Expose
    private Integer offerId;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSubscriptionPriceMatrixTier() {
        return subscriptionPriceMatrixTier;
    }

    public void setSubscriptionPriceMatrixTier(Integer subscriptionPriceMatrixTier) {
        this.subscriptionPriceMatrixTier = subscriptionPriceMatrixTier;
    }

    public Integer getSubscriptionPriceAppleTier() {
        return subscriptionPriceAppleTier;
    }

    public void setSubscriptionPriceAppleTier(Integer subscriptionPriceAppleTier) {
        this.subscriptionPriceAppleTier = subscriptionPriceAppleTier;
    }

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public void setSubscriptionName(String subscriptionName) {
        this.subscriptionName = subscriptionName;
    }

    /**
     * Returns the raw Object that Gson produced, with no conversion.
     */
    public Object getSubscriptionDescription() {
        return subscriptionDescription;
    }

    public void setSubscriptionDescription(Object subscriptionDescription) {
        this.subscriptionDescription = subscriptionDescription;
    }

    public Object getSubscriptionCover() {
        return subscriptionCover;
    }

    public void setSubscriptionCover(Object subscriptionCover) {
        this.subscriptionCover = subscriptionCover;
    }

    public Integer getSubscriptionDurationId() {
        return subscriptionDurationId;
    }

    public void setSubscriptionDurationId(Integer subscriptionDurationId) {
        this.subscriptionDurationId = subscriptionDurationId;
    }

    public Integer getNumberOfTrial() {
        return numberOfTrial;
    }

    public void setNumberOfTrial(Integer numberOfTrial) {
        this.numberOfTrial = numberOfTrial;
    }

    public Integer getOfferId() {
        return offerId;
    }

    public void setOfferId(Integer offerId) {
        this.offerId = offerId;
    }

    public Integer getPackageId() {
        return packageId;
    }

    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getRedeem() {
        return redeem;
    }

    public void setRedeem(Integer redeem) {
        this.redeem = redeem;
    }

    public Integer getSubscriptionDepthId() {
        return subscriptionDepthId;
    }

    public void setSubscriptionDepthId(Integer subscriptionDepthId) {
        this.subscriptionDepthId = subscriptionDepthId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

}
