package it.taldalor.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Identificativi inviati al server.
 */
public class UUIDHandler {

    private static final String PREF_DEVICE_ID = "UUIDHandler.DEVICE_ID";

    /**
     * UUID generato alla prima richiesta e conservato nelle preferenze: resta lo stesso finche'
     * l'app resta installata.
     */
    public static synchronized String getDeviceId(Context context) {
        // The preferences file is named after the package.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String deviceId = prefs.getString(PREF_DEVICE_ID, null);
        // Synchronized together with the synchronous commit, so two first calls cannot create and
        // store two different ids.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    /**
     * Codice di controllo della richiesta di acquisto: un UUID nuovo per ogni richiesta.
     */
    public static String getCntrlcd() {
        return UUID.randomUUID().toString();
    }

    /**
     * Hash dello sku legato al dispositivo: MD5 dello sku seguito dal device id.
     */
    public static String getHashSku(String sku, Context context) {
        // The input is the sku followed by the device id, e.g. "abc" plus the id. Changing the
        // order or the id changes every hash.
        return Utility.MD5(sku + getDeviceId(context));
    }
}
