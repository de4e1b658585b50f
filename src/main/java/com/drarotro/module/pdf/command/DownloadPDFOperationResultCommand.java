/*
 * Command for downloading one result file of a PDF operation, naming the saved file from its index
 * and image format. The full constructor first runs the deserialization constructor, then records
 * the index and format, then opens the sink through the inherited download logic. The two
 * overridden name hooks feed that inherited logic: the base name is scoped to the PDF utilities
 * module, and the path name appends the padded index and the extension.
 */
package com.drarotro.module.pdf.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.ADownloadFilesCommand;
import com.drarotro.module.command.ICommandWithSender;
import com.drarotro.module.pdf.ImgFormat;
import com.drarotro.module.response.IResponse;
import com.drarotro.module.utils.IHandleThrowable;
import com.drarotro.module.utils.OBModule;

import java.io.File;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.ActorSystem;

public class DownloadPDFOperationResultCommand extends ADownloadFilesCommand implements IPDFUtilsCommand, ICommandWithSender {

    private int fileNumber;
    private ImgFormat imgFormat;

    public DownloadPDFOperationResultCommand(String operationID, ActorRef<IResponse> replyTo, ActorSystem<Void> actorSystem, File pDownloadContainer, int pFileNumber, ImgFormat pImgFormat, IHandleThrowable errorHandler) {
        this(operationID, replyTo);
        fileNumber = pFileNumber;
        imgFormat = pImgFormat;

        // Builds the stream reference with the inherited initSinkRef, aimed at pDownloadContainer,
        // and stores it in the inherited inputByte field.
        this.inputByte = initSinkRef(actorSystem, "", pDownloadContainer, errorHandler);
    }

    /**
     * Deserialization constructor; it sets neither fileNumber nor imgFormat, so they stay 0 and
     * null on instances built this way.
     */
    @JsonCreator
    public DownloadPDFOperationResultCommand(String operationID, ActorRef<IResponse> replyTo) {
        super(operationID, replyTo);
    }

    public int getFileNumber() {
        return fileNumber;
    }

    public ImgFormat getImgFormat() {
        return imgFormat;
    }

    @Override
    protected String getBaseFileName(String originFileName, File pDownloadContainer) {
        // Delegates to the inherited three-argument overload, tagging the name with the PDFUtils
        // module.
        return getBaseFileName(originFileName, pDownloadContainer, OBModule.PDFUtils);
    }

    @Override
    protected String getPathName(StringBuilder baseFileNameBuilder) {
        // Pads the file number to four digits and adds the canonical extension, so base "out_",
        // number 7 and JPG give "out_0007.jpg"; numbers above 9999 keep all their digits, so 12345
        // stays "12345".
        return baseFileNameBuilder + String.format("%04d", fileNumber) + "." + imgFormat.getValue();
    }

}
