package it.telnomex.rest.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "scalare" offer of a paywall object: the package it spends from, its id and
 * the label shown.
 */
public class ScalareData {

    @SerializedName("packageid")
    @Expose
    private String packageid;
    /**
     * Boxed id, so an absent key stays null rather than 0 and unboxing it unchecked throws.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("titolo")
    @Expose
    private String titolo;

    public String getPackageid() {
        return packageid;
    }

    public Integer getId() {
        return id;
    }

    public String getTitolo() {
        return titolo;
    }

}
