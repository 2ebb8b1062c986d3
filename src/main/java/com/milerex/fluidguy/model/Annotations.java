package com.milerex.fluidguy.model;

/**
 * One marker on an image: x and y in percent of its width and height, and what it says.
 */
public class Annotations {

    private double x;
    private double y;
    private String comment;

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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
