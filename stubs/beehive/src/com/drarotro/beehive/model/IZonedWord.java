/*
 * Stand-in replacing the maker's keyword-matching library (com.drarotro.beehive), which can't be had.
 * Only the members the program calls; the engine is BeeHiveEngine.applyWeightedZone.
 */
package com.drarotro.beehive.model;

import scala.Option;

/**
 * A word of the document with its zone, in reading order.
 */
public interface IZonedWord {
    Option<IOBBeehiveZone> getZone();

    String getWord();
}
