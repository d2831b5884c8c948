/*
 * Adds an int to_page value to Geometry, with a getter and setter, and marks the type
 * Serializable.
 */
package it.telnomex.rest.model.geometry;

import java.io.Serializable;

public class GeometryJump extends Geometry implements Serializable {
    private int to_page;


    public int getTo_page() {
        return to_page;
    }

    public void setTo_page(int to_page) {
        this.to_page = to_page;
    }
}
