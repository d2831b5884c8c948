/*
 * Describes one edition of a newspaper as Gson reads it from JSON. It carries the newspaper and
 * edition codes with their display texts, two flags, a sort value and the list of Issue objects
 * belonging to the edition. The accessors only store and return fields, with no checks.
 */
package it.telnomex.rest.model.edicola;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Edition {

    @SerializedName("newspaper")
    @Expose
    private String newspaper;

    @SerializedName("newspaper_description")
    @Expose
    private String newspaperDescription;

    @SerializedName("edition")
    @Expose
    private String edition;

    @SerializedName("edition_description")
    @Expose
    private String editionDescription;

    /**
     * Primitive boolean, so a missing edition_check_auth key leaves it false rather than null;
     * last_edition behaves the same way.
     */
    @SerializedName("edition_check_auth")
    @Expose
    private boolean edition_check_auth;

    @SerializedName("last_edition")
    @Expose
    private boolean last_edition;

    /**
     * Boxed Integer, unlike the two flags, so an absent order key stays null and any caller that
     * unboxes it must handle that.
     */
    @SerializedName("order")
    @Expose
    private Integer order;

    @SerializedName("issues")
    @Expose
    private List<Issue> issues = null;

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public String getNewspaperDescription() {
        return newspaperDescription;
    }

    public void setNewspaperDescription(String newspaperDescription) {
        this.newspaperDescription = newspaperDescription;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }


    public boolean getEdition_check_auth() {
        return edition_check_auth;
    }

    public void setEdition_check_auth(boolean edition_check_auth) {
        this.edition_check_auth = edition_check_auth;
    }

    public boolean isLast_edition() {
        return last_edition;
    }

    /**
     * The parameter is named edition but sets only the last_edition flag, not the edition string
     * field.
     */
    public void setLast_edition(boolean edition) {
        this.last_edition = edition;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public List<Issue> getIssues() {
        return issues;
    }

    public void setIssues(List<Issue> issues) {
        this.issues = issues;
    }
}
