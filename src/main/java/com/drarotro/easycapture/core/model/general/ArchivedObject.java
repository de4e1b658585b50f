/*
 * Running archive counts for bundles and documents, plus a total count-down figure. The update
 * methods add a delta to the current count, while the setters overwrite it. toString gives
 * JSON-like text that AppInformation embeds in its own toString.
 */
package com.drarotro.easycapture.core.model.general;

public class ArchivedObject {
    private long nbArchivedBundles;
    private long nbArchivedDocuments;
    private long totalCountDown;

    public ArchivedObject(long nbArchivedBundles, long nbArchivedDocuments, long totalCountDown) {
        this.nbArchivedBundles = nbArchivedBundles;
        this.nbArchivedDocuments = nbArchivedDocuments;
        this.totalCountDown = totalCountDown;
    }

    /**
     * Both counts start at 0. totalCountDown is not assigned, so it keeps the long default of 0.
     */
    public ArchivedObject() {
        this.nbArchivedBundles = 0;
        this.nbArchivedDocuments = 0 ;
    }

    public long getNbArchivedBundles() {
        return nbArchivedBundles;
    }

    public void setNbArchivedBundles(long nbArchivedBundles) {
        this.nbArchivedBundles = nbArchivedBundles;
    }

    /**
     * Adds the delta, so 5 archived plus 3 gives 8, and a negative value lowers the count.
     */
    public void updateArchivedBundles(long nbNewBundle) {
        this.nbArchivedBundles += nbNewBundle;
    }

    public void updateArchivedDocuments(long nbNewDocument) {
        this.nbArchivedDocuments += nbNewDocument;
    }

    public long getNbArchivedDocuments() {
        return nbArchivedDocuments;
    }

    public void setNbArchivedDocuments(long nbArchivedDocuments) {
        this.nbArchivedDocuments = nbArchivedDocuments;
    }

    public long getTotalCountDown() {
        return totalCountDown;
    }

    public void setTotalCountDown(long totalCountDown) {
        this.totalCountDown = totalCountDown;
    }

    @Override
    public String toString() {
        return "{\"nbArchivedBundles\":" + nbArchivedBundles + ",\"nbArchivedDocuments\":" + nbArchivedDocuments + ",\"totalCountDown\":" + totalCountDown + "}";
    }
}
