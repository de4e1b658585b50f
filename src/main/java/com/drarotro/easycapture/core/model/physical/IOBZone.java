package com.drarotro.easycapture.core.model.physical;

import com.drarotro.beehive.model.IOBBeehiveZone;

/**
 * A zone of a page, from its top-left corner (x1, y1) to its bottom-right corner (x2, y2).
 */
public interface IOBZone extends IOBBeehiveZone {

    /**
     * With y growing downwards, the top-left corner has the smaller values: x1 <= x2 and y1 <= y2.
     */
    double getX1();

    double getY1();

    double getX2();

    double getY2();

    double getCenterX();

    double getCenterY();

    double getWidth();

    double getHeight();

    boolean isNullRectangle();

    Point getCorner1();

    Point getCorner2();

    Point getCenter();

    boolean contains(IOBZone zone);
}
