/*
 * Contract for serving one source to the engine one part at a time, together with its part count.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.converter.sourceinformation;

import com.drarotro.module.smartengine.model.sourceinformation.OBSourceInformationPart;

public interface ISmartEngineSourceInformationConverter {
    OBSourceInformationPart get(int sourceInformationNumber);

    int getNbPart();
}
