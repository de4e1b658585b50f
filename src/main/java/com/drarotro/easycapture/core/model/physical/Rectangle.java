/*
 * An axis-aligned rectangle with normalized corners, backed by a Rectangle2D.Double that serves
 * the getters and the intersection tests. equals and hashCode compare the four stored coordinates,
 * while width, height, center and corners are derived on request. The overlap methods use
 * Rectangle2D.intersects, so edges that only touch, or a zero width or height, give no overlap,
 * while contains compares coordinates inclusively.
 */
package com.drarotro.easycapture.core.model.physical;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.beehive.model.IOBBeehiveZone;
import com.drarotro.common.db.OBSpecialDAORegister;

import java.awt.geom.Rectangle2D;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.codecs.pojo.annotations.BsonProperty;

@OBSpecialDAORegister
public class Rectangle implements IOBZone {

    private final double x1, y1, x2, y2;

    @JsonIgnore
    private final transient Rectangle2D.Double rectangle;

    @JsonCreator
    @BsonCreator
    public Rectangle(
            @JsonProperty("x1") @BsonProperty("x1") double x1,
            @JsonProperty("y1") @BsonProperty("y1") double y1,
            @JsonProperty("x2") @BsonProperty("x2") double x2,
            @JsonProperty("y2") @BsonProperty("y2") double y2) {
        // Corners are normalized so that x1 ≤ x2 and y1 ≤ y2, e.g. (10, 5, 2, 8) is stored as (2,
        // 5, 10, 8), and every getter relies on this.
        this.x1 = Math.min(x1, x2);
        this.y1 = Math.min(y1, y2);
        this.x2 = Math.max(x1, x2);
        this.y2 = Math.max(y1, y2);

        this.rectangle = new Rectangle2D.Double(this.x1, this.y1, this.x2 - this.x1 , this.y2 - this.y1);
    }

    public Rectangle() {
        this(0, 0, 0, 0);
    }

    @JsonIgnore
    @BsonIgnore
    public Point getCorner1() {
        return new Point(x1, y1);
    }

    @JsonIgnore
    @BsonIgnore
    public Point getCorner2() {
        return new Point(x2, y2);
    }

    @JsonIgnore
    @BsonIgnore
    public boolean isNullRectangle() {
        // All four coordinates at or below zero count as null, which covers the default (0,0,0,0)
        // and any rectangle lying entirely at non-positive coordinates.
        return x1 <= 0 && x2 <= 0 && y1 <= 0 && y2 <= 0;
    }

    public boolean isOverlap(double px1, double py1, double px2, double py2) {
       // The asserts run only when assertions are enabled. Coordinates passed out of order give a
       // negative size, and intersects then returns false.
       assert px1 <= px2;
       assert py1 <= py2;

        return this.rectangle.intersects(px1, py1, px2 - px1 , py2 - py1);
    }

    public boolean contains(IOBZone rj) {
        // Inclusive on every edge, so a rectangle contains itself.
        return x1 <= rj.getX1() && x2 >= rj.getX2() && y1 <= rj.getY1() && y2 >= rj.getY2();
    }

    public boolean isOverlap(IOBZone rj) {
        return rj != null && isOverlap(rj.getX1(), rj.getY1(), rj.getX2(), rj.getY2());
    }

    public boolean isInside(Point jp) {
        // The point is tested as a 1 by 1 square starting at it, so on the x axis the accepted
        // range is (x1 - 1, x2), e.g. on 0..10, x = -0.5 is inside and x = 10 is not.
        return jp != null && this.rectangle.intersects(jp.getX(), jp.getY(), 1 , 1);
    }

    @JsonIgnore
    @BsonIgnore
    public Point getCenter() {
        return new Point(getCenterX(), getCenterY());
    }

    @Override
    public double getX1() {
        return this.rectangle.getX();
    }

    @Override
    public double getY1() {
        return this.rectangle.getY();
    }

    @Override
    public double getX2() {
        // Computed from the backing rectangle as origin plus width, not read from the x2 field.
        return this.rectangle.getX() + this.rectangle.getWidth();
    }

    @Override
    public double getY2() {
        return this.rectangle.getY() + this.rectangle.getHeight();
    }

    @JsonIgnore
    @BsonIgnore
    public double getCenterX() {
        return getX1() + getWidth() / 2;
    }

    @JsonIgnore
    @BsonIgnore
    public double getCenterY() {
        return getY1() + getHeight() / 2;
    }

    @BsonIgnore
    public Rectangle2D.Double getRectangle() {
        return rectangle;
    }

    @JsonIgnore
    @BsonIgnore
    public double getWidth() {
        return this.rectangle.getWidth();
    }

    @JsonIgnore
    @BsonIgnore
    public double getHeight() {
        return this.rectangle.getHeight();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Rectangle rectangle = (Rectangle) o;
        // Double.compare keeps equality consistent with hashCode: 0.0 and -0.0 differ, and NaN
        // equals NaN.
        return Double.compare(rectangle.x1, x1) == 0 &&
                Double.compare(rectangle.x2, x2) == 0 &&
                Double.compare(rectangle.y1, y1) == 0 &&
                Double.compare(rectangle.y2, y2) == 0;
    }

    @Override
    public int hashCode() {
        long temp;
        int result;
        temp = Double.doubleToLongBits(x1);
        // Folds each double's 64 bits into 32 the way Double.hashCode does, then combines the
        // parts with the factor 31.
        result =  (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y1);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(x2);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y2);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Rectangle{" +
                "x1=" + x1 +
                ", y1=" + y1 +
                ", x2=" + x2 +
                ", y2=" + y2 +
                '}';
    }

    public boolean isRectangleIntersect(IOBZone pRectangle) {
        // The probe is built from the argument's x1, y1, width and height, so an argument with
        // zero width or height never intersects.
        return this.rectangle.intersects(new Rectangle2D.Double(pRectangle.getX1(),pRectangle.getY1(), pRectangle.getWidth(), pRectangle.getHeight()));
    }

    @JsonIgnore
    @BsonIgnore
    public boolean isEmpty() {
        return isNullRectangle();
    }

    public boolean intersect(IOBBeehiveZone pzone) {
        // Any IOBBeehiveZone is first copied into a normalized Rectangle before the intersection
        // test.
        return isRectangleIntersect(new Rectangle(pzone.getX1(), pzone.getY1(), pzone.getX2(), pzone.getY2()));
    }
}
