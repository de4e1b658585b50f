/*
 * Stand-in replacing the maker's keyword-matching library (com.drarotro.beehive), which can't be had.
 * Only the members the program calls; the engine is BeeHiveEngine.applyWeightedZone.
 */
package com.drarotro.beehive.model;

/**
 * A zone by its corners, (x1, y1) top left and (x2, y2) bottom right.
 */
public interface IOBBeehiveZone {
    double getX1();

    double getY1();

    double getX2();

    double getY2();
}
