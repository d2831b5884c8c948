/*
 * Pairs a section name with a page number; both come in through the constructor and can be
 * replaced later by the setters.
 */
package it.db.models;

public class Section
{

    private String sectionName;

    private int sectionPage;

    /**
     * Accepts any values, including a null name and a zero or negative page, with no checks.
     */
    public Section(String sectionName, int sectionPage) {
        this.sectionName = sectionName;
        this.sectionPage = sectionPage;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public int getSectionPage() {
        return sectionPage;
    }

    public void setSectionPage(int sectionPage) {
        this.sectionPage = sectionPage;
    }

}
