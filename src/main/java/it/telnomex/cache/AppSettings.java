/*
 * Persists the signed-in user's details, a boolean switch and the last DeviceStatus in one
 * serialized object that CacheHandler shares. Every getter reads the single cached instance, which
 * is loaded from disk on first use. Every setter changes one field and then rewrites the whole
 * object to its file, so all fields are saved together. isLogged works out the login state from
 * the saved token and username.
 */
package it.telnomex.cache;

import android.content.Context;

import it.telnomex.rest.model.device_status.DeviceStatus;

public class AppSettings extends CacheHandler {

    private String userID;
    private String nickname;
    private String username;
    private String token;
    /**
     * Kept as text and parsed by getSwitchStatus. A freshly created instance starts as "true", so
     * the switch reads as on until it is set.
     */
    private String switchStatus = String.valueOf(true);
    /**
     * This field is written along with the rest of the object, so DeviceStatus must itself be
     * Serializable for writeCache to store it. If it is not, the write fails and the failure is
     * only logged.
     */
    private DeviceStatus deviceStatus;

    /**
     * Returns the single in-memory instance that CacheHandler keeps for this class, read from the
     * file the first time.
     */
    private static AppSettings getCache(Context ctx) {
        return getCache(ctx, AppSettings.class);
    }

    /*************** set/get userID *******************/
    public static String getUserID(Context ctx) {
        return getCache(ctx).userID;
    }

    public static void setUserID(Context ctx, String userID) {
        AppSettings cache = getCache(ctx);
        cache.userID = userID;
        // Writes every field, not only userID, and replaces the file's previous contents.
        cache.writeCache(ctx);
    }

    /*************** set/get nickname *******************/
    public static String getNickname(Context ctx) {
        return getCache(ctx).nickname;
    }

    public static void setNickname(Context ctx, String nickname) {
        AppSettings cache = getCache(ctx);
        cache.nickname = nickname;
        cache.writeCache(ctx);
    }

    /*************** set/get username *******************/
    public static String getUsername(Context ctx) {
        return getCache(ctx).username;
    }

    public static void setUsername(Context ctx, String username) {
        AppSettings cache = getCache(ctx);
        cache.username = username;
        cache.writeCache(ctx);
    }

    /*************** set/get token *******************/
    public static String getToken(Context ctx) {
        return getCache(ctx).token;
    }

    public static void setToken(Context ctx, String token) {
        AppSettings cache = getCache(ctx);
        cache.token = token;
        cache.writeCache(ctx);
    }

    /*************** set/get switchStatus *******************/
    public static boolean getSwitchStatus(Context ctx) {
        // Boolean.valueOf(String) gives true only for "true" in any letter case. Any other text,
        // or null, gives false.
        return Boolean.valueOf(getCache(ctx).switchStatus);
    }

    public static void setSwitchStatus(Context ctx, boolean switchLogin) {
        AppSettings cache = getCache(ctx);
        cache.switchStatus = String.valueOf(switchLogin);
        cache.writeCache(ctx);
    }

    /*************** set/get DeviceStatus *******************/
    public static DeviceStatus getDeviceStatus(Context ctx) {
        return getCache(ctx).deviceStatus;
    }

    public static void saveDeviceStatus(Context ctx, DeviceStatus deviceStatus) {
        AppSettings cache = getCache(ctx);
        cache.deviceStatus = deviceStatus;
        cache.writeCache(ctx);
    }

    /*************** check login ***********************/
    public static boolean isLogged(Context ctx) {
        String token = getToken(ctx);
        String username = getUsername(ctx);
        // Both values must be non-null and non-empty. For example, a saved token with a null
        // username still counts as logged out.
        return (token != null && token.length() > 0 && username != null && username.length() > 0);
    }
}
