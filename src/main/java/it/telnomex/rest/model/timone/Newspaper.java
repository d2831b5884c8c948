package it.telnomex.rest.model.timone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The newspaper of a timone: its code and the description shown to the user.
 */
public class Newspaper implements Serializable {

    /**
     * The code identifies the newspaper and the description is only shown to the user, so compare
     * codes, not descriptions.
     */
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("description")
    @Expose
    private String description;

    public String getCode() {
        return code;
    }

    /**
     * The setters let a newspaper be built locally as well as filled by Gson.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
