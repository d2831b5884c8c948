package it.telnomex.rest.model.device_status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Who is signed in on this device. A null user id means nobody; subscribed is boxed, so an
 * absent key stays null.
 */
public class Data implements Serializable {

    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("username")
    @Expose
    private String username;
    /**
     * Kept with the rest of the status when AppSettings stores it.
     */
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * A null subscribed value is neither true nor false, so test it before unboxing or an absent
     * key throws.
     */
    @SerializedName("subscribed")
    @Expose
    private Boolean subscribed;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

}
