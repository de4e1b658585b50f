/*
 * Picks the importer implementation for an accounting import template by the template's runtime
 * type. createImporter tests the template against four template classes in turn. It then hands the
 * host context and the cast template to the matching injected per-format factory: text/CSV, XML,
 * SQL database or OM. The four factories are supplied once through the constructor and never
 * change, so one instance can serve repeated calls.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.imports.AAccountsTemplateImportSageOM;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImportBDDSQL;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV;
import com.drarotro.easycapture.core.accounting.template.imports.xml.AccountsTemplateImportXML;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.csv.IAccountingImporterCSVFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.om.IAccountingImporterOMFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.sql.IAccountingImporterSQLFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.xml.IAccountingImporterXMLFactory;

import javax.inject.Inject;

public class AccountingImporterFactory {

    /**
     * The four factory fields are final and set only by the constructor; createImporter uses them
     * with no null check, so each must be non-null.
     */
    private final IAccountingImporterCSVFactory accountingImporterCSVFactory;

    private final IAccountingImporterXMLFactory accountingImporterXMLFactory;

    private final IAccountingImporterSQLFactory accountingImporterSQLFactory;

    private final IAccountingImporterOMFactory accountingImporterOMFactory;

    /**
     * Injection point where the container supplies one factory per supported template format.
     */
    @Inject
    public AccountingImporterFactory(final IAccountingImporterCSVFactory accountingImporterCSVFactory,
            final IAccountingImporterXMLFactory accountingImporterXMLFactory,
            final IAccountingImporterSQLFactory accountingImporterSQLFactory,
            final IAccountingImporterOMFactory accountingImporterOMFactory) {
        super();
        this.accountingImporterCSVFactory = accountingImporterCSVFactory;
        this.accountingImporterXMLFactory = accountingImporterXMLFactory;
        this.accountingImporterSQLFactory = accountingImporterSQLFactory;
        this.accountingImporterOMFactory = accountingImporterOMFactory;
    }

    public IAccountingImporter createImporter(final HostContext hostContext,
            final AccountsTemplateImport pImportTemplate) {
        // Branches are tested in this order and the first match returns, so a template that is an
        // instance of several listed types goes to the earliest branch.
        if (pImportTemplate instanceof AccountsTemplateImportTxtCSV) {
            return accountingImporterCSVFactory.create(hostContext,
                    (AccountsTemplateImportTxtCSV) pImportTemplate);

        } else if (pImportTemplate instanceof AccountsTemplateImportXML) {
            return accountingImporterXMLFactory.create(hostContext, (AccountsTemplateImportXML) pImportTemplate);

        } else if (pImportTemplate instanceof AccountsTemplateImportBDDSQL) {
            return accountingImporterSQLFactory.create(hostContext,
                    (AccountsTemplateImportBDDSQL) pImportTemplate);

        } else if (pImportTemplate instanceof AAccountsTemplateImportSageOM) {
            return accountingImporterOMFactory.create(hostContext,
                    (AAccountsTemplateImportSageOM) pImportTemplate);
        }

        // Reached for any other template type and for a null template, since instanceof is false
        // for null; callers get null rather than an exception.
        return null;
    }

}
