/*
 * Declares two operations that fill a template string from data and export variables, returning
 * the generated text.
 */
package com.drarotro.easycapture.core.services.mustache;

import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariable;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public interface IMustacheService {

    /**
     * Declared to throw Exception, so callers must handle any checked exception.
     */
    String generateDocument(
            List<DocumentBean> documents,
            String fileContentTemplate,
            List<ExportVariable> exportFields) throws Exception;

    /**
     * Needs context beyond the bundle: an analytical breakdown, accounts and a breakdown level
     * count; only IOException is declared.
     */
    String generateAccountEntries(
            AccountEntryBundle accountEntryBundle,
            String accountEntryTemplate,
            List<ExportVariable> accountEntryFields,
            AAnalyticalBreakdown analyticalBreakdown,
            ArrayList<Account> accounts,
            int analyticalBreakdownLevelCount) throws IOException;
}
