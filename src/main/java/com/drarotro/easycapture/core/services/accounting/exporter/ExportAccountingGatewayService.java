/*
 * Abstract base for exporters that push account entries through a gateway while reporting progress
 * as an ExportAccountEntry progression indicator. A subclass seeds the result lists from the
 * original bundle with prepareResultListAE. It then classifies each gateway reply with
 * manageAEResultState and closes with terminateExport, or gives up early with abortExportBundle.
 * The error, exported and notExported lists and errorMessage are instance state shared across
 * these calls and are never cleared here, so each instance serves a single export run.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.progression.ProgressionError;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.model.gateway.GatewayList;
import com.drarotro.easycapture.core.model.gateway.request.om.omexport.GatewayAEExportResult;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.gateway.IGatewayService;
import com.drarotro.easycapture.core.services.gateway.IGatewayServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionStage;

public abstract class ExportAccountingGatewayService
  extends ProgressionIndicatorService<ProgressionIndicator> {

  protected final IGatewayService gatewayService;

  protected final ILogService logService;
  protected final HostContext hostContext;

  protected final IMessagesI18n messagesI18n;
  private final AccountingExportTemplate exportTemplate;
  /**
   * Entries whose export failed; the final bundle state is EXPORTED only when this list is empty.
   */
  protected final List<AccountEntry> error = new ArrayList<>();

  protected final List<AccountEntry> exported = new ArrayList<>();

  protected final List<AccountEntry> notExported = new ArrayList<>();

  /**
   * Must be assigned by the subclass, or by abortExportBundle, before terminateExport, which calls
   * setResult on it.
   */
  protected ExportedBundle exportedBundle;

  /**
   * Holds the message of the most recent failure only; earlier messages are overwritten.
   */
  protected String errorMessage;

  public ExportAccountingGatewayService(
    final ILogServiceFactory logServiceFactory,
    final IMessagesI18nFactory messagesI18nFactory,
    final IGatewayServiceFactory gatewayServiceFactory,
    final AccountingExportTemplate pExportTemplate,
    final HostContext pHostContext) {
    super(pHostContext, ProgressionIndicatorType.ExportAccountEntry, ProgressionIndicator.class);
    this.logService = logServiceFactory.create(pHostContext);
    this.messagesI18n = messagesI18nFactory.create(pHostContext);
    this.gatewayService = gatewayServiceFactory.create(pHostContext);
    this.hostContext = pHostContext;
    this.exportTemplate = pExportTemplate;
  }

  /**
   * Re-queues the entries a previous run left unexported: a NOT_EXPORTED bundle feeds notExported,
   * an EXPORT_FAILED bundle feeds error, and any other state or a null bundle adds nothing.
   */
  protected void prepareResultListAE(AccountEntryBundle originalBundle) {
    if (originalBundle == null) {
      return;
    }
    if (originalBundle.getState() == AccountEntryBundle.STATE.NOT_EXPORTED) {
      notExported.addAll(originalBundle.getListAccountEntriesNotExported());
    }
    if (originalBundle.getState() == AccountEntryBundle.STATE.EXPORT_FAILED) {
      error.addAll(originalBundle.getListAccountEntriesNotExported());
    }
  }

  /**
   * Reports every entry of the bundle as not exported, with the exported and error lists as they
   * stand. Unlike terminateExport, the callback is called without a null check.
   */
  protected void abortExportBundle(AccountEntryBundle bundle, IManageExportBundleResult manageExportBundleResult) {
    exportedBundle = new ExportedBundle(bundle,
      AccountEntryBundle.STATE.NOT_EXPORTED,
      exported,
      bundle.getListAccountEntries(),
      error, this.exportTemplate);
    manageExportBundleResult.manageExportBundle(exportedBundle);
  }

  /**
   * A null reply or ExportFailed status records the entry as an error and logs the gateway
   * message, or "" when the reply is null. Exported adds it to exported with a success log. Any
   * other status files it under notExported without a log. Every path advances the progress count
   * by one.
   */
  protected void manageAEResultState(GatewayAEExportResult gatewayAEExportResult, AccountEntry sendingAE, OBUser pUser) {
    if (gatewayAEExportResult == null || gatewayAEExportResult.getExportStatus() == GatewayAEExportResult.EXPORT_STATUS.ExportFailed) {
      errorMessage = gatewayAEExportResult == null ? "" : gatewayAEExportResult.getErrorMessage();
      logService.sendAddLog(new Log(String.format(messagesI18n.getMessage("log.message.accounting.export.failed.account.entry"),
        errorMessage),
        Log.ACTION.EXPORT,
        Log.TOPIC.ACCOUNT_ENTRY,
        sendingAE.getIdString(), pUser.getLogin()));
      error.add(sendingAE);
    } else {
      if (gatewayAEExportResult.getExportStatus() == GatewayAEExportResult.EXPORT_STATUS.Exported) {
        exported.add(sendingAE);
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.export.success.account.entry"),
          Log.ACTION.EXPORT,
          Log.TOPIC.ACCOUNT_ENTRY,
          sendingAE.getIdString(), pUser.getLogin()));
      } else {
        notExported.add(sendingAE);
      }
    }
    getProgressionIndicator().incrementCurrent();
  }

  /**
   * One failed entry is enough for EXPORT_FAILED: with five entries and one error the callback
   * receives EXPORT_FAILED, and the indicator ends on GATEWAY_ERROR with the last errorMessage. A
   * null callback is skipped, but the indicator is still terminated.
   */
  protected void terminateExport(IManageExportBundleResult manageExportBundleResult) {

    AccountEntryBundle.STATE newState = error.isEmpty() ? AccountEntryBundle.STATE.EXPORTED : AccountEntryBundle.STATE.EXPORT_FAILED;
    exportedBundle.setResult(newState);
    if (manageExportBundleResult != null) {
      manageExportBundleResult.manageExportBundle(exportedBundle);
    }
    if (error.isEmpty()) {
      getProgressionIndicator().terminate();
    } else {
      getProgressionIndicator().terminateOnError(ProgressionError.GATEWAY_ERROR, errorMessage);
    }
  }

  protected CompletionStage<GatewayList> getActiveGateways() {
    return gatewayService.getActiveGateways();
  }

  public AccountingExportTemplate getExportTemplate() {
    return exportTemplate;
  }
}
