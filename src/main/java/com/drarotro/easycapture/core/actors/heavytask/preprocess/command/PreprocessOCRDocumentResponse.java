/*
 * Wraps an OCR document result as a preprocess message and offers typed lookup of its additional
 * values. A lookup returns the stored value only when the key is present and the value is an
 * instance of the requested class; otherwise it returns the default.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.ocr.response.OCRDocumentResponse;

public class PreprocessOCRDocumentResponse extends PreprocessCommand {

    private final OCRDocumentResponse ocrDocumentResponse;

    public PreprocessOCRDocumentResponse(HostContext hostContext,
                                         HeavyTaskPriority priority,
                                         OCRDocumentResponse ocrDocumentResponse) {
        super(hostContext, priority);
        this.ocrDocumentResponse = ocrDocumentResponse;
    }

    /**
     * Reads the context straight from the response and fixes the priority at NORMAL, so a null
     * response fails here.
     */
    public PreprocessOCRDocumentResponse(OCRDocumentResponse ocrDocumentResponse) {
        this(ocrDocumentResponse.hostContext, HeavyTaskPriority.NORMAL, ocrDocumentResponse);
    }

    public OCRDocumentResponse getOcrDocumentResponse() {
        return ocrDocumentResponse;
    }

    public <T> T getAdditionalValue(String pKey,
                                   Class<T> pValue) {
        return getAdditionalValue(pKey, pValue, null);
    }

    public <T> T getAdditionalValue(String pKey,
                                   Class<T> pValue,
                                   T defaultValue) {
        if (pKey != null
                && ocrDocumentResponse != null
                && ocrDocumentResponse.getAdditionalValues() != null
                && ocrDocumentResponse.getAdditionalValues().containsKey(pKey)) {
            Object value = ocrDocumentResponse.getAdditionalValues().get(pKey);
            // A present key whose value is null or of another type yields the default; for
            // example, an Integer stored under the key and requested as String returns the
            // default.
            return pValue.isInstance(value) ? pValue.cast(value) : defaultValue;
        }

        return defaultValue;
    }
}
