/*
 * Drives a document through its output (sending) phase. initOutput locks the bean, moves it to
 * SEND_IN_PROGRESS and records on its DocumentOutputs the states to apply after success or after
 * failure. It then registers one output per connector whose trigger, buyer, document type and
 * index condition all match, where conditions are tested against the document's flattened indexes
 * plus computed values such as template name, handling date, validator and, in accounting mode,
 * ledger and financial period data. Each later result comes in through changeOutput, which stores
 * it, logs sent or failed results and calls checkDocumentFinishOutputStatus. Once no output is in
 * progress, that method applies the stored fail or success state, clears both, unlocks the bean
 * and saves it; if initOutput never ran, the stored states are null and the state is left
 * unchanged.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ApplicationMode;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAO;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAOFactory;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.DocStateStatus;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputs;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class DocumentOutputService implements IDocumentOutputService {

	private final IDocumentBeanService documentBeanService;
	private final ILogService logService;
	private final IMessagesI18n messagesI18n;
	private final OutputConnectorDAO outputConnectorDAO;
	/**
	 * Kept as factories rather than DAOs: getDocumentIndexInfosWithAddedValues calls
	 * create(hostContext) on each use, and only in accounting mode.
	 */
	private final AccountEntryDAOFactory accountEntryDAOFactory;
	private final LedgerTypeDAOFactory ledgerTypeDAOFactory;
	/**
	 * Host this instance serves; its configuration selects the application mode and is passed to
	 * every connector condition.
	 */
	private final HostContext hostContext;

	/**
	 * Assisted injection: every per-host collaborator is created from the same HostContext
	 * supplied when the service is built.
	 */
	@Inject
	public DocumentOutputService(IDocumentBeanServiceFactory pIDocumentBeanServiceFactory,
			ILogServiceFactory logServiceFactory, IMessagesI18nFactory messagesI18nFactory,
			OutputConnectorDAOFactory outputConnectorDAOFactory, AccountEntryDAOFactory accountEntryDAOFactory,
			LedgerTypeDAOFactory ledgerTypeDAOFactory, @Assisted HostContext pHostContext) {
		this.hostContext = pHostContext;
		this.documentBeanService = pIDocumentBeanServiceFactory.create(pHostContext);
		this.logService = logServiceFactory.create(pHostContext);
		// Reads the field assigned at the top of the constructor, so that assignment has to stay
		// first.
		this.messagesI18n = messagesI18nFactory.create(hostContext);
		this.outputConnectorDAO = outputConnectorDAOFactory.create(pHostContext);
		this.accountEntryDAOFactory = accountEntryDAOFactory;
		this.ledgerTypeDAOFactory = ledgerTypeDAOFactory;
	}

	/**
	 * Initialize output state if connectors activated triggers are in trigger
	 * moments
	 * 
	 * @param pHostContext
	 * @param bean
	 * @param stateAfterSuccessOutput {@link DocumentState} to set in
	 *                                {@link DocumentOutputs} in
	 *                                {@link DocumentOutputs#setStateSuccess(DocumentState)}
	 * @param stateAfterFailedOutput  {@link DocumentState} to set in
	 *                                {@link DocumentOutputs} in
	 *                                {@link DocumentOutputs#setStateFail(DocumentState)}
	 * @param moment
	 */
	@Override
	public void initOutput(HostContext pHostContext, DocumentBean bean, DocumentState stateAfterSuccessOutput,
			DocumentState stateAfterFailedOutput, OutputTrigger moment, Template template) {
		// A null bean or trigger is a no-op: nothing is locked, changed or saved.
		if (bean == null || moment == null) {
			return;
		}

		// lock document
		bean.setLocked(true);

		// define state to set in case of success (failed need also to be set but is may
		// be overridden if one connector has success and one has failed)
		DocumentState futureSuccessState = bean.getState().isDeleteState() ? bean.getState() : stateAfterSuccessOutput;
		// A document already in a delete state keeps that state for both outcomes, so sending
		// never takes it out of deletion. Both targets are read before the change to
		// SEND_IN_PROGRESS just below, which replaces the state they test.
		DocumentState futureFailState = bean.getState().isDeleteState() ? bean.getState() : stateAfterFailedOutput;
		// document will now in status sending
		bean.changeState(DocumentState.SEND_IN_PROGRESS);

		// output list
		DocumentOutputs documentOutputs = bean.getDocumentOutputs();
		// Only connectors that pass every filter in getConnectorsTriggered get an output entry.
		List<AOutputConnector> outputConnectors = getConnectorsTriggered(bean, moment, template);

		// With no matching connector and accounting disabled on the template, the fail target
		// becomes DOCUMENT_FINAL. For example, such a template with zero connectors ends in
		// DOCUMENT_FINAL instead of the caller's fail state. A null template keeps the caller's
		// fail state.
		if (outputConnectors.isEmpty() && template != null && !template.getAccountingEnable()) {
			futureFailState = DocumentState.DOCUMENT_FINAL;// État suivi de la saisie comptable : terminé
		}

		// The current connector list is handed over before the targets and new entries are set, so
		// earlier outputs are reconciled against it first.
		documentOutputs.removeOldOutputs(outputConnectors);
		documentOutputs.setStateSuccess(futureSuccessState);
		documentOutputs.setStateFail(futureFailState);

		// One output entry per triggered connector, each tagged with the trigger moment.
		outputConnectors.forEach(oc -> documentOutputs.initOutput(oc, moment));

		// "Update" meta datas from treated DMS Folder input
		if (bean.getInputWay() instanceof DMSFolderInputWay) {
			// Only for documents that came in through a DMS folder input; other input ways leave
			// the outputs as initialized above.
			documentOutputs.updateIDDMSFromInput((DMSFolderInputWay) bean.getInputWay());
		}

		// The bean is saved still locked and in SEND_IN_PROGRESS; it is unlocked only in
		// checkDocumentFinishOutputStatus, once no output is in progress.
		documentBeanService.saveDocumentBean(bean);
	}

	/**
	 * @param bean
	 * @param moment
	 * @return List of connector for trigger in connectors
	 */
	private List<AOutputConnector> getConnectorsTriggered(DocumentBean bean, OutputTrigger moment, Template template) {
		// initOutput already rejects a null bean; this guard only matters for other callers.
		if (bean == null) {
			return Collections.emptyList();
		}

		// All connectors of the host are loaded and filtered in memory. The index list is built
		// once, so every connector's condition is tested against the same values.
		Iterable<AOutputConnector> connectors = outputConnectorDAO.getAll();
		List<DocumentIndexInfo> documentInfos = getDocumentIndexInfosWithAddedValues(bean, template);
		// The filters run in this order for each connector and stop at the first mismatch, so the
		// index condition is evaluated only for connectors that already match trigger, buyer and
		// document type.
		return (List<AOutputConnector>) Streams.stream(connectors)
				.filter(c -> c.shouldTrigger(moment))
				.filter(c -> c.isActivatedForBuyer(bean.getBuyer()))
				.filter(c -> c.isActivatedForDocumentType(bean.getDocumentType()))
				.filter(c -> c.matchCondition(documentInfos, hostContext.getHostConfiguration()))
				.collect(Collectors.toList());
	}

	/**
	 * Return {@link DocumentIndexInfo} from {@link DocumentBean} with added values
	 * (template name, handling date, etc...)
	 */
	private List<DocumentIndexInfo> getDocumentIndexInfosWithAddedValues(DocumentBean bean, Template template) {
		// Each source is added only when present. The computed entries use fixed ids such as
		// TEMPLATE_NAME, HANDLING_DATE and VALIDATOR, which connector conditions can refer to.
		List<DocumentIndexInfo> documentInfos = new ArrayList<>();
		if (bean.getFlatDocumentIndexes() != null) {
			documentInfos.addAll(bean.getFlatDocumentIndexes().getFlattenInfos());
		}

		if (bean.getThirdPart() != null) {
			documentInfos.addAll(bean.getThirdPart().getInfosAsIndexInfo());
		}

		if (bean.getBuyer() != null) {
			documentInfos.addAll(bean.getBuyer().getInfosAsIndexInfo());
		}

		if (template != null) {
			documentInfos.add(new VarcharIndexInfo("TEMPLATE_NAME", new DetectionUnitSource(template.getName())));
		}

		// HANDLING_DATE is always added and comes from the bean's creation date.
		documentInfos.add(new DateIndexInfo("HANDLING_DATE", new DetectionUnitSource(DateUtil.format(bean.getCreation(), true))));

		// VALIDATOR is the user recorded for VIDEOCODAGE_DONE, or an empty string when there is no
		// states manager or no such state, so the key is present in every case.
		DocStateStatus docStateStatusValidator = bean.getDocStatesManager() != null ? bean.getDocStatesManager().getByDocState(DocumentState.VIDEOCODAGE_DONE) : null;
		String validatorName = docStateStatusValidator != null ? docStateStatusValidator.getUserName() : "";
		documentInfos.add(new VarcharIndexInfo("VALIDATOR", new DetectionUnitSource(validatorName)));

		// Accounting keys are added only in ACCOUNTING mode; a null host configuration skips them.
		if (hostContext.getHostConfiguration() != null && hostContext.getHostConfiguration().getApplicationMode() == ApplicationMode.ACCOUNTING) {
			AccountEntry accountEntry = null;
			// On prend la première des dernières saisies comptables du document
			Iterable<AccountEntry> accountEntries = accountEntryDAOFactory.create(hostContext).getLastFromDocumentBean(bean.getIdString());
			// Only the first of the last entries is used; with none, accountEntry stays null and
			// no accounting key is added.
			if (accountEntries.iterator().hasNext()) {
				accountEntry = accountEntries.iterator().next();
			}
			
			// Both a financial period and a ledger are required; if either is missing, every
			// accounting key is skipped, ACCOUNTANT included.
			if (accountEntry != null && accountEntry.getFinancialPeriod() != null && accountEntry.getLedger() != null) {
				documentInfos.add(new DateIndexInfo("FINANCIAL_PERIOD_STARTDATE",
						new DetectionUnitSource(DateUtil.format(accountEntry.getFinancialPeriod().getStartDate(), true))));
				documentInfos.add(new DateIndexInfo("FINANCIAL_PERIOD_ENDDATE",
						new DetectionUnitSource(DateUtil.format(accountEntry.getFinancialPeriod().getEndDate(), true))));
				documentInfos.add(new VarcharIndexInfo("LEDGER_NAME",
						new DetectionUnitSource(accountEntry.getLedger().getName())));
				documentInfos.add(new VarcharIndexInfo("LEDGER_CODE",
						new DetectionUnitSource(accountEntry.getLedger().getCode())));
				LedgerType ledgerType = ledgerTypeDAOFactory.create(hostContext).getByID(accountEntry.getLedger().getLedgerType());
				// LEDGER_TYPE is added only when the ledger's type id resolves to a stored type.
				if (ledgerType != null) {
					documentInfos.add(new VarcharIndexInfo("LEDGER_TYPE", new DetectionUnitSource(ledgerType.getName())));
				}

				// ACCOUNTANT mirrors VALIDATOR but for ENTRY_DONE. DOCUMENT_TIME_ACCOUNTING_DONE
				// is added only when that state carries a date.
				DocStateStatus docStateStatusAccountant = bean.getDocStatesManager() != null ? bean.getDocStatesManager().getByDocState(DocumentState.ENTRY_DONE) : null;
				String accountantName = docStateStatusAccountant != null ? docStateStatusAccountant.getUserName() : "";
				Date accountingDate = docStateStatusAccountant != null ? docStateStatusAccountant.getStateDate() : null;
				documentInfos.add(new VarcharIndexInfo("ACCOUNTANT", new DetectionUnitSource(accountantName)));
				if (accountingDate != null) {
					documentInfos.add(new DateIndexInfo("DOCUMENT_TIME_ACCOUNTING_DONE", new DetectionUnitSource(DateUtil.format(accountingDate, true))));
				}
			}
		}
		
		return documentInfos;
	}

	/**
	 * Reloads the bean by id so the result is applied to the stored version; an id that returns
	 * null does nothing.
	 */
	@Override
	public void changeOutput(String beanID, DocumentOutput documentOutput, OBUser user, boolean sendAuto) {

		DocumentBean freshBean = documentBeanService.getDocById(beanID);
		if (freshBean != null) {
			changeOutput(freshBean, documentOutput, user, sendAuto);
		}
	}

	private void changeOutput(DocumentBean bean, DocumentOutput documentOutput, OBUser user, boolean sendAuto) {
		if (bean == null || documentOutput == null) {
			return;
		}

		DocumentOutputs documentOutputs = bean.getDocumentOutputs();
		// The result is stored before the finish check so that the check counts it.
		documentOutputs.putOutputs(documentOutput);
		logOutputState(bean, documentOutput, user, sendAuto);

		// Runs after every result; the bean leaves SEND_IN_PROGRESS only once no output is in
		// progress any more.
		checkDocumentFinishOutputStatus(bean, user);
	}

	@Override
	public void checkDocumentFinishOutputStatus(DocumentBean bean, OBUser user) {
		// Returns without saving when there is nothing to evaluate.
		if (bean == null || bean.getDocumentOutputs() == null) {
			return;
		}

		DocumentOutputs documentOutputs = bean.getDocumentOutputs();
		// While any output is still in progress, the bean is only saved, staying locked with its
		// new output.
		if (!documentOutputs.isOutputInProgress()) {
			// if one or more output has failed => set failState
			if (documentOutputs.hasOutputFailed()) {
				// One failure outweighs any number of successes: with three outputs and one
				// failed, the fail state is applied. A null target leaves the state as it is.
				if (documentOutputs.getStateFail() != null) {
					bean.changeState(documentOutputs.getStateFail());
				}
			} else {
				if (documentOutputs.getStateSuccess() != null) {
					bean.changeState(documentOutputs.getStateSuccess());
				}

				//Si on a envoyé le document sans erreur et que l'état final est atteint ou qu'on est en VIDEOCODAGE ==> On supprime le document automatiquement
				if (documentOutputs.isSentSuccess() && (documentOutputs.getStateSuccess() == DocumentState.DOCUMENT_FINAL||hostContext.getHostConfiguration().getApplicationMode().equals(ApplicationMode.VIDEOCODAGE))) {
					// Trashed with DELETE_END_OF_PROCESS when sending succeeded and either the
					// success target is DOCUMENT_FINAL or the host runs in VIDEOCODAGE mode.
					documentBeanService.putInTrash(bean, DocumentState.DELETE_END_OF_PROCESS, user);
				}
			}
			// Targets are cleared in both branches, so a later check without a new initOutput
			// cannot reapply them.
			documentOutputs.setStateFail(null);
			documentOutputs.setStateSuccess(null);
			bean.setLocked(false);
		}
		// Saved in every non-null case, including while outputs are still running.
		documentBeanService.saveDocumentBean(bean);
	}

	/**
	 * Log in case of SENT or FAILED
	 * 
	 * @param bean
	 * @param output
	 */
	private void logOutputState(DocumentBean bean, DocumentOutput output, OBUser user, boolean sendAuto) {

		// A null user skips only the log; the caller has already stored the output and still runs
		// the finish check.
		if (bean == null || output == null || user == null) {
			return;
		}

		// Only the final SENT and FAILED results are logged; other output states are skipped.
		if (output.getState() == DocumentOutput.STATE.SENT || output.getState() == DocumentOutput.STATE.FAILED) {
			String outputName = "";
			// A missing id, or one with no stored connector, leaves the name empty, giving a "[] "
			// prefix.
			AOutputConnector connector = output.getConnectorOutputID() != null ? outputConnectorDAO.getByID(output.getConnectorOutputID()) : null;
			if (connector != null) {
				outputName = connector.getName();
			}
			// The text comes from the output itself, localized through messagesI18n and worded
			// according to sendAuto; the entry is tied to the document id and the user's login.
			logService.sendAddLog(new Log("[" + outputName + "] " + output.getLogMessage(messagesI18n, sendAuto), Log.ACTION.SEND, Log.TOPIC.DOCUMENTS, bean.getIdString(), user.getLogin()));
		}
	}

}
