/*
 * Gson model whose single field reads the "archive" JSON array into a list of ArchiveItem; the
 * list stays null when the key is absent.
 */
package it.telnomex.rest.model.arretrati;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArretratiResponse {
    @SerializedName("archive")
    @Expose
    private List<ArchiveItem> archive = null;

    public List<ArchiveItem> getArchive() {
        return archive;
    }

    public void setArchive(List<ArchiveItem> archive) {
        this.archive = archive;
    }
}
