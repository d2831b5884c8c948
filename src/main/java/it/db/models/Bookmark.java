/*
 * Plain holder for one bookmark row, read and written only through its getters and setters.
 * Newspaper, edition, issue and page are all kept as strings, and toString lists all five fields
 * on one line.
 */
package it.db.models;

/**
 * The bookmarked page of an issue, one row of the bookmark table; ID is the row id, -1 after a
 * failed insert.
 */
public class Bookmark
{

    private int ID;

    private String newspaper;

    private String edition;

    private String issue;

    private String page;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    @Override
    public String toString() {
        // The fields are concatenated as they stand, so a field that was never set appears as the
        // text null.
        return "Bookmark{ID=" + ID + ", newspaper=" + newspaper + ", edition=" + edition + ", issue=" + issue + ", page=" + page + "}";
    }
}
