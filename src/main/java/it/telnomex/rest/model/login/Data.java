/*
 * Gson model of the login data: the backend token and the user id, read from the key "UID".
 */
package it.telnomex.rest.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("UID")
    @Expose
    private String uID;

    public String getToken() {
        return token;
    }

    public String getUID() {
        return uID;
    }

}
