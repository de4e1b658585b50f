/*
 * Contract for an axis-aligned rectangle with overlap, containment and size queries; Jackson
 * deserializes it as OBZone, whose constructor sorts the corners so that getX1 and getY1 are the
 * minima.
 */
package com.drarotro.module.smartengine.model.template.index.single.searchzone;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(as = OBZone.class)
public interface IOBZone {
	boolean isNullRectangle();
	/**
	 * In OBZone, corners are taken as given, so a zero or negative width or height counts as no
	 * overlap.
	 */
	boolean intersect(double pX1, double pY1, double pX2, double pY2);
	boolean intersect(IOBZone rectangle);
	IOBZone intersectionZone(IOBZone r);

	boolean contains(IOBZone zone);

	@Override
	boolean equals(Object o);

	double getX1();
	double getY1();
	double getX2();
	double getY2();

	// some utility to clarify the use of the previous rectangle
	double getCenterX();

	double getCenterY();

	double getWidth();

	double getHeight();
}
