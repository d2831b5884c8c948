package it.telnomex.rest.model.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the side menu: a list of groups, null when the key is absent.
 */
public class MenuResponse {

    /**
     * Test for null before iterating the groups.
     */
    @SerializedName("menu")
    @Expose
    private List<Menu> menu = null;

    public List<Menu> getMenu() {
        return menu;
    }

}
