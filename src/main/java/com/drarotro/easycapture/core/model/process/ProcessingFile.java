/*
 * Tracks one source file, the OCR sub-processes attached to it by identifier, and a state that
 * starts as PENDING and can be moved to ERROR once. Sub-process identifiers are kept unique, and
 * retry counts are updated through the file by identifier.
 */
package com.drarotro.easycapture.core.model.process;

import com.drarotro.common.utils.ListOperationUtils;

import java.util.ArrayList;
import java.util.List;

public class ProcessingFile {

    public enum STATE {

        PENDING,
        ERROR,
    }

    private String sourcePath;
    private List<OCRSubProcess> ocrSubProcesses;
    private STATE state;

    public ProcessingFile(final String sourcePath) {
        this(sourcePath, new ArrayList<>());
    }

    public ProcessingFile(final String sourcePath, final List<OCRSubProcess> pOcrSubProcesses) {
        this.sourcePath = sourcePath;
        this.ocrSubProcesses = pOcrSubProcesses;
        state = STATE.PENDING;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(final String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public List<OCRSubProcess> getOcrSubProcesses() {
        return ocrSubProcesses;
    }

    public void setOcrSubProcesses(final List<OCRSubProcess> ocrSubProcesses) {
        this.ocrSubProcesses = ocrSubProcesses;
    }

    /**
     * Null or already present identifiers are refused with false; matching uses equals, so adding
     * a second "a" is rejected.
     */
    public boolean addSubProcess(final String subDocumentID) {
        if (subDocumentID == null
                || ocrSubProcesses.stream().anyMatch(o -> o.getIdProcess() != null && o.getIdProcess().equals(subDocumentID))) {
            return false;
        }
        return ocrSubProcesses.add(new OCRSubProcess(subDocumentID));
    }

    /**
     * Returns -1 for a null or unknown identifier, otherwise the sub-process's new count.
     */
    public int incrementNbTry(final String pSubProcessID) {
        if (pSubProcessID == null) {
            return -1;
        }
        OCRSubProcess ocrP = ListOperationUtils.firstOrDefault(ocrSubProcesses, o -> o.getIdProcess() != null && o.getIdProcess().equals(pSubProcessID));
        return ocrP != null ? ocrP.incrementNbTry() : -1;
    }

    /**
     * Synchronized so that, among concurrent callers, only the first to find the state not yet
     * ERROR gets true; every later call returns false.
     */
    public synchronized boolean moveInError() {
        if (state != STATE.ERROR) {
            this.state = STATE.ERROR;
            return true;
        }
        return false;
    }

}
