/*
 * Requests a thumbnail of a single page. It extends the general thumbnail command, which holds the
 * document bean, image format, DPI and the pSaveInBDD flag, and adds the page number, the input
 * file to render and a reply target. The reply target is typed as Object, so any kind of message
 * can be sent back to it.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.module.pdf.ImgFormat;

import java.io.File;

import org.apache.pekko.actor.typed.ActorRef;

public class PDFProcessOneThumbnailCommand extends PDFProcessThumbnailCommand {

    private final int numPage;
    /**
     * Typed as Object, so this command does not fix what type the reply has.
     */
    private final ActorRef<Object> replyTo;

    private final File inputFile;

    public PDFProcessOneThumbnailCommand(HostContext hostContext, HeavyTaskPriority priority,
                                         DocumentBean pBean, ImgFormat pImgFormat, int pDPI, int pNumPage,
                                         ActorRef<Object> pDocumentFileActorRef, boolean pSaveInBDD,
                                         final File pInputFile) {
        super(hostContext, priority,
                pBean, pImgFormat, pDPI, pSaveInBDD);
        this.numPage = pNumPage;
        this.replyTo = pDocumentFileActorRef;
        this.inputFile = pInputFile;
    }

    public int getNumPage() {
        return numPage;
    }

    public ActorRef<Object> getReplyTo() {
        return replyTo;
    }

    public File getInputFile() {
        return inputFile;
    }
}
