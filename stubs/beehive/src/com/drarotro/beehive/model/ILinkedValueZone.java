/*
 * Stand-in replacing the maker's keyword-matching library (com.drarotro.beehive), which can't be had.
 * Only the members the program calls; the engine is BeeHiveEngine.applyWeightedZone.
 */
package com.drarotro.beehive.model;

import scala.Option;

/**
 * A value that only counts when found inside its zone (in pixels), when it has one.
 */
public interface ILinkedValueZone extends ILinkedValue {
    Option<IOBBeehiveZone> optionValueZone();
}
