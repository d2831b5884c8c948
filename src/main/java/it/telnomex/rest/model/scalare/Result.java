/*
 * Result of spending a scalare; Gson fills only its data object.
 */
package it.telnomex.rest.model.scalare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("data")
    @Expose
    private ScalareData data;

    public ScalareData getData() {
        return data;
    }

}
