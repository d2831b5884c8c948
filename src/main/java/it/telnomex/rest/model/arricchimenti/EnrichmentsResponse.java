/*
 * Gson model that maps the JSON key "enrichment" onto a list named pageEnrichments, so the Java
 * name differs from the key. The no-argument constructor gives Gson a plain way to build it, and a
 * missing key leaves the list null.
 */
package it.telnomex.rest.model.arricchimenti;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EnrichmentsResponse {

    @SerializedName("enrichment")
    @Expose
    private List<PageEnrichments> pageEnrichments;

    public EnrichmentsResponse() {
    }

    public List<PageEnrichments> getPageEnrichments() {
        return pageEnrichments;
    }

    public void setPageEnrichments(List<PageEnrichments> pageEnrichments) {
        this.pageEnrichments = pageEnrichments;
    }
}
