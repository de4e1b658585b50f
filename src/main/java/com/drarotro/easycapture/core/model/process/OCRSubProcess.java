/*
 * Holds a sub-process identifier with a retry counter, which starts at zero unless a count is
 * given.
 */
package com.drarotro.easycapture.core.model.process;

public class OCRSubProcess {

    private String idProcess;
    private int nbTry;

    public OCRSubProcess(String pIdProcess, int pNbTry) {
        idProcess = pIdProcess;
        nbTry = pNbTry;
    }

    public OCRSubProcess(String pIdProcess) {
        this(pIdProcess, 0);
    }

    public int getNbTry() {
        return nbTry;
    }

    public void setNbTry(int nbTry) {
        this.nbTry = nbTry;
    }

    public String getIdProcess() {
        return idProcess;
    }

    public void setIdProcess(String idProcess) {
        this.idProcess = idProcess;
    }

    /**
     * Pre-increments, so the first call on a fresh instance returns 1.
     */
    public int incrementNbTry() {
        return ++nbTry;
    }
}
