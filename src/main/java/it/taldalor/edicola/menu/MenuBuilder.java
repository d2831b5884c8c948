/*
 * Defines the action strings that drawer items carry and builds the fixed offline menu: one header
 * followed by three entries, each given a name, an action and an icon name. Click handlers tell
 * entries apart by these action strings.
 */
package it.taldalor.edicola.menu;

import it.telnomex.rest.model.menu.MenuItem;

import java.util.ArrayList;

public class MenuBuilder {

    public static final String ACTION_EDICOLA = "open.home";
    public static final String ACTION_NEWSPAPER = "open.newspaper";
    public static final String ACTION_MEMORIA = "open.memoria";
    public static final String ACTION_ARCHIVIO = "open.archivio";
    public static final String ACTION_PREFERITI = "open.preferiti";
    public static final String ACTION_OFFLINE = "open.offline";
    public static final String ACTION_BROWSER = "open.browser";
    public static final String ACTION_WEB = "open.webview";

    public static final String ACTION_MENU_LOGIN = "open.profilo";

    public static final String ACTION_ARRETRATI = "open.arretrati";
    public static final String ACTION_LINK_STORE = "open.store";

    /**
     * Returns a new list on every call, with the header at index 0 and the downloaded-editions
     * entry at index 1, the index MenuDrawer preselects.
     */
    public static ArrayList<MenuItem> createMenu(){
        ArrayList<MenuItem> menuItemList = new ArrayList<>();
        MenuItem menuItem;

        menuItem = new MenuItem();
        menuItem.setHeader(true);
        menuItem.setName("Offline");
        menuItemList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setHeader(false);
        menuItem.setName("Edizioni Scaricate");
        menuItem.setAction(ACTION_ARCHIVIO);
        // The icon is given as a name; the adapter turns it into a drawable through
        // getIconDrawable.
        menuItem.setIcon("menu_icon_download");
        menuItemList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setName("Preferiti");
        menuItem.setHeader(false);
        menuItem.setAction(ACTION_PREFERITI);
        menuItem.setIcon("menu_icon_preferiti");
        menuItemList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setName("Modalit\u00e0 Online");
        menuItem.setHeader(false);
        menuItem.setAction(ACTION_OFFLINE);
        menuItem.setIcon("menu_icon_home");
        menuItemList.add(menuItem);

        return menuItemList;
    }
}
