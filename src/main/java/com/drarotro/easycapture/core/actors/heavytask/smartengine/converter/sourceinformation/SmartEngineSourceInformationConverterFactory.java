/*
 * Chooses the engine source-information converter that matches the runtime type of a capture
 * source. A document source is passed to the document converter factory, which also attaches a
 * detection DAO. A fake source gets a converter wrapped directly around it.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.converter.sourceinformation;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.fdocument.FakeSourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;

import javax.inject.Inject;

public class SmartEngineSourceInformationConverterFactory {

    private final SmartEngineSourceInformationDocumentConverterFactory smartEngineSourceInformationDocumentConverterFactory;

    @Inject
    public SmartEngineSourceInformationConverterFactory(SmartEngineSourceInformationDocumentConverterFactory smartEngineSourceInformationDocumentConverterFactory) {
        this.smartEngineSourceInformationDocumentConverterFactory = smartEngineSourceInformationDocumentConverterFactory;
    }

    /**
     * Any other source type, including a null source, returns null, so callers must check the
     * result before calling get or getNbPart.
     */
    public ISmartEngineSourceInformationConverter get(HostContext hostContext, ISourceInformation sourceInformation, String documentBeanID) {
        if (sourceInformation instanceof RDocument) {
            return smartEngineSourceInformationDocumentConverterFactory.build(hostContext, (RDocument) sourceInformation, documentBeanID);
        }

        if (sourceInformation instanceof FakeSourceInformation) {
            return new SmartEngineSourceInformationFakeConverter(((FakeSourceInformation) sourceInformation));
        }


        return null;
    }
}
