/*
 * OCR form of the streamed file download. The target file goes in the OCR module's temporary
 * folder or the given container, and its extension matches the requested output format. The
 * constructors chain down to the two-argument one. The main constructor then sets the format and
 * id and opens the file stream, while the copy constructor reuses another command's stream.
 */
package com.drarotro.module.ocr.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.ADownloadFilesCommand;
import com.drarotro.module.command.ICommandWithSender;
import com.drarotro.module.ocr.OCROutput;
import com.drarotro.module.ocr.response.OCRSuccess;
import com.drarotro.module.response.IResponse;
import com.drarotro.module.utils.IHandleThrowable;
import com.drarotro.module.utils.OBModule;

import java.io.File;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.ActorSystem;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class DownloadOCRFilesCommand extends ADownloadFilesCommand implements IOCRCommand, ICommandWithSender {

  private OCROutput extension;
  /**
   * Stored as given and returned by getGeneratedID. It is 0 when the command is built through the
   * Jackson creator.
   */
  private int generatedID;



  public DownloadOCRFilesCommand(String operationID, ActorRef<IResponse> replyTo, ActorSystem<Void> actorSystem, OCRSuccess processOCRSuccess, File pDownloadContainer, OCROutput pExtention, int pGeneratedID, IHandleThrowable errorHandler) {
    this(operationID, replyTo);
    // This must be set before initSinkRef runs, because getPathName reads extension.value while it
    // builds the file name.
    extension = pExtention;
    generatedID = pGeneratedID;
    inputByte = initSinkRef(actorSystem, processOCRSuccess.getOriginFileName(), pDownloadContainer, errorHandler);
  }
  /**
   * A null container makes the file go in the OCR temporary folder under the original file name.
   */
  public DownloadOCRFilesCommand(String operationID, ActorContext<IResponse> context, OCRSuccess processOCRSuccess,  OCROutput pExtention, int pGeneratedID, IHandleThrowable errorHandler) {
    this(operationID, context, processOCRSuccess, null, pExtention, pGeneratedID, errorHandler);
  }
  public DownloadOCRFilesCommand(String operationID, ActorContext<IResponse> context, OCRSuccess processOCRSuccess, File pDownloadContainer, OCROutput pExtension, int pGeneratedID, IHandleThrowable errorHandler) {
    this(operationID, context.getSelf(), context.getSystem(), processOCRSuccess, pDownloadContainer, pExtension, pGeneratedID, errorHandler);
  }

  /**
   * Shares the other command's SinkRef, so both commands feed the same target file. Only the
   * operation id is new.
   */
  public DownloadOCRFilesCommand(String operationID, DownloadOCRFilesCommand imgCommand) {
    this(operationID, imgCommand.getReplyTo());
    this.inputByte = imgCommand.getInputByte();
    this.extension = imgCommand.getExtension();
    this.generatedID = imgCommand.getGeneratedID();
  }

  /*
   * Constructor used by serialization.
   */
  @JsonCreator
  public DownloadOCRFilesCommand(String operationID, ActorRef<IResponse> replyTo) {
    super(operationID, replyTo);
  }

  public OCROutput getExtension() {
    return extension;
  }

  @Override
  protected String getBaseFileName(String originFileName, File pDownloadContainer) {
    return getBaseFileName(originFileName, pDownloadContainer, OBModule.OCR);
  }

  /**
   * Appends the extension to the name built so far. For example, /x/scan with PDF gives
   * /x/scan.pdf.
   */
  @Override
  protected String getPathName(StringBuilder sb) {
    return (sb + "." + extension.value);
  }

  public int getGeneratedID() {
    return generatedID;
  }
}
