/*
 * Common message type of the PDF utilities module, covering worker requests, file uploads for each
 * operation, result downloads, work wrappers, idle and broadcast notices, and error replies.
 */
package com.drarotro.module.pdf.command;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.drarotro.module.command.ICommand;

/**
 * Registers all twelve concrete PDF messages as Jackson subtypes under their simple class names,
 * so serialized commands can be read back as the right class; a new command class needs its own
 * entry in this list.
 */
@JsonSubTypes({
                  @JsonSubTypes.Type(value = DownloadPDFOperationResultCommand.class, name = "DownloadPDFOperationResultCommand"),
                  @JsonSubTypes.Type(value = NeedPDFToolsWorkerCommand.class, name = "NeedPDFToolsWorkerCommand"),
                  @JsonSubTypes.Type(value = NoPDFUtilsWorkCommand.class, name = "NoPDFUtilsWorkCommand"),
                  @JsonSubTypes.Type(value = SendCountPagesCommand.class, name = "SendCountPagesCommand"),
                  @JsonSubTypes.Type(value = SendImgCommand.class, name = "SendImgCommand"),
                  @JsonSubTypes.Type(value = SendRotateCommand.class, name = "SendRotateCommand"),
                  @JsonSubTypes.Type(value = PDFUtilsBroadCastGotWorkCommand.class, name = "PDFUtilsBroadCastGotWorkCommand"),
                  @JsonSubTypes.Type(value = SendMergeCommand.class, name = "SendMergeCommand"),
                  @JsonSubTypes.Type(value = SendSplitCommand.class, name = "SendSplitCommand"),
                  @JsonSubTypes.Type(value = WorkerPDFSayIdleCommand.class, name = "WorkerPDFSayIdleCommand"),
                  @JsonSubTypes.Type(value = WorkPDFUtilsCommand.class, name = "WorkPDFUtilsCommand"),
                  @JsonSubTypes.Type(value = WrongPDFUtilsCommand.class, name = "WrongPDFUtilsCommand")
              })
public interface IPDFUtilsCommand extends ICommand {
}
