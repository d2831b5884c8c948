package it.telnomex.rest.model.scalare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScalareUserPackage {

    /**
     * All numeric fields are Integer rather than int, so an absent or null JSON value stays null
     * instead of becoming 0.
     */
    @SerializedName("username_id")
    @Expose
    private Integer usernameId;
    @SerializedName("package_id")
    @Expose
    private Integer packageId;
    /**
     * Kept as the server sends it under the "cntrlcd" key.
     */
    @SerializedName("cntrlcd")
    @Expose
    private String cntrlcd;
    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("params")
    @Expose
    private String params;
    /**
     * Dates arrive as nested objects mapped to their own types, unlike updated_at and created_at,
     * which stay raw strings.
     */
    @SerializedName("start_date")
    @Expose
    private ScalareStartDate startDate;
    @SerializedName("end_date")
    @Expose
    private ScalareEndDate endDate;
    /**
     * Held as an Integer, not a boolean, so the server's numeric value is kept exactly as sent.
     */
    @SerializedName("valid")
    @Expose
    private Integer valid;
    @SerializedName("price")
    @Expose
    private Integer price;
    /**
     * The mobile and web fields are separate keys and are read independently; setting one never
     * changes the other.
     */
    @SerializedName("soglia_mobile")
    @Expose
    private Integer sogliaMobile;
    @SerializedName("soglia_web")
    @Expose
    private Integer sogliaWeb;
    @SerializedName("user_scalari_id")
    @Expose
    private Integer userScalariId;
    /**
     * Stored as unparsed text; no date parsing happens in this class.
     */
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * 
     * @return
     *     The usernameId
     */
    public Integer getUsernameId() {
        return usernameId;
    }

    /**
     * 
     * @param usernameId
     *     The username_id
     */
    public void setUsernameId(Integer usernameId) {
        this.usernameId = usernameId;
    }

    /**
     * 
     * @return
     *     The packageId
     */
    public Integer getPackageId() {
        return packageId;
    }

    /**
     * 
     * @param packageId
     *     The package_id
     */
    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }

    /**
     * 
     * @return
     *     The cntrlcd
     */
    public String getCntrlcd() {
        return cntrlcd;
    }

    /**
     * 
     * @param cntrlcd
     *     The cntrlcd
     */
    public void setCntrlcd(String cntrlcd) {
        this.cntrlcd = cntrlcd;
    }

    /**
     * 
     * @return
     *     The source
     */
    public String getSource() {
        return source;
    }

    /**
     * 
     * @param source
     *     The source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 
     * @return
     *     The params
     */
    public String getParams() {
        return params;
    }

    /**
     * 
     * @param params
     *     The params
     */
    public void setParams(String params) {
        this.params = params;
    }

    /**
     * 
     * @return
     *     The startDate
     */
    public ScalareStartDate getStartDate() {
        return startDate;
    }

    /**
     * 
     * @param startDate
     *     The start_date
     */
    public void setStartDate(ScalareStartDate startDate) {
        this.startDate = startDate;
    }

    /**
     * 
     * @return
     *     The endDate
     */
    public ScalareEndDate getEndDate() {
        return endDate;
    }

    /**
     * 
     * @param endDate
     *     The end_date
     */
    public void setEndDate(ScalareEndDate endDate) {
        this.endDate = endDate;
    }

    /**
     * 
     * @return
     *     The valid
     */
    public Integer getValid() {
        return valid;
    }

    /**
     * 
     * @param valid
     *     The valid
     */
    public void setValid(Integer valid) {
        this.valid = valid;
    }

    /**
     * 
     * @return
     *     The price
     */
    public Integer getPrice() {
        return price;
    }

    /**
     * 
     * @param price
     *     The price
     */
    public void setPrice(Integer price) {
        this.price = price;
    }

    /**
     * 
     * @return
     *     The sogliaWeb
     */
    public Integer getSogliaWeb() {
        return sogliaWeb;
    }

    /**
     * 
     * @param sogliaWeb
     *     The soglia_web
     */
    public void setSogliaWeb(Integer sogliaWeb) {
        this.sogliaWeb = sogliaWeb;
    }

    /**
     * 
     * @return
     *     The sogliaMobile
     */
    public Integer getSogliaMobile() {
        return sogliaMobile;
    }

    /**
     * 
     * @param sogliaMobile
     *     The soglia_mobile
     */
    public void setSogliaMobile(Integer sogliaMobile) {
        this.sogliaMobile = sogliaMobile;
    }

    /**
     * 
     * @return
     *     The userScalariId
     */
    public Integer getUserScalariId() {
        return userScalariId;
    }

    /**
     * 
     * @param userScalariId
     *     The user_scalari_id
     */
    public void setUserScalariId(Integer userScalariId) {
        this.userScalariId = userScalariId;
    }

    /**
     * 
     * @return
     *     The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * 
     * @param updatedAt
     *     The updated_at
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * 
     * @return
     *     The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * 
     * @param createdAt
     *     The created_at
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

}
