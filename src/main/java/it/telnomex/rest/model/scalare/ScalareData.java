/*
 * Holds the two objects of a response body that Gson fills from the keys user_package and scalare;
 * the accessors only pass references, so a missing key leaves its field null.
 */
package it.telnomex.rest.model.scalare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScalareData {

    @SerializedName("user_package")
    @Expose
    private ScalareUserPackage userPackage;
    @SerializedName("scalare")
    @Expose
    private ScalareScalare scalare;

    /**
     * 
     * @return
     *     The userPackage
     */
    public ScalareUserPackage getUserPackage() {
        return userPackage;
    }

    /**
     * 
     * @param userPackage
     *     The user_package
     */
    public void setUserPackage(ScalareUserPackage userPackage) {
        this.userPackage = userPackage;
    }

    /**
     * 
     * @return
     *     The scalare
     */
    public ScalareScalare getScalare() {
        return scalare;
    }

    /**
     * 
     * @param scalare
     *     The scalare
     */
    public void setScalare(ScalareScalare scalare) {
        this.scalare = scalare;
    }

}
