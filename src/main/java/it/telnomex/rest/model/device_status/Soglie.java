/*
 * Serializable Gson model holding an "active" flag and four counts read from "web", "mobile",
 * "web_tot" and "mobile_tot". All fields are boxed, so any missing key leaves null.
 */
package it.telnomex.rest.model.device_status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Soglie implements Serializable {


    /**
     * Boolean rather than boolean: a missing "active" key gives null, and unboxing it in a test
     * throws NullPointerException.
     */
    @SerializedName("active")
    @Expose
    private Boolean active;

    @SerializedName("web")
    @Expose
    private Integer web;
    @SerializedName("mobile")
    @Expose
    private Integer mobile;
    /**
     * The _tot counts are stored exactly as read; nothing here compares them with web or mobile or
     * keeps them in step.
     */
    @SerializedName("web_tot")
    @Expose
    private Integer webTot;
    @SerializedName("mobile_tot")
    @Expose
    private Integer mobileTot;

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Integer getWeb() {
        return web;
    }

    public void setWeb(Integer web) {
        this.web = web;
    }

    public Integer getMobile() {
        return mobile;
    }

    public void setMobile(Integer mobile) {
        this.mobile = mobile;
    }

    public Integer getWebTot() {
        return webTot;
    }

    public void setWebTot(Integer webTot) {
        this.webTot = webTot;
    }

    public Integer getMobileTot() {
        return mobileTot;
    }

    public void setMobileTot(Integer mobileTot) {
        this.mobileTot = mobileTot;
    }
}
