/*
 * Groups fixed app-wide settings: a PDF key, an animation switch, a loader page count and two name
 * strings.
 */
package it.taldalor;

public class Config {
    public static final String pdf_key = "PDF_KEY_PLACEHOLDER";

    public static final boolean ANIMATE_FLIPPER = false;

    public static final int LOADER_PAGES = 3;

    public static final String STR_CONTEXT = "it.taldalor.edicola";

    public static final String STR_CONTEXT_EDICOLA = "it.taldalor.edicola.main.EdicolaContainer";

}
