/*
 * Contract for bringing capture templates in from a remote store. It covers importing by path,
 * importing accounting templates already held in memory, and listing the templates available for
 * an offer and language.
 */
package com.drarotro.easycapture.core.services.importation;

import com.drarotro.common.services.ftp.OBFTPException;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.model.importation.ImportationDocType;
import com.drarotro.easycapture.core.model.importation.ImportationLang;
import com.drarotro.easycapture.core.model.importation.accounting.ImportationATemplate;
import com.drarotro.easycapture.core.model.importation.importPath.AImportPath;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface IImportationService {

    /**
     *
     * @param pPath path for import
     * @param pUser user who imports the templates
     * @return imported template id per path, empty when the import failed
     */
    Map<String, Optional<String>> importFile(AImportPath[] pPath, OBUser pUser);

    /**
     * Both direct import methods return the id of the saved template, and pDefault marks that
     * template as the default.
     */
    Optional<String> importAccountingImportTemplate(AccountsTemplateImport importTemplate, boolean pDefault, OBUser pUser);

    Optional<String> importAccountingExportTemplate(AccountingExportTemplate exportTemplate, boolean pDefault, OBUser pUser);

    List<ImportationATemplate> getAccountingTemplates(String pOffer, ImportationLang lang) throws OBFTPException;
    List<ImportationDocType> getDocTypes(String pOffer, ImportationLang lang) throws OBFTPException;
}
