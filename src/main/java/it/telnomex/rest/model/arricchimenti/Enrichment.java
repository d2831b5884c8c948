package it.telnomex.rest.model.arricchimenti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One enrichment of a page (link, video or gallery) with its items; passed to the viewers as the
 * Serializable extra "enrichment".
 */
public class Enrichment implements Serializable {

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Null when the answer has no "items" key. Item is Serializable too, since the whole
     * enrichment is written into the extra.
     */
    @SerializedName("items")
    @Expose
    private List<Item> items = null;

    public String getType() {
        return type;
    }

    public List<Item> getItems() {
        return items;
    }
}
