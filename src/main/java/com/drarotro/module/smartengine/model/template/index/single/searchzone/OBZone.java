/*
 * Immutable axis-aligned rectangle that sorts its corners and caches width and height. Overlap
 * tests use strict inequalities, so rectangles that only share an edge do not intersect.
 * intersectionZone builds the overlap from the larger minima and the smaller maxima.
 */
package com.drarotro.module.smartengine.model.template.index.single.searchzone;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class OBZone implements IOBZone{
	private final double x1;
	private final double y1;
	private final double x2;
	private final double y2;

	/**
	 * Never negative, because the corners are sorted first.
	 */
	private final double width;
	private final double height;

	// coordinates are normalized so that (x1, y1) is the minimum corner
	@JsonCreator
	public OBZone(@JsonProperty("x1") double x1,
				  @JsonProperty("y1") double y1,
				  @JsonProperty("x2") double x2,
				  @JsonProperty("y2") double y2) {
		this.x1 = Math.min(x1,x2);
		this.y1 = Math.min(y1,y2);
		this.x2 = Math.max(x1,x2);
		this.y2 = Math.max(y1,y2);

		this.width = this.x2 - this.x1;
		this.height = this.y2 - this.y1;
	}

	private OBZone() {
		this(0,0,0,0);
	}

	@Override
	@JsonIgnore
	public boolean isNullRectangle() {
		// True when every coordinate is at or below zero, so (-5,-5,0,0) also counts; such a zone
		// intersects nothing.
		return (x1<=0) && (x2<=0) && (y1<=0) && (y2<=0);
	}

	@Override
	public boolean intersect(IOBZone rectangle) {
		return ((rectangle != null) && intersect(rectangle.getX1(),rectangle.getY1(),rectangle.getX2(),rectangle.getY2()));
	}

	@Override
	public IOBZone intersectionZone(IOBZone r) {
		// Returns null when there is no overlap; for example, (0,0,10,10) and (5,5,20,20) give
		// (5,5,10,10).
		if (!intersect(r)) return null;

		return new OBZone(
				Math.max ((double) getX1 (), (double) r.getX1 ()),
				Math.max((double) getY1 (), (double) r.getY1()),
				Math.min((double) getX2 (), (double) r.getX2()),
				Math.min((double) getY2 (), (double) r.getY2()));
	}

	@Override
	public boolean intersect(double pX1, double pY1, double pX2, double pY2) {
		// The arguments are not sorted, so reversed corners give a non-positive size and the
		// result is false.
		double pWidth = pX2 - pX1;
		double pHeight = pY2 - pY1;

		// (10,0,20,10) against (0,0,10,10) fails, because 10 < 10 is false.
		return !(isNullRectangle() || (pWidth <=0) || (pHeight<=0)) &&
				(pX1 + pWidth > getX1()) &&
				(pY1 + pHeight > getY1()) &&
				(pX1 < getX1() + getWidth()) &&
				(pY1 < getY1() + getHeight());
	}

	@Override
	public boolean contains(IOBZone zone) {
		// Inclusive on every edge, so a zone contains itself.
		return (x1 <= zone.getX1()) && (x2 >= zone.getX2()) && (y1 <= zone.getY1()) && (y2 >= zone.getY2());
	}

	@Override
	public double getX1(){
		return x1;
	}

	@Override
	public double getY1(){
		return y1;
	}

	@Override
	public double getX2(){
		return x2;
	}

	@Override
	public double getY2(){
		return y2;
	}

	// some utility to clarify the use of the previous rectangle

	@Override
	@JsonIgnore
	public double getCenterX() {
		// For example, x1=2 with width 6 gives 5.
		return this.getX1() + this.getWidth()/2;
	}

	@Override
	@JsonIgnore
	public double getCenterY() {
		return this.getY1() + this.getHeight()/2;
	}

	@Override
	@JsonIgnore
	public double getWidth() {
		return width;
	}

	@Override
	@JsonIgnore
	public double getHeight() {
		return height;
	}

	// Equality precision is 0.1
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		OBZone zone = (OBZone) o;
		// Each coordinate is compared separately: 0.05 and 0.12 match, but 0.05 and 0.16 do not.
		return Math.abs(zone.x1-x1)<0.1
				&& Math.abs(zone.y1-y1)<0.1
				&& Math.abs(zone.x2-x2)<0.1
				&& Math.abs(zone.y2-y2)<0.1;
	}

	@Override
	public int hashCode() {
		// Equality is approximate and not transitive, so no coordinate-based hash can agree with it.
		return Objects.hash(getClass());
	}
}
