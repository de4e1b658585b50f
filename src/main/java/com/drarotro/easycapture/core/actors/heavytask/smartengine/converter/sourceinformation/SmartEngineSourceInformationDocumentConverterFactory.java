/*
 * Builds document source-information converters, holding the injected detection DAO factory so
 * that each converter can attach a DAO to its document.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.converter.sourceinformation;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDaoFactory;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;

import javax.inject.Inject;

public class SmartEngineSourceInformationDocumentConverterFactory {

    private final DocumentDetectionDaoFactory documentDetectionDaoFactory;

    @Inject
    public SmartEngineSourceInformationDocumentConverterFactory(DocumentDetectionDaoFactory documentDetectionDaoFactory) {
        this.documentDetectionDaoFactory = documentDetectionDaoFactory;
    }


    /**
     * A new converter is created on every call, so each document gets its own capturePage state.
     */
    public ISmartEngineSourceInformationConverter build(HostContext hostContext, RDocument document, String documentBeanID) {
        return new SmartEngineSourceInformationDocumentConverter(documentDetectionDaoFactory, hostContext, document, documentBeanID);
    }
}
