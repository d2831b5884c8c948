package it.telnomex.rest.model.avvisami;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the keywords list returned by the avvisami GET call.
 */
public class AvvisamiDataGet {

    @SerializedName("keywords")
    @Expose
    private List<AvvisamiKeywordGet> keywords = null;

    public List<AvvisamiKeywordGet> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<AvvisamiKeywordGet> keywords) {
        this.keywords = keywords;
    }
}
