/*
 * Models one newsstand entry from JSON: its id, name and type, two promo texts, an untyped
 * show_feed value, and the Edition list that holds the issues. getEditionCount is the only
 * accessor that does more than store or return a field.
 */
package it.telnomex.rest.model.edicola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsstandItem {

    @SerializedName("newsstand_id")
    @Expose
    private Integer newsstandId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("type_id")
    @Expose
    private Integer typeId;

    @SerializedName("type_name")
    @Expose
    private String typeName;

    @SerializedName("promo")
    @Expose
    private String promo;

    @SerializedName("promo_bottom")
    @Expose
    private String promoBottom;

    /**
     * Declared as Object, so Gson picks the runtime type from the JSON value itself, such as a
     * Boolean, a Double, a String, a map or a list.
     */
    @SerializedName("show_feed")
    @Expose
    private Object showFeed;

    @SerializedName("editions")
    @Expose
    private List<Edition> editions = null;

    public Integer getNewsstandId() {
        return newsstandId;
    }

    public void setNewsstandId(Integer newsstandId) {
        this.newsstandId = newsstandId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }
    public String getPromoBottom() {
        return promoBottom;
    }

    public void setPromoBottom(String promoBottom) {
        this.promoBottom = promoBottom;
    }


    public Object getShowFeed() {
        return showFeed;
    }

    public void setShowFeed(Object showFeed) {
        this.showFeed = showFeed;
    }

    public List<Edition> getEditions() {
        return editions;
    }

    public void setEditions(List<Edition> editions) {
        this.editions = editions;
    }

    /**
     * Returns editions.size() directly, so it gives 0 for an empty list. It throws
     * NullPointerException when the editions key was absent and setEditions was never called.
     */
    public int getEditionCount() {
        return editions.size();
    }
}
