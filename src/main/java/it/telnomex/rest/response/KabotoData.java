package it.telnomex.rest.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One name/url pair of a KabotoResult; Serializable because KabotoResult is.
 */
public class KabotoData implements Serializable {
    @SerializedName("name")
    String name;

    @SerializedName("url")
    String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
