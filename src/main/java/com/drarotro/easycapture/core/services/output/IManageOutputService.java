package com.drarotro.easycapture.core.services.output;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;
import java.util.concurrent.CompletionStage;

/**
 * This interface describes managing all the output related logic.
 */
public interface IManageOutputService {

	/**
	 * Sends the given document through its output connectors.
	 *
	 * @param documentBean The documentBean that needs to be sent.
	 * @param user         The user that caused this action.
	 * @param async        Whether this is done async.
	 * @param isRequired   Whether the output is required.
	 */
	void sendOutput(DocumentBean documentBean, OBUser user, boolean async, boolean isRequired);

	/**
	 * Fills in the outputInformation of the document.
	 *
	 * @param documentBean The documentBean for which the output connector information needs to be filled.
	 * @param user         The user that initiated this action.
	 * @return a stage that completes when the information has been filled.
	 */
	CompletionStage<Void> fillOutputInformation(DocumentBean documentBean, OBUser user);

	/**
	 * Asynchronously processes the outputs of the given documents.
	 *
	 * @param documentIds   The ids of the documents that need to be sent through the output connectors.
	 * @param outputTrigger The trigger of this action.
	 * @param state         The state the document needs to have in order for the connector to work on it.
	 * @param user          The user that caused this action.
	 */
	void doOutputAsync(List<String> documentIds, OutputTrigger outputTrigger, DocumentState state, OBUser user);


}
