/*
 * Contract for exporting one accounting entry bundle and for fetching a buyer's export template
 * information; both results arrive as completion stages.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.template.export.AExportTemplateInformation;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.concurrent.CompletionStage;

public interface IAccountingExporterService {

    /**
     * The result handler is passed along with the bundle, so an implementation can report the
     * outcome as well as return it.
     */
    CompletionStage<ExportedBundle> export(AccountEntryBundle pListAccountEntryBundle, String pSessionID, int pStartPieceNumber, OBUser pUser, boolean pSynchroWithEnd, IManageExportBundleResult manageExportBundleResult);

    CompletionStage<AExportTemplateInformation> getAdditionnalInformation(String pBuyerID);
}
