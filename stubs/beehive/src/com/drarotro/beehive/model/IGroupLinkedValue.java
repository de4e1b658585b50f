/*
 * Stand-in replacing the maker's keyword-matching library (com.drarotro.beehive), which can't be had.
 * Only the members the program calls; the engine is BeeHiveEngine.applyWeightedZone.
 */
package com.drarotro.beehive.model;

/**
 * Values that only count when all of them are found.
 */
public interface IGroupLinkedValue extends ILinkedValue {
    scala.collection.Iterable<ILinkedValue> getStreamKeywords();
}
