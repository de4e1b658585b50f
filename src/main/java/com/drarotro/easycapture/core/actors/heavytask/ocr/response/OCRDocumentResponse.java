/*
 * Message carrying one OCR run's input file and source document bean, the beans produced from it
 * and a map of extra values, with the host context passed to ContextActorMessage. The fields are
 * final, but the list and map are stored and returned as the same instances the constructor got,
 * so callers share them.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.response;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.messages.ContextActorMessage;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.io.File;
import java.util.List;
import java.util.Map;

public class OCRDocumentResponse extends ContextActorMessage {

    private final Map<String, Object> additionalValues;
    private final DocumentBean originalBean;
    private final List<DocumentBean> outputBeans;
    private final File inputFile;

    /**
     * No argument is checked for null, and pFile is what getInputFile returns.
     */
    public OCRDocumentResponse(final File pFile, final DocumentBean originalBean, final List<DocumentBean> outputBeans, final Map<String, Object> additionalValues,
            final HostContext pHostContext) {
        super(pHostContext);
        this.inputFile = pFile;
        this.originalBean = originalBean;
        this.outputBeans = outputBeans;
        this.additionalValues = additionalValues;
    }

    public DocumentBean getOriginalBean() {
        return originalBean;
    }

    public List<DocumentBean> getOutputBeans() {
        return outputBeans;
    }

    public File getInputFile() {
        return inputFile;
    }

    public Map<String, Object> getAdditionalValues() {
        return additionalValues;
    }
}
