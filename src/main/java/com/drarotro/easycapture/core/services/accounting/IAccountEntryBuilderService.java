/*
 * Declares how account entries are built from a document. build gathers an AEBuilderParams either
 * from a document bean or from an explicit document ID, flat indexes, buyer, financial period,
 * ledger and template parts. Every other method takes that params object, so a caller builds first
 * and then generates entries, applies analytical breakdowns or formats labels.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;

public interface IAccountEntryBuilderService {

    public AEBuilderParams build(String pDocumentID,
                                 FlatDocumentIndexes pIndexes,
                                 String pBuyerID,
                                 String pFinancialPeriod,
                                 String pLedger,
                                 List<TemplateAEPart> templateAEParts,
                                 OBUser pUser);

    public AEBuilderParams build(DocumentBean pDocumentBean, OBUser pUser);

    public List<AccountEntry> generateAccountEntry(AEBuilderParams pBuilderParams);

    /**
     * Two overloads: one applies breakdowns to a whole entry and the other to a single line, and
     * the argument order differs between them.
     */
    public void autoApplyAnalyticalBreakdown(AccountEntry pAccountEntry, AEBuilderParams pBuilderParams);

    public void autoApplyAnalyticalBreakdown(AEBuilderParams pBuilderParams, AccountEntryLine pAccountEntryLine);

    /**
     * The date and invoice ID arrive as ready-made strings, together with a description type ID
     * and a flag for debit lines.
     */
    public String getLabelFromFormat(AEBuilderParams pBuilderParams,
                                     Ledger ledger,
                                     String currentDate,
                                     String invoiceID,
                                     int descriptionTypeId,
                                     boolean isDebitLine);

}
