/*
 * Gson fills the page number and the enrichment list from one page's answer; a missing key leaves
 * page 0 and the list null, so callers must check before iterating.
 */
package it.telnomex.rest.model.arricchimenti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The enrichments of one page; Serializable because Timone holds them.
 */
public class PageEnrichments implements Serializable {

    @SerializedName("page")
    @Expose
    private int page;

    @SerializedName("enrichments")
    @Expose
    private List<Enrichment> enrichments = null;

    public int getPage() {
        return page;
    }

    public List<Enrichment> getEnrichments() {
        return enrichments;
    }
}
