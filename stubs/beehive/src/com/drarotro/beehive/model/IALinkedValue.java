/*
 * Stand-in replacing the maker's keyword-matching library (com.drarotro.beehive), which can't be had.
 * Only the members the program calls; the engine is BeeHiveEngine.applyWeightedZone.
 */
package com.drarotro.beehive.model;

/**
 * A value linked to the object it identifies (a template id, a third-party id...): the scores are
 * given per associated object.
 */
public interface IALinkedValue extends ILinkedValue {
    Object associatedObject();
}
