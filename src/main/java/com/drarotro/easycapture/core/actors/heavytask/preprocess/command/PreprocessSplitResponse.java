/*
 * Returns the result of a PDF split to the preprocess flow, together with the page groups that
 * were requested and the document indexes still to be OCR'd. The array and collection are stored
 * as given, so changes made elsewhere to them show through the getters.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFProcessSplitResponse;

import java.util.Collection;

public class PreprocessSplitResponse extends PreprocessCommand {
    private final PDFProcessSplitResponse response;
    private final int[][] pagesToSplit;
    private final Collection<Integer> docToOCR;

    public PreprocessSplitResponse(HostContext hostContext, HeavyTaskPriority priority, PDFProcessSplitResponse response, int[][] pPagesToSplit, Collection<Integer> docToOCR) {
        super(hostContext, priority);
        this.response = response;
        this.pagesToSplit = pPagesToSplit;
        this.docToOCR = docToOCR;
    }

    /**
     * Takes its host context and priority from the originating heavy-task command, so the response
     * keeps the request's priority. For example, a HIGH request yields a HIGH response.
     */
    public PreprocessSplitResponse(HeavyTaskCommand heavyTaskCommand, PDFProcessSplitResponse response, int[][] pPagesToSplit, Collection<Integer> docToOCR) {
        this(heavyTaskCommand.getHostContext(), heavyTaskCommand.getPriority(), response, pPagesToSplit, docToOCR);
    }


    public PDFProcessSplitResponse getResponse() {
        return response;
    }

    /**
     * Returns the same array reference that was passed in; it is not copied.
     */
    public int[][] getPagesToSplit() {
        return pagesToSplit;
    }

    public Collection<Integer> getDocToOCR() {
        return docToOCR;
    }
}
