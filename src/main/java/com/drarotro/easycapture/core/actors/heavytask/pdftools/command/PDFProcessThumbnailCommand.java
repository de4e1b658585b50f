/*
 * Describes a thumbnail job for one document, keeping the bean's file ID and filename, the image
 * format, the DPI and whether to save the result. registerFileOnProcessingQueue and
 * unregisterFileFromProcessingQueue mark the file as in progress, then done, in the host's file
 * processing context under one shared key, so they belong around the work in that order.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.module.pdf.ImgFormat;

public class PDFProcessThumbnailCommand extends PDFToolsActionCommand {

    private final String fileID;
    private final String fileName;
    private final int dpi;
    private final ImgFormat imgFormat;
    private final boolean saveInBDD;

    /**
     * pBean must not be null, because its getters are called at once; only its ID and filename are
     * kept, not the bean.
     */
    public PDFProcessThumbnailCommand(HostContext hostContext, HeavyTaskPriority priority, DocumentBean pBean, ImgFormat pImgFormat, int pDPI, boolean pSaveInBDD) {
        super(hostContext, priority);
        this.dpi = pDPI;
        this.fileID = pBean.getFileId();
        this.fileName = pBean.getFilename();
        this.imgFormat = pImgFormat;
        this.saveInBDD = pSaveInBDD;
    }

    public String getFileID() {
        return fileID;
    }

    public ImgFormat getImgFormat() {
        return imgFormat;
    }

    public int getDpi() {
        return dpi;
    }

    @Override
    public String getFilename() {
        return fileName;
    }

    public boolean getSaveInBDD() {
        return saveInBDD;
    }

    public void registerFileOnProcessingQueue() {
        // on déclare que ce fichier est en cours de traitement
        if (getFilename() != null && getFileID() != null && getHostContext() != null && getHostContext().getFileProcessingContext() != null) {
            getHostContext().getFileProcessingContext().tryToRegisterFileProcessingToThumbnail(getFilename() + "[" + getFileID() + "]");
        }
    }

    public void unregisterFileFromProcessingQueue() {
        // fin de l'action, on déclare que ce fichier est terminé
        if (getFilename() != null && getFileID() != null && getHostContext() != null && getHostContext().getFileProcessingContext() != null) {
            getHostContext().getFileProcessingContext().unRegisterFileProcessingToThumbnail(getFilename() + "[" + getFileID() + "]");
        }
    }

}
