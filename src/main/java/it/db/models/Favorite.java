/*
 * Holds one saved article as a serializable record: its text parts (text, headline, subheading,
 * subhead, caption, signature), where it came from (newspaper, edition and issue with their
 * descriptions, version, page number, article id), two paths, a data string, an archive flag and a
 * map of images. Every field is reached through plain getters and setters that store and return
 * values unchanged with no checks, so null and empty strings pass through as given.
 */
package it.db.models;

import it.taldalor.utility.SerializableSparseArray;

import java.io.Serializable;

public class Favorite implements Serializable
{

    /**
     * Five integer codes, one to five, declared for callers; nothing inside this class reads them,
     * and no field here is tied to them.
     */
    public final static int TEXT=1,HEADLINE=2,SUBHEADING=3,SUBHEAD=4,DATA=5;

    private int ID;

    private int article_id;

    private String text;

    private String headline;

    private String subheading;

    private String subhead;

    private String pathDB;

    private String signature;

    private String caption;

    private String pathImage;

    private String data;

    private String newspaper;

    private String newspaper_description;

    private String edition;

    private String edition_description;

    private String issue;

    private String issue_description;

    private String version;

    /**
     * Starts false on every new object and changes only through setInArchive.
     */
    private boolean inArchive=false;

    private int page_number;


    /**
     * Starts as an empty map, so getImages returns a usable map on a new object; only setImages
     * can make it null. Java serialization writes a Favorite as a whole, so this map and the
     * images inside it are written with it and need to be serializable too.
     */
    private SerializableSparseArray<Article.Image> images=new SerializableSparseArray<>();

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public String getNewspaper_description() {
        return newspaper_description;
    }

    public void setNewspaper_description(String newspaper_description) {
        this.newspaper_description = newspaper_description;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getEdition_description() {
        return edition_description;
    }

    public void setEdition_description(String edition_description) {
        this.edition_description = edition_description;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getIssue_description() {
        return issue_description;
    }

    public void setIssue_description(String issue_description) {
        this.issue_description = issue_description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getSubheading() {
        return subheading;
    }

    public void setSubheading(String subheading) {
        this.subheading = subheading;
    }

    public String getPathDB() {
        return pathDB;
    }

    public void setPathDB(String pathDB) {
        this.pathDB = pathDB;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isInArchive() {
        return inArchive;
    }

    public void setInArchive(boolean inArchive) {
        this.inArchive = inArchive;
    }

    public int getPage_number() {
        return page_number;
    }

    public void setPage_number(int page_number) {
        this.page_number = page_number;
    }

    /**
     * Stores the given map reference as is, replacing the default empty one; passing null leaves
     * the field null.
     */
    public void setImages(SerializableSparseArray<Article.Image> images) {
        this.images = images;
    }

    /**
     * Returns the held map itself, so changes the caller makes through it show up in this
     * Favorite.
     */
    public SerializableSparseArray<Article.Image> getImages() {
        return images;
    }
}
