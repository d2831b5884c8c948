package it.db.models;

import it.taldalor.utility.SerializableSparseArray;

import java.io.Serializable;

/**
 * An article read from the issue database. Elements are kept by type (Favorite.TEXT..SUBHEAD),
 * images by priority; both maps stay serializable because the article travels as an extra.
 */
public class Article implements Serializable
{

    /**
     * Row id of the article in the issue database.
     */
    private int id;

    private String signature;

    /**
     * Key is the element type; the value is all text of that type, joined by newlines in arrival
     * order.
     */
    private SerializableSparseArray<String> elements = new SerializableSparseArray<>();

    private SerializableSparseArray<Image> images = new SerializableSparseArray<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Elements arrive in priority order; a further element of a type already present (e.g. a
     * second text block) is appended on a new line.
     */
    public void addElement(int typeId, String content) {
        String previous = elements.get(typeId);
        // A null previous means the type is new. Any earlier value, even an empty one, gets a
        // newline before the new content.
        elements.put(typeId, previous == null ? content : previous + "\n" + content);
    }

    public SerializableSparseArray<String> getElements() {
        return elements;
    }

    public void addImage(int priority, String path, String caption) {
        // Keyed by priority alone, so a second image with the same priority replaces the first.
        images.put(priority, new Image(path, caption));
    }

    public SerializableSparseArray<Image> getImages() {
        return images;
    }

    /**
     * An image of the article: its path relative to the issue folder on the server and its caption.
     */
    public static class Image implements Serializable
    {

        private String path;

        private String caption;

        public Image(String path, String caption) {
            this.path = path;
            this.caption = caption;
        }

        public String getPath() {
            return path;
        }

        public String getCaption() {
            return caption;
        }
    }
}
