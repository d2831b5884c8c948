/*
 * Holds the top-level JSON reply that Gson maps onto three lists: newsstand entries and free
 * issues, both as NewsstandItem, plus store links as LinkStore. Each list has a plain getter and
 * setter pair.
 */
package it.telnomex.rest.model.edicola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdicolaResponse {

    @SerializedName("newsstand")
    @Expose
    private List<NewsstandItem> newsstand = null;

    /**
     * Read from the key free_issues, though the accessors use the singular getFreeIssue and
     * setFreeIssue; it stays null when the key is absent.
     */
    @SerializedName("free_issues")
    @Expose
    private List<NewsstandItem> freeIssue = null;

    @SerializedName("link_stores")
    @Expose
    private List<LinkStore> link_stores = null;

    public List<NewsstandItem> getNewsstand() {
        return newsstand;
    }

    public void setNewsstand(List<NewsstandItem> newsstand) {
        this.newsstand = newsstand;
    }

    public List<NewsstandItem> getFreeIssue() {
        return freeIssue;
    }

    public void setFreeIssue(List<NewsstandItem> freeIssue) {
        this.freeIssue = freeIssue;
    }

    public List<LinkStore> getLinkStore() {
        return link_stores;
    }

    public void setLinkStore(List<LinkStore> link_stores) {
        this.link_stores = link_stores;
    }

}
