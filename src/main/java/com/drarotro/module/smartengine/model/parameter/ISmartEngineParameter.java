/*
 * Read view of the count of source parts and the engine's iteration limits; Jackson builds it as
 * SmartEngineParameter.
 */
package com.drarotro.module.smartengine.model.parameter;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(as = SmartEngineParameter.class)
public interface ISmartEngineParameter {

	int getNbSourceInformationPart();

	int getMaxInformationPartToInterpretFromStart();

	int getMaxInformationPartToInterpretFromEnd();

	boolean hasEnoughInformation();

	int getMaxArticleLineIteration();
}
