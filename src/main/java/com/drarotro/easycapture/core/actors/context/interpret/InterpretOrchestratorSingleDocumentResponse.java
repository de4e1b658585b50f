/*
 * Reply to a single-document interpretation request, holding the resulting document beans. The
 * list reference is stored and returned as passed, with no copy.
 */
package com.drarotro.easycapture.core.actors.context.interpret;

import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.util.List;

public class InterpretOrchestratorSingleDocumentResponse {
    private final List<DocumentBean> documentBeans;
    public InterpretOrchestratorSingleDocumentResponse(List<DocumentBean> documentBeans) {
        this.documentBeans = documentBeans;
    }

    public List<DocumentBean> getDocumentBeans() {
        return documentBeans;
    }
}
