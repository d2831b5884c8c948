/*
 * Keys for service, link and advertising settings, each paired with a lowercase key string. Both
 * toString and getName return that string, so a constant can stand in for its raw key wherever it
 * is turned into text.
 */
package it.taldalor.edicola.main;

public enum ServiceEnum {

    ADV_SPLASH("adv_splash"),
    ADV_FOOTER("adv_footer"),
    ADV_INTROPAGE("adv_intropage"),
    ADV_BOTTOMBAR("adv_bottombar"),
    ADV_FLOORPORTRAIT("adv_floorportrait"),
    ADV_FLOORLANDSCAPE("adv_floorlandscape"),
    LINK_MENU_WEB("web"),
    LINK_MENU_VIDEO("video"),
    LINK_MENU_FOTO("foto"),
    LINK_MENU_LIVE("live"),
    LINK_MENU_SHARING("sharing"),
    LINK_MENU_INFO("info"),
    LINK_MENU_STORE("store"),
    LINK_MENU_FB("facebook"),
    LINK_MENU_TWITTER("twitter"),
    LINK_MENU_INSTA("instagram"),
    TWITTER_HANDLE("twitter_handle"),
    PAYWALL_BUTTONS("paywall_buttons"),
    ADV_PROMO2("adv_promo2"),
    ADV_MODE("adv_mode"),
    ADV_INTROPAGE_SWIPE_COUNTER("adv_intropage_swipe_counter"),
    ADV_FLOORPORTRAIT_SWIPE_COUNTER("adv_floorportrait_swipe_counter"),
    ADV_FLOORLANDSCAPE_SWIPE_COUNTER("adv_floorlandscape_swipe_counter"),
    HIGhLIGHTED_EDITION("highlighted_edition"),
    SHOW_SCALARI("profile_show_scalari"),
    REGISTRAZIONE("url_registrazione"),
    RECUPERA_PWD("url_recuperapwd"),
    ;

    private String name;

    ServiceEnum(String name) {
        this.name = name;
    }

    /**
     * Returns the key string, not the constant's name, so ADV_SPLASH prints as adv_splash; valueOf
     * still expects the constant's name.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return name;
    }
}
