package com.drarotro.easycapture.core.model.physical;

/**
 * A point of a page; y grows downwards. isRight(p) tells whether p lies to the right of this point,
 * and so on for the other sides.
 */
public class Point {

    private final double x;
    private final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public boolean isRight(Point p) {
        return p.x > x;
    }

    public boolean isLeft(Point p) {
        return p.x < x;
    }

    /**
     * Since y grows downwards, a smaller y means higher on the page.
     */
    public boolean isAbove(Point p) {
        return p.y < y;
    }

    /**
     * Each test looks at one axis only; a point with an equal coordinate is on neither side.
     */
    public boolean isBellow(Point p) {
        return p.y > y;
    }
}
