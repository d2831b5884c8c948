/*
 * Carries four strings that Gson reads from the keys cover_low, cover_low_2x, cover_high and
 * cover_high_2x; no accessor checks or transforms a value, so an absent key stays null.
 */
package it.telnomex.rest.model.timone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable lets a Cover travel inside a serialized Timone, which holds one; all four fields
 * are Strings and so serialize as well.
 */
public class Cover implements Serializable {

    /**
     * The Java field names differ from the JSON keys, so a field can be renamed freely, but
     * changing a SerializedName value breaks the mapping.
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
     * 
     * @return
     *     The coverLow
     */
    public String getCoverLow() {
        return coverLow;
    }

    /**
     * 
     * @param coverLow
     *     The cover_low
     */
    public void setCoverLow(String coverLow) {
        this.coverLow = coverLow;
    }

    /**
     * 
     * @return
     *     The coverLow2x
     */
    public String getCoverLow2x() {
        return coverLow2x;
    }

    /**
     * 
     * @param coverLow2x
     *     The cover_low_2x
     */
    public void setCoverLow2x(String coverLow2x) {
        this.coverLow2x = coverLow2x;
    }

    /**
     * 
     * @return
     *     The coverHigh
     */
    public String getCoverHigh() {
        return coverHigh;
    }

    /**
     * 
     * @param coverHigh
     *     The cover_high
     */
    public void setCoverHigh(String coverHigh) {
        this.coverHigh = coverHigh;
    }

    /**
     * 
     * @return
     *     The coverHigh2x
     */
    public String getCoverHigh2x() {
        return coverHigh2x;
    }

    /**
     * 
     * @param coverHigh2x
     *     The cover_high_2x
     */
    public void setCoverHigh2x(String coverHigh2x) {
        this.coverHigh2x = coverHigh2x;
    }

}
