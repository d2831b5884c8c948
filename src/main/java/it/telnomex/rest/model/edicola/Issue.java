/*
 * Represents one issue read from JSON: identifiers, a version, four cover image strings, the cover
 * size, two timestamps and a position. The annotated fields are filled by Gson from their
 * snake_case keys. newspaper, newspaperDescription, edition, editionDescription, id and oldversion
 * carry no annotation. If the Gson instance skips fields without @Expose, those six get values
 * only through their setters; otherwise Gson matches them by field name under its naming policy.
 */
package it.telnomex.rest.model.edicola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Issue {

    private String newspaper;

    private String newspaperDescription;

    private String edition;

    private String editionDescription;

    private String id;

    @SerializedName("issue")
    @Expose
    private String issue;

    @SerializedName("issue_description")
    @Expose
    private String issueDescription;

    /**
     * Kept as the raw String sent under the version key; no parsing happens here.
     */
    @SerializedName("version")
    @Expose
    private String version;

    /**
     * An Integer, while version is a String, so comparing the two needs a conversion; like the
     * identity fields above it has no annotation.
     */
    private Integer oldversion;

    /**
     * There are four cover strings, low and high, each with a 2x variant; they are taken as sent,
     * with no URL or path check.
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
     * Boxed Double, so a missing cover_width or cover_height stays null instead of 0.0.
     */
    @SerializedName("cover_width")
    @Expose
    private Double coverWidth;

    @SerializedName("cover_height")
    @Expose
    private Double coverHeight;

    /**
     * dttm and reference_dttm are held as raw strings, and any date parsing is left to callers.
     */
    @SerializedName("dttm")
    @Expose
    private String dttm;

    /**
     * Boxed Integer, so an absent position is null, and unboxing it would throw
     * NullPointerException.
     */
    @SerializedName("position")
    @Expose
    private Integer position;

    @SerializedName("reference_dttm")
    @Expose
    private String referenceDttm;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getIssueDescription() {
        return issueDescription;
    }

    public void setIssueDescription(String issueDescription) {
        this.issueDescription = issueDescription;
    }

    public String getNewspaperDescription() {
        return newspaperDescription;
    }

    public void setNewspaperDescription(String newspaperDescription) {
        this.newspaperDescription = newspaperDescription;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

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

    public String getDttm() {
        return dttm;
    }

    public void setDttm(String dttm) {
        this.dttm = dttm;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getReferenceDttm() {
        return referenceDttm;
    }

    public void setReferenceDttm(String referenceDttm) {
        this.referenceDttm = referenceDttm;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public Integer getOldversion() {
        return oldversion;
    }

    public void setOldversion(Integer oldversion) {
        this.oldversion = oldversion;
    }
}
