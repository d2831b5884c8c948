/*
 * Holds a page box's position, size and flags as plain fields, set one at a time from the issue
 * database. Only subclasses are built, and every field is a primitive, so serializing a subclass
 * carries them all.
 */
package it.telnomex.rest.model.geometry;

import java.io.Serializable;

/**
 * A box on a page, read from the issue database; the subclasses say whether it opens an article
 * element or jumps to another page.
 */
public abstract class Geometry implements Serializable {
    private int id;
    private int page;
    /**
     * jump and priority are stored as read; this class attaches no behaviour to them.
     */
    private boolean jump;
    private int priority;
    /**
     * Coordinates and size are doubles kept as the database gives them, with no conversion.
     */
    private double x;
    private double y;
    private double width;
    private double height;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isJump() {
        return jump;
    }

    public void setJump(boolean jump) {
        this.jump = jump;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
