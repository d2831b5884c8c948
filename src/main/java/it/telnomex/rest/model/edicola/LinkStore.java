/*
 * Describes one entry of the link_stores JSON array. It holds a store package id, a store name, a
 * description, four cover image strings and the cover's width and height. The four covers are low
 * and high, each in a plain and a 2x variant. Gson fills every field from its annotated key, and
 * the accessors only read and write the fields.
 */
package it.telnomex.rest.model.edicola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LinkStore {

    /**
     * Mapped from package_id_store and kept as a plain string with no format check.
     */
    @SerializedName("package_id_store")
    @Expose
    private String packageIdStore;

    @SerializedName("name_store")
    @Expose
    private String nameStore;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * The cover keys and field names are the same ones Issue uses for its covers.
     */
    @SerializedName("cover_low")
    @Expose
    private String coverLow;

    @SerializedName("cover_low_2x")
    @Expose
    private String coverLow2x;

    @SerializedName("cover_high")
    @Expose
    private String coverHigh;

    @SerializedName("cover_high_2x")
    @Expose
    private String coverHigh2x;

    /**
     * Boxed Double, so an absent cover_width or cover_height leaves null, which must be checked
     * before unboxing.
     */
    @SerializedName("cover_width")
    @Expose
    private Double coverWidth;

    @SerializedName("cover_height")
    @Expose
    private Double coverHeight;

    public String getCoverLow() {
        return coverLow;
    }

    public void setCoverLow(String coverLow) {
        this.coverLow = coverLow;
    }

    public String getCoverLow2x() {
        return coverLow2x;
    }

    public void setCoverLow2x(String coverLow2x) {
        this.coverLow2x = coverLow2x;
    }

    public String getCoverHigh() {
        return coverHigh;
    }

    public void setCoverHigh(String coverHigh) {
        this.coverHigh = coverHigh;
    }

    public String getCoverHigh2x() {
        return coverHigh2x;
    }

    public void setCoverHigh2x(String coverHigh2x) {
        this.coverHigh2x = coverHigh2x;
    }

    public Double getCoverWidth() {
        return coverWidth;
    }

    public void setCoverWidth(Double coverWidth) {
        this.coverWidth = coverWidth;
    }

    public Double getCoverHeight() {
        return coverHeight;
    }

    public void setCoverHeight(Double coverHeight) {
        this.coverHeight = coverHeight;
    }

    public String getPackageIdStore() {
        return packageIdStore;
    }

    public void setPackageIdStore(String packageIdStore) {
        this.packageIdStore = packageIdStore;
    }

    public String getNameStore() {
        return nameStore;
    }

    public void setNameStore(String nameStore) {
        this.nameStore = nameStore;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
