/*
 * Holds one menu entry read from JSON: name, icon file name, action, visibility code and label,
 * and id. It also has two local fields, isHeader and order, that have no annotated key.
 * getIconDrawable turns an icon file name into an Android drawable from the app's own resources.
 * It falls back to a fixed drawable when that lookup fails.
 */
package it.telnomex.rest.model.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuItem implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("icon")
    @Expose
    private String icon;

    @SerializedName("action")
    @Expose
    private String action;

    /**
     * Primitive int, so a missing visibility key reads as 0, while the Integer id stays null.
     */
    @SerializedName("visibility")
    @Expose
    private int visibility;

    @SerializedName("visibility_name")
    @Expose
    private String visibilityName;

    @SerializedName("id")
    @Expose
    private Integer id;

    private boolean isHeader;

    private int order;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getVisibilityName() {
        return visibilityName;
    }

    public void setVisibilityName(String visibilityName) {
        this.visibilityName = visibilityName;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Drawable getIconDrawable(Context context, String iconName){
        // String.replace removes every occurrence of .png, not only a trailing one, so icon.png
        // becomes icon, the form Android resource names take. A null iconName throws
        // NullPointerException here.
        String name = iconName.replace(".png","");
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable has that name. getDrawable(0) then throws
        // Resources.NotFoundException, which the empty catch turns into a null drawable.
        final int resourceId = context.getResources().getIdentifier(name,
                "drawable", context.getPackageName());
        Drawable drawable = null;
        try{
            drawable = resources.getDrawable(resourceId);
        }catch (Resources.NotFoundException n){
        }
        // The fallback lookup is not guarded, so if menu_icon_archivio is also missing, its
        // NotFoundException reaches the caller.
        if(drawable == null){
            //se non trovato carico icona di default
            drawable = resources.getDrawable(context.getResources().getIdentifier("menu_icon_archivio",
                   "drawable", context.getPackageName()));
        }
        return drawable;

    }
}
