/*
 * Keeps three app-wide values in the package-named private SharedPreferences file: a first-run
 * flag that defaults to true, an awake flag that defaults to false and a stored size that defaults
 * to 0. All access goes through one shared instance, which init must create before getInstance
 * returns anything but null.
 */
package it.taldalor.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    private static final String PREF_FIRST_RUN = "PrefUtil.FIRST_RUN";
    private static final String PREF_IS_AWAKE = "PrefUtil.IS_AWAKE";
    private static final String PREF_SPAZIO_OCCUPATO = "PrefUtil.SPAZIO_OCCUPATO";
    private static PrefUtil instance;
    private SharedPreferences prefs;

    /**
     * Only the first call creates the instance, and later calls are ignored whatever context they
     * pass.
     */
    public static void init(Context context) {
        if (instance == null)
            instance = new PrefUtil(context);
    }

    public static PrefUtil getInstance() {
        return instance;
    }

    private PrefUtil(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean isFirstRun() {
        return prefs.getBoolean(PREF_FIRST_RUN, true);
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so a getter
     * called right after already sees the new value.
     */
    public void setFirstRun(boolean firstRun) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_FIRST_RUN, firstRun);
        editor.apply();
    }

    public boolean getIsAwake(){
        return prefs.getBoolean(PREF_IS_AWAKE, false);
    }

    public void setIsAwake(boolean isAwake){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_AWAKE, isAwake);
        editor.apply();
    }

    public long getSpazioOccupato(){
        return prefs.getLong(PREF_SPAZIO_OCCUPATO, 0);
    }

    public void setSpazioOccupato(long size){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREF_SPAZIO_OCCUPATO, size);
        editor.apply();
    }
}
