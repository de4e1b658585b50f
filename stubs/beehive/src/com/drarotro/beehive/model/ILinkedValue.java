/*
 * Stand-in replacing the maker's keyword-matching library (com.drarotro.beehive), which can't be had.
 * Only the members the program calls; the engine is BeeHiveEngine.applyWeightedZone.
 */
package com.drarotro.beehive.model;

/**
 * A value to look for in a document: its text.
 */
public interface ILinkedValue {
    String getValueAsString();
}
