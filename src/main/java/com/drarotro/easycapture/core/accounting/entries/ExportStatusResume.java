package com.drarotro.easycapture.core.accounting.entries;

import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;

/**
 * Workflow status of a document before its entries are exported, and whether it blocks the export.
 */
public class ExportStatusResume {

    /**
     * The document id has no setter, so it is fixed at construction.
     */
    private String idDocument;
    private TaskStatus exportStatus;
    private boolean block;

    /**
     * The status and block flag can change later; the document id cannot.
     */
    public ExportStatusResume(String idDocument, TaskStatus exportStatus, boolean block) {
        this.idDocument = idDocument;
        this.exportStatus = exportStatus;
        this.block = block;
    }

    public String getIdDocument() {
        return idDocument;
    }

    public TaskStatus getExportStatus() {
        return exportStatus;
    }

    public void setExportStatus(TaskStatus exportStatus) {
        this.exportStatus = exportStatus;
    }

    /**
     * True when this document's status stops the export of entries.
     */
    public boolean getBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }
}
