/*
 * Marker interface for OCR commands that lists their Jackson subtype names.
 */
package com.drarotro.module.ocr.command;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.drarotro.module.command.ICommand;

/**
 * Each name here lets Jackson map a written type name, such as the one WorkCommand writes for its
 * inner command, back to the matching OCR class.
 */
@JsonSubTypes({
  @JsonSubTypes.Type(value = DownloadOCRFilesCommand.class, name = "DownloadOCRFilesCommand"),
  @JsonSubTypes.Type(value = NeedOCRWorkerCommand.class, name = "NeedOCRWorkerCommand"),
  @JsonSubTypes.Type(value = NoOCRWorkCommand.class, name = "NoOCRWorkCommand"),
  @JsonSubTypes.Type(value = OCRBroadCastGotWorkCommand.class, name = "OCRBroadCastGotWorkCommand"),
  @JsonSubTypes.Type(value = SendOCRFileCommand.class, name = "SendOCRFileCommand"),
  @JsonSubTypes.Type(value = WorkOCRCommand.class, name = "WorkOCRCommand"),
  @JsonSubTypes.Type(value = WorkerOCRSayIdleCommand.class, name = "WorkerOCRSayIdleCommand"),
  @JsonSubTypes.Type(value = WrongOCRCommand.class, name = "WrongOCRCommand"),
})
public interface IOCRCommand extends ICommand {

}
