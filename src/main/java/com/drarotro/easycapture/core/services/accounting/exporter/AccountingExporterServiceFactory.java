/*
 * Builds the exporter service that matches an accounting export template's runtime type: text/CSV,
 * script or Sage OM. A template can be given directly or resolved from a buyer, which uses the
 * buyer's own template ID or the DAO default when the buyer has none. Templates are decrypted with
 * the accounting-export crypto setting before being handed to the typed factories. Any case with
 * no template or no matching type returns null.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.OBConfigurationKey;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateScript;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateTxtCSV;
import com.drarotro.easycapture.core.accounting.template.export.sage.AAccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.services.accounting.exporter.mustache.IExportAccountingServiceMustacheFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.sageom.IExportAccountingServiceSageOMFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.script.IExportAccountingServiceScriptFactory;

import javax.inject.Inject;

public class AccountingExporterServiceFactory {

  private final IExportAccountingServiceMustacheFactory exportMustacheFactory;
  private final IExportAccountingServiceScriptFactory exportAccountingServiceScriptFactory;
  private final IExportAccountingServiceSageOMFactory exportAccountingServiceSageOMFactory;
  private final BuyerDAOFactory buyerDAOFactory;
  private final AccountingTemplateExportDAOFactory accountingTemplateExportDAOFactory;
  /**
   * Built from the same configuration key as AccountingExportTemplateService so that templates it
   * encrypts can be decrypted here.
   */
  private final OBCrypto crypto;

  @Inject
  public AccountingExporterServiceFactory(
    final IExportAccountingServiceMustacheFactory pExportMustacheFactory,
    final IExportAccountingServiceScriptFactory pExportAccountingServiceScriptFactory,
    final IExportAccountingServiceSageOMFactory pExportAccountingServiceSageOMFactory,
    final BuyerDAOFactory buyerDAOFactory,
    final AccountingTemplateExportDAOFactory accountingTemplateExportDAOFactory) {
    this.exportMustacheFactory = pExportMustacheFactory;
    this.exportAccountingServiceScriptFactory = pExportAccountingServiceScriptFactory;
    this.exportAccountingServiceSageOMFactory = pExportAccountingServiceSageOMFactory;
    this.buyerDAOFactory = buyerDAOFactory;
    this.accountingTemplateExportDAOFactory = accountingTemplateExportDAOFactory;
    this.crypto = OBCrypto.fromSetting(OBConfigurationKey.KEY_CRYPTO_ACCOUNTING_EXPORT);
  }

  /**
   * Decrypts a non-null template in place, then dispatches on its runtime type. A null template,
   * or one of any other subclass, falls through to null, which callers such as
   * AccountingExportTemplateService.export treat as "nothing to export".
   */
  public IAccountingExporterService create(HostContext pHostContext, AccountingExportTemplate accountingExportTemplate) {
    if (accountingExportTemplate != null) {
      accountingExportTemplate.unCrypt(crypto);
    }
    if (accountingExportTemplate instanceof AccountingExportTemplateTxtCSV) {
      return exportMustacheFactory.create(pHostContext, ((AccountingExportTemplateTxtCSV) accountingExportTemplate));
    } else if (accountingExportTemplate instanceof AccountingExportTemplateScript) {
      return exportAccountingServiceScriptFactory.create(pHostContext, ((AccountingExportTemplateScript) accountingExportTemplate));
    } else if (accountingExportTemplate instanceof AAccountingExportTemplateSageOM) {
      return exportAccountingServiceSageOMFactory.create(pHostContext, ((AAccountingExportTemplateSageOM) accountingExportTemplate));
    }
    return null;
  }

  /**
   * Resolves the buyer's template and delegates to the overload above, so an unknown buyer ends in
   * a null exporter.
   */
  public IAccountingExporterService create(HostContext pHostContext, String pBuyerID) {
    AccountingExportTemplate accountingExportTemplate = getExportTemplate(pHostContext, pBuyerID);
    return create(pHostContext, accountingExportTemplate);
  }

  /**
   * Returns null for a null or empty buyer ID or an unknown buyer. A buyer with no template ID, or
   * an empty one, gets the DAO default, which may itself be null. The DAOs are created per call
   * for the given host context.
   */
  private AccountingExportTemplate getExportTemplate(HostContext pHostContext, String buyerID) {
    if (buyerID == null || buyerID.isEmpty()) {
      return null;
    }
    Buyer buyer = buyerDAOFactory.create(pHostContext).getByID(buyerID);
    if (buyer == null) {
      return null;
    }
    AccountingTemplateExportDAO accountingTemplateExportDAO = accountingTemplateExportDAOFactory.create(pHostContext);

    String idExportTemplate = buyer.getAccountingExportTemplate();
    if (idExportTemplate == null || idExportTemplate.isEmpty()) {
      return accountingTemplateExportDAO.getDefault();
    }
    return accountingTemplateExportDAO.getByID(idExportTemplate);
  }


}
