package it.telnomex.rest.model.arricchimenti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One media item of an enrichment: the url to open or show and its description.
 */
public class Item implements Serializable {

    /**
     * Kept as the raw string of the answer; nothing here checks that it is a well-formed url.
     */
    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("description")
    @Expose
    private String description;

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
