/*
 * Mutable holder pairing a string id with an int count; it can be filled field by field through
 * the no-argument constructor and setters, or set at once through the two-argument constructor.
 */
package com.drarotro.common.db;

public class DBCount {
    private String id;
    private int nbCount;

    public DBCount(String pId, int nbCount) {
        this.id=pId;
        this.nbCount=nbCount;
    }

    public DBCount() {
    }

    public Object getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNbCount() {
        return nbCount;
    }

    public void setNbCount(int nbCount) {
        this.nbCount = nbCount;
    }
}
