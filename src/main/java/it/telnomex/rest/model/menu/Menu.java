package it.telnomex.rest.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One group of the side menu: its id and name become a header, followed by its items.
 */
public class Menu {

    /**
     * Boxed, so an absent id stays null and the header must not unbox it unchecked.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Null, not empty, when the group has no "items" key.
     */
    @SerializedName("items")
    @Expose
    private List<MenuItem> items = null;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<MenuItem> getItems() {
        return items;
    }

}
