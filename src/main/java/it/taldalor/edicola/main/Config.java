/*
 * App-wide settings; LOG_ENABLED is mutable and RELOAD_BACKGROUND_TIME equals 1,800,000 ms.
 */
package it.taldalor.edicola.main;

public class Config {
    public static boolean LOG_ENABLED;
    public static final long RELOAD_BACKGROUND_TIME = 30 * 60 * 1000; //30 minuti
    public static final boolean CONTROLLO_AUTH = true;
}
