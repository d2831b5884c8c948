package it.telnomex.rest.model.arretrati;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.telnomex.rest.model.edicola.Edition;

import java.util.List;

/**
 * One newspaper of the archive with its editions; also built from the local database of
 * downloaded issues.
 */
public class ArchiveItem {

    /**
     * Null when the answer has no "name" key.
     */
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Starts null, not empty, so an answer without "editions" leaves it null and callers must
     * check before iterating.
     */
    @SerializedName("editions")
    @Expose
    private List<Edition> editions = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Edition> getEditions() {
        return editions;
    }

    public void setEditions(List<Edition> editions) {
        this.editions = editions;
    }
}
