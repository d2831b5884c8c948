package it.telnomex.rest.model.geometry;

import java.io.Serializable;

/**
 * Geometry of an article element (text, image or signature); article_id is the article it opens.
 */
public class GeometryElement extends Geometry implements Serializable {
    /**
     * 0 when never set, the int default, so a box without a row value points at article 0.
     */
    private int article_id;
    /**
     * Left at 0 unless the setter is called.
     */
    private int element;


    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public int getElement() {
        return element;
    }

    public void setElement(int element) {
        this.element = element;
    }
}
