/*
 * Keeps one document's output records, each tied to an output connector by its connector output
 * ID, together with the document's success and failure states and a list of pending DMS comments.
 * initOutput looks up the record for a connector, has the connector create one if it is absent,
 * stores it through putOutputs (which keeps one entry per ID), then marks it IN_PROGRESS;
 * removeOldOutputs later drops unsent records whose connector is no longer configured. The boolean
 * queries sum up record states, and the DMS methods first narrow the list to DocumentOutputDMS
 * records. Derived getters carry @JsonIgnore/@BsonIgnore so serializers do not store them as
 * fields.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.users.DMSUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@OBSpecialDAORegister
public class DocumentOutputs {
	
	/**
	 * May be null: the default constructor leaves it null, and getWaitingComments(String) treats
	 * null as empty.
	 */
	private List<DMSComment> waitingComments;

	/**
	 * putOutputs keeps at most one entry per connector output ID, but the constructor and
	 * setOutputs accept any list, including null, which every method here tolerates.
	 */
	private List<DocumentOutput> outputs;
	
	/** Documents states */
	private DocumentState stateSuccess;
	private DocumentState stateFail;

	public DocumentOutputs() {
		// Starts with a mutable empty list so putOutputs and removeOldOutputs can change it;
		// states and comments start as null.
		this(new ArrayList<>(), null, null, null);
	}

	/**
	 * Lists are stored as passed, not copied; outputs must be mutable, because removeIf on an
	 * immutable list throws UnsupportedOperationException.
	 */
	public DocumentOutputs(List<DocumentOutput> outputs, DocumentState stateSuccess, DocumentState stateFail, List<DMSComment> waitingComments) {
		this.outputs = outputs;
		this.stateSuccess = stateSuccess;
		this.stateFail = stateFail;
		this.waitingComments = waitingComments;
	}

	public void putOutputs(DocumentOutput pDocumentOutput) {
		if (pDocumentOutput == null) 
			return;
		if (outputs == null)
			outputs = new ArrayList<>();
		// delete the old entries
		outputs.removeIf(o -> Objects.equals(pDocumentOutput.getConnectorOutputID(), o.getConnectorOutputID()));
		// add the new one
		outputs.add(pDocumentOutput);
	}

	public DocumentOutput getOutputByKey(String connectorID) {
		// Returns the first record in list order; a null connectorID matches a record whose ID is
		// null.
		return (outputs == null || outputs.isEmpty()) ? null : outputs.stream().filter(o -> Objects.equals(o.getConnectorOutputID(), connectorID)).findFirst().orElse(null);
	}

	public <T extends DocumentOutput> T getOutputByKey(String connectorID, Class<T> clazz) {
		if (clazz == null)
			return null;
		DocumentOutput documentOutput = getOutputByKey(connectorID);
		// isInstance is false for null, so a missing record and a record of another type both give
		// null.
		return clazz.isInstance(documentOutput) ? clazz.cast(documentOutput) : null;
	}

	public <T extends DocumentOutput> List<T> getOutputByClass(Class<T> clazz) {
		// A null list or a null class gives the immutable Collections.emptyList().
		return outputs == null || clazz == null ? Collections.emptyList() : ListOperationUtils.filterAndCastList(outputs, clazz);
	}

	/**
	 * @return TRUE if all documentOutput of the type are not in FAILED state.
	 */
	@JsonIgnore
	public <T extends DocumentOutput> boolean isNotFailed(Class<T> clazz) {
		// allMatch on an empty stream is true, so a class with no records counts as not failed.
		return getOutputByClass(clazz).stream().allMatch(d -> d.getState() != DocumentOutput.STATE.FAILED);		
	}

	/**
	 * @return TRUE if all DocumentOutput outOS are not in FAILED state.
	 */
	@JsonIgnore
	@BsonIgnore
	public boolean isNotFailed() {
		return outputs == null || outputs.stream().allMatch(d -> d.getState() != DocumentOutput.STATE.FAILED);
	}
	
	/**
	 * @return TRUE if at least one documentOutput outOS is in SENT state.
	 */
	@JsonIgnore	
	public <T extends DocumentOutput> boolean isAtLeastOneSentSuccess(Class<T> clazz) {
		// anyMatch on an empty stream is false, so no records of the class means no success.
		return getOutputByClass(clazz).stream().anyMatch(d -> d.getState() == DocumentOutput.STATE.SENT);		
	}
	
	/** @return TRUE if all file outputs are in SENT state. Or if there is no file output. */
	@JsonIgnore	
	@BsonIgnore
	public boolean isSentSuccess() {
		// Vacuously true for null or empty; for example [SENT, WAITING] gives false and [] gives
		// true.
		return outputs == null || outputs.isEmpty() || outputs.stream().allMatch(o -> o.getState() == DocumentOutput.STATE.SENT);
	}

	@JsonIgnore	
	@BsonIgnore
	public boolean isOutputWaiting() {
		// False when outputs is null; the same holds for isOutputInProgress.
		return outputs != null && outputs.stream().anyMatch(o -> o.getState() == DocumentOutput.STATE.WAITING);
	}

	@JsonIgnore	
	@BsonIgnore
	public boolean isOutputInProgress() {
		return outputs != null && outputs.stream().anyMatch(o -> o.getState() == DocumentOutput.STATE.IN_PROGRESS);
	}

	/** @return TRUE if at least one outOS is in FAILED state. */
	@JsonIgnore	
	@BsonIgnore
	public boolean hasOutputFailed() {
		// False for a null or empty list.
		return (outputs != null && !outputs.isEmpty()) && outputs.stream().anyMatch(o -> o.getState() == DocumentOutput.STATE.FAILED);
	}

	public List<DocumentOutput> getOutputByState(DocumentOutput.STATE outputState) {
		// Null entries are skipped, and the result is a new list that is separate from outputs.
		return outputs == null ? Collections.emptyList() : outputs.stream().filter(o -> o != null && o.getState() == outputState).collect(Collectors.toList());
	}
		
	/**
	 * @return TRUE if the Document has all its files in SENT state.
	 */
	@JsonIgnore	
	@BsonIgnore
	public boolean isSent() {
		// Unlike isSentSuccess, an empty or null list gives false here.
		return (outputs != null && !outputs.isEmpty()) &&  isSentSuccess();
	}

	public List<DocumentOutput> getOutputs() {
		// Returns the live list, so callers' changes affect this object.
		return outputs;
	}

	public void setOutputs(List<DocumentOutput> outputs) {
		this.outputs = outputs;
	}

	public DocumentState getStateSuccess() {
		return stateSuccess;
	}

	public void setStateSuccess(DocumentState stateSuccess) {
		this.stateSuccess = stateSuccess;
	}

	public DocumentState getStateFail() {
		return stateFail;
	}

	public void setStateFail(DocumentState stateFail) {
		this.stateFail = stateFail;
	}

	
	
		
	///////////////////////////////////////
	// EXTERNAL TASK MANAGEMENT
	///////////////////////////////////////
	
	/**
	 * Search for a task that matches this user, and returns it.
	 */
	public DMSTask getFirstExternalTask(DMSUser user) {
		List<DocumentOutputDMS> docsO = getOutputByClass(DocumentOutputDMS.class);
		// Checks DMS records in list order and returns the first non-null task for the user, or
		// null.
		return docsO.stream().map(d -> d.getTask(user)).filter(Objects::nonNull).findFirst().orElse(null);
	}
	
	/**
	 * Reset external task ID
	 */
	public void resetExternalTask(String idValidatedTask) {
		// A null or empty ID does nothing.
		if(idValidatedTask == null || idValidatedTask.isEmpty()) {
			return;
		}
		
		// Every DMS record whose hasTask matches has null passed to setTasks, not just the matched
		// task.
		getOutputByClass(DocumentOutputDMS.class).stream()
			.filter(d -> d.hasTask(idValidatedTask))
			.forEach(d -> d.setTasks(null));
	}
	
	
	///////////////////////////////////////
	// DMS TASK MANAGEMENT
	///////////////////////////////////////
	
	@JsonIgnore
	@BsonIgnore
	public List<String> getIDDMS(){
		List<DocumentOutputDMS> dmsO = getOutputByClass(DocumentOutputDMS.class);
		// One entry per DMS record in list order; IDs may be null.
		return dmsO.stream().map(DocumentOutputDMS::getIdDMSDocument).collect(Collectors.toList());
	}
	
	///////////////////////////////////////
	// TOOLS
	///////////////////////////////////////
	
	public void initOutput(AOutputConnector connector, OutputTrigger trigger){
		// A null connector does nothing.
		if(connector == null)
			return;
		// A later call finds the record only if its connector output ID equals
		// connector.getIdString().
		DocumentOutput documentOutput = getOutputByKey(connector.getIdString());
		
		if(documentOutput == null) {
			documentOutput = connector.createDocumentOutput();
			// If the connector returns null, nothing is stored and no state is set.
			if(documentOutput != null)
				putOutputs(documentOutput);
		}
		
		// reset state unless the trigger is AFTER_EXPORT
		// and the state is already SENT
		if(documentOutput != null && !(trigger == OutputTrigger.AFTER_EXPORT && documentOutput.getState() == DocumentOutput.STATE.SENT))
			documentOutput.setState(DocumentOutput.STATE.IN_PROGRESS);
	}

	/**
	 * Removes useless connectors.
	 * Ie : connector not in standardOutputs AND state != SENT
	 */
	public void removeOldOutputs(List<AOutputConnector> standardOutputs) {
		// A null list removes nothing, while an empty list removes every record that is not SENT.
		if(standardOutputs == null || outputs == null)
			return;
		
		// Example: with configured IDs {A} and records A(WAITING), B(FAILED), C(SENT), only B is
		// removed; C stays because it was sent.
		outputs.removeIf(o -> standardOutputs.stream().noneMatch(so -> Objects.equals(so.getIdString(), o.getConnectorOutputID())) 
											&& o.getState() != DocumentOutput.STATE.SENT);
	}

	public void addDMSValidationTask(DMSTaskValidation validationTask, DMSUser dmsUser) {
		// validationTask must be non-null, because the next line dereferences it.
		if(outputs == null)
			return;
		
		// Needs a match on both the DMS document ID and the DMS config ID; if none matches, the
		// task is silently dropped.
		DocumentOutputDMS documentOutputDMS = getDocumentOutputDMS(validationTask.getIdDMSDocument(), validationTask.getIdDMSConfig());
		if(documentOutputDMS != null)
			documentOutputDMS.addTaskValidation(validationTask, dmsUser);
		
	}

	private DocumentOutputDMS getDocumentOutputDMS(String IdDMSDocument, String pIdDMSConfig) {
		return getOutputByClass(DocumentOutputDMS.class).stream().filter(
				doDMS -> Objects.equals(doDMS.getIdDMSDocument(), IdDMSDocument)
				&& Objects.equals(doDMS.getIdDMSConfig(), pIdDMSConfig)
				).findFirst().orElse(null);
	}

	public List<DMSComment> getWaitingComments() {
		// The raw field, which may be null.
		return waitingComments;
	}

	
	public List<DMSComment> getWaitingComments(String idDMSConfig){
		// Null comments or a null config gives an immutable empty list.
		if(waitingComments == null || idDMSConfig == null)
			return Collections.emptyList();
		
		return waitingComments.stream()
				.filter(c -> idDMSConfig.equals(c.getIdDMSConfig()))
				.collect(Collectors.toList());
	}
	
	
	public void setWaitingComments(List<DMSComment> waitingComments) {
		this.waitingComments = waitingComments;
	}
	
	/**
	 * Update the inputDMS idDMSDocument if necessary
	 */
	@BsonIgnore
	@JsonIgnore
	public void updateIDDMSFromInput(DMSFolderInputWay inputWay) {
		if(inputWay == null)
			return;
		List<DocumentOutputDMS> outputDMS = getOutputByClass(DocumentOutputDMS.class);
		String idDMS = inputWay.getCreatedDocumentIDDMS();
		
		String dmsConfigID = inputWay.getDmsConfigID();
		
		// Runs only when no DMS record already has both the input's document ID and config ID. For
		// example, input (doc X, config K) with records (doc Y, config K) and (doc Z, config K)
		// sets the first record to doc X. If no record has config K, nothing changes.
		if(outputDMS != null 
				&& !outputDMS.stream().anyMatch(o -> Objects.equals(o.getIdDMSDocument(), idDMS) && Objects.equals(o.getIdDMSConfig(), dmsConfigID))) {
			
			outputDMS.stream().filter(o -> Objects.equals(o.getIdDMSConfig(), dmsConfigID)).findFirst()
												.ifPresent(documentOutputDMS -> documentOutputDMS.setIdDMSDocument(idDMS));
		}
	}
	

		
	

}
