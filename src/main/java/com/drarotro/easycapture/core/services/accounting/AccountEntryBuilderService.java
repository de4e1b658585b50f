/*
 * Builds accounting entries for a captured document from its extracted index values and from
 * account templates. Either `build` overload first gathers everything into one `AEBuilderParams`:
 * the document record, buyer, third party, analytical breakdown, template, document type, template
 * parts, flat indexes, user and merged configuration. `generateAccountEntry` then turns each
 * template part into an `AccountEntry`. It fixes the date and ledger, creates lines from bound
 * accounts, transcoded index values and discount rates, then inverts meanings where needed, adds
 * custom column values and applies analytical breakdown grids. Every DAO and sub-service shares
 * the one host context, whose decimal settings drive all rounding and ventilation.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.display.DisplayDecimal;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.DiscountRateAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.GeneratedAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.LabelLine;
import com.drarotro.easycapture.core.accounting.display.ColumnToDisplay;
import com.drarotro.easycapture.core.accounting.display.ColumnsToDisplay;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;
import com.drarotro.easycapture.core.accounting.entries.GenerationType;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.ArticleValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.scripts.ScriptLabelParameters;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.scripting.IScriptService;
import com.drarotro.easycapture.core.services.scripting.IScriptServiceFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueService;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueServiceFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds no per-call state: each generation reads and writes only the `AEBuilderParams` and
 * `AccountEntry` objects passed along, so one instance can serve successive documents of the same
 * host context.
 */
public class AccountEntryBuilderService implements IAccountEntryBuilderService {

    /**
     * The collaborators below are all created once in the constructor from the same host context
     * and are never reassigned.
     */
    private final IAssociatedTemplateService associatedTemplateService;
    private final ITranscodValueService transcodValueService;
    private final AnalyticalBreakdownDAO analyticalBreakdownDAO;
    private final LedgerTypeDAO ledgerTypeDAO;
    private final IScriptService scriptService;
    private final BuyerDAO buyerDAO;
    private final ThirdPartDAO thirdPartDAO;
    private final DocumentBeanDao documentBeanDao;
    private final DocumentTypeDAO documentTypeDAO;
    private final AccountDAO accountDAO;
    private final IAccountingConfigurationService accountingConfigurationService;
    /**
     * Gives access to the host configuration. Its display decimal settings (number of decimals and
     * acceptable gap) are read for rounding amounts, comparing against zero and building
     * ventilations throughout the class.
     */
    private final HostContext hostContext;


    /**
     * Guice assisted injection: the factories come from the injector and the host context from the
     * caller of the assisted factory. Each collaborator is then created from that one context.
     */
    @Inject
    public AccountEntryBuilderService(final IAssociatedTemplateServiceFactory pIAssociatedTemplateServiceFactory,
                                      final ITranscodValueServiceFactory pTranscodValueServiceFactory,
                                      final AnalyticalBreakdownDAOFactory pAnalyticalBreakdownDAOFactory,
                                      final LedgerTypeDAOFactory pLedgerTypeDAOFactory,
                                      final IScriptServiceFactory pScriptServiceFactory,
                                      final BuyerDAOFactory pBuyerDAOFactory,
                                      final ThirdPartDAOFactory pThirdPartDAOFactory,
                                      final DocumentBeanDaoFactory pDocumentBeanDaoFactory,
                                      final DocumentTypeDAOFactory pDocumentTypeDAOFactory,
                                      final AccountDAOFactory pAccountDAOFactory,
                                      final IAccountingConfigurationServiceFactory pAccountingConfigurationServiceFactory,
                                      @Assisted final HostContext pHostContext) {
        // Stored first because each `create` call below reads the field rather than the parameter.
        this.hostContext = pHostContext;
        this.scriptService = pScriptServiceFactory.create(hostContext);
        this.associatedTemplateService = pIAssociatedTemplateServiceFactory.create(hostContext);
        this.transcodValueService = pTranscodValueServiceFactory.create(hostContext);
        this.analyticalBreakdownDAO = pAnalyticalBreakdownDAOFactory.create(hostContext);
        this.ledgerTypeDAO = pLedgerTypeDAOFactory.create(hostContext);
        this.buyerDAO = pBuyerDAOFactory.create(hostContext);
        this.thirdPartDAO = pThirdPartDAOFactory.create(hostContext);
        this.documentBeanDao = pDocumentBeanDaoFactory.create(hostContext);
        this.documentTypeDAO = pDocumentTypeDAOFactory.create(hostContext);
        this.accountDAO = pAccountDAOFactory.create(hostContext);
        this.accountingConfigurationService = pAccountingConfigurationServiceFactory.create(hostContext);
    }


    /**
     * Resolves each input from its explicit argument first. When an argument is null or empty, the
     * value stored on the document record is used instead, if a document id was given. The result
     * is returned even when little resolves; `generateAccountEntry` later checks it with
     * `hasEnoughtInformation` and the template.
     */
    @Override
    public AEBuilderParams build(final String pIDDocument, final FlatDocumentIndexes pFlatDocumentIndexes, final String pBuyerID,
                                 final String pThirdPartID, final String pTemplateParentID, final List<TemplateAEPart> pTemplateAEPart, final OBUser pUser) {
        final AEBuilderParams params = new AEBuilderParams();
        // Stays null when no document id is given; every fallback to stored values below then does
        // nothing, and only the explicit arguments count.
        DocumentBean bean = null;
        if (pIDDocument != null) {
            bean = documentBeanDao.getById(pIDDocument);
            params.setDocumentBean(bean);
        }
        // The buyer is resolved before the analytical breakdown because the breakdown is fetched
        // by the buyer's id.
        final Buyer buyer = getBuyer(pBuyerID, bean);
        params.setBuyer(buyer);
        params.setThirdPart(getThirdPart(pThirdPartID, bean));
        if (buyer != null) {
            params.setAnalyticalBreakdown(analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer(buyer.getIdString()));
        }
        // The template is looked up from `getTemplateID` after the parent id is set. When that
        // yields null, no template, document type or transcod filling happens.
        params.setTemplateParentID((getTemplateParentID(pTemplateParentID, bean)));
        if (params.getTemplateID() != null) {
            final Template template = associatedTemplateService.getTemplateByID(params.getTemplateID());
            if (template != null) {
                params.setTemplate(template);
                params.setDocumentType(documentTypeDAO.getByID(template.getDocumentType()));
            }
        }
        // Transcod values are filled for a single context: the third party when present, otherwise
        // the buyer. With neither, the template keeps its values unfilled.
        if (params.getTemplate() != null) {
            if (params.getThirdPart() != null) {
                transcodValueService.fillTranscodOnTemplate(params.getTemplate(), params.getThirdPart().getIdString(),
                        ATranscodValue.CONTEXT_SOURCE.THIRDPART, true);
            } else if (params.getBuyer() != null) {
                transcodValueService.fillTranscodOnTemplate(params.getTemplate(), params.getBuyer().getIdString(),
                        ATranscodValue.CONTEXT_SOURCE.BUYER, true);
            }
        }


        // Explicit template parts take precedence. Otherwise the third party's default account
        // template supplies them; with neither, the params keep whatever parts they already hold.
        if (pTemplateAEPart != null) {
            params.setTemplateAEParts(pTemplateAEPart);
        } else {
            if (params.getThirdPart() != null) {
                TemplateAccountEntry aEC = params.getThirdPart().getDefaultAccountTemplate();
                if (aEC != null) {
                    params.setTemplateAEParts(aEC.getTemplateAEParts());
                }
            }
        }
        // The helper never returns null, so later steps may call the flat indexes without checking
        // for null here.
        params.setFlatDocumentIndexes(getFlatDocumentIndexes(pFlatDocumentIndexes, bean));
        params.setUser(pUser);

        params.setHostContext(hostContext);
        // The general configuration is set after the template and document type, and
        // `mixConfiguration` is called only once all of them are in place.
        params.setGeneralAccountingConfiguration(accountingConfigurationService.getConfig());
        params.mixConfiguration();

        return params;
    }

    /**
     * Example: argument "" with a document whose template id is "T1" gives "T1". Argument "" with
     * no document gives "" back, not null.
     */
    private String getTemplateParentID(String pTemplateParentID, DocumentBean bean) {
        String templateParentID = pTemplateParentID;
        if (((templateParentID == null) || pTemplateParentID.isEmpty()) && bean != null) {
            templateParentID = bean.getTemplateID();
        }
        return templateParentID;
    }

    /**
     * Same fallback as for the template id. When neither the argument nor the document supplies an
     * id, the DAO is called with null.
     */
    private Buyer getBuyer(final String pBuyerID, final DocumentBean bean) {
        String buyerID = pBuyerID;
        if (((buyerID == null) || buyerID.isEmpty()) && (bean != null) && (bean.getBuyer() != null)) {
            buyerID = bean.getBuyer().getIdString();
        }
        return buyerDAO.getByID(buyerID);
    }

    /**
     * Mirrors `getBuyer`: the explicit id wins unless it is null or empty, then the document's
     * third party id is used.
     */
    private ThirdPart getThirdPart(final String pThirdPartID, final DocumentBean bean) {
        String thirdPartID = pThirdPartID;
        if (((thirdPartID == null) || thirdPartID.isEmpty()) && (bean != null) && (bean.getThirdPart() != null)) {
            thirdPartID = bean.getThirdPart().getIdString();
        }
        return thirdPartDAO.getByID(thirdPartID);
    }

    /**
     * Order of preference: the given indexes, then those stored on the document, then a new empty
     * `FlatDocumentIndexes`.
     */
    private FlatDocumentIndexes getFlatDocumentIndexes(final FlatDocumentIndexes pFlatDocumentIndexes, final DocumentBean bean) {
        FlatDocumentIndexes flatDocumentIndexes = pFlatDocumentIndexes;
        if ((flatDocumentIndexes == null) && (bean != null)) {
            flatDocumentIndexes = bean.getFlatDocumentIndexes();
        }
        if (flatDocumentIndexes == null) {
            flatDocumentIndexes = new FlatDocumentIndexes();
        }
        return flatDocumentIndexes;
    }

    /**
     * Reads the ledger type from the template's document type and asks the buyer for its default
     * ledger of that type. Returns null without a buyer, a template or a known document type.
     */
    private Ledger getLedgerFromType(final AEBuilderParams params) {
        if ((params.getBuyer() != null) && (params.getTemplate() != null)) {
            final DocumentType docType = documentTypeDAO.getByID(params.getTemplate().getDocumentType());
            if (docType != null) {
                return params.getBuyer().getDefaultLedger(docType.getLedgerTypeID());
            }
        }
        return null;
    }

    /**
     * Variant driven only by a stored document. Every id comes from the bean, with no explicit
     * overrides. Template parts come only from the third party's default account template. A null
     * bean yields null instead of params.
     */
    @Override
    public AEBuilderParams build(final DocumentBean bean, final OBUser pUser) {
        if (bean == null) {
            return null;
        }
        final AEBuilderParams params = new AEBuilderParams();

        params.setDocumentBean(bean);
        if (bean.getThirdPart() != null) {
            params.setThirdPart(thirdPartDAO.getByID(bean.getThirdPart().getIdString()));
        }

        if (bean.getBuyer() != null) {
            params.setBuyer(buyerDAO.getByID(bean.getBuyer().getId()));
        }

        // Checked on the looked-up buyer, but the breakdown is queried with the id stored on the
        // bean.
        if (params.getBuyer() != null) {
            params.setAnalyticalBreakdown(analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer(bean.getBuyer().getIdString()));
        }

        params.setTemplateParentID(bean.getTemplateID());

        if (params.getTemplateID() != null) {
            final Template template = associatedTemplateService.getTemplateByID(params.getTemplateID());
            if (template != null) {
                params.setTemplate(template);
                params.setDocumentType(documentTypeDAO.getByID(template.getDocumentType()));
            }
        }
        if (params.getTemplate() != null) {
            if (params.getThirdPart() != null) {
                transcodValueService.fillTranscodOnTemplate(params.getTemplate(), params.getThirdPart().getIdString(),
                        ATranscodValue.CONTEXT_SOURCE.THIRDPART, true);
            } else if (params.getBuyer() != null) {
                transcodValueService.fillTranscodOnTemplate(params.getTemplate(), params.getBuyer().getIdString(),
                        ATranscodValue.CONTEXT_SOURCE.BUYER, true);
            }
        }

        // `hasTemplateAccountEntry` is tested before asking for the default template. Without it,
        // the template parts stay unset.
        if ((params.getThirdPart() != null) && params.getThirdPart().hasTemplateAccountEntry()) {
            final TemplateAccountEntry tpAc = params.getThirdPart().getDefaultAccountTemplate();
            if (tpAc != null) {
                params.setTemplateAEParts(tpAc.getTemplateAEParts());
            }
        }
        // Unlike the id-based `build`, no empty `FlatDocumentIndexes` is created here when the
        // bean has none.
        params.setFlatDocumentIndexes(bean.getFlatDocumentIndexes());
        params.setUser(pUser);
        params.setHostContext(hostContext);

        params.setGeneralAccountingConfiguration(accountingConfigurationService.getConfig());
        params.mixConfiguration();

        return params;
    }


    /**
     * Produces one entry per template part when the template allows multiple accounting, otherwise
     * only the first part's entry. Nothing is generated, and an empty list is returned, when
     * params are null, lack information or have no template. Every returned entry has its lines
     * cleaned by `cleanEntriesLines`.
     */
    @Override
    public List<AccountEntry> generateAccountEntry(final AEBuilderParams pParams) {
        if ((pParams != null) && pParams.hasEnoughtInformation() && (pParams.getTemplate() != null)) {
            final List<AccountEntry> accountEntryList = new ArrayList<>();
            for (final TemplateAEPart part : pParams.getTemplateAEParts()) {
                final AccountEntry accountEntry = generateAccountEntryPart(pParams, part);
                // Tested inside the loop so that, with multiple accounting disabled, only the
                // first part is ever generated. Example: three parts give a single entry built
                // from part one.
                if (!pParams.getTemplate().getMultipleAccountingEnable()) {
                    accountEntry.cleanEntriesLines();
                    return Collections.singletonList(accountEntry);
                }
                accountEntryList.add(accountEntry);
            }
            // No template parts: one entry is built with a null part. It then falls back to the
            // including-VAT line, the default VAT lines and every transcod-linked index.
            if (accountEntryList.isEmpty()) {
                accountEntryList.add(generateAccountEntryPart(pParams, null));
            }
            accountEntryList.forEach(AccountEntry::cleanEntriesLines);
            return accountEntryList;
        }
        return Collections.emptyList();
    }


    /**
     * The order of steps matters. The date comes first because the financial period is derived
     * from it. The ledger is set before any line because labels and the meaning switch read the
     * ledger type. Custom columns are filled after all lines exist, and breakdowns come last, once
     * amounts are final. Buyer and document bean must be non-null, since their ids are read
     * unconditionally.
     */
    private AccountEntry generateAccountEntryPart(final AEBuilderParams pParams, final TemplateAEPart part) {
        final AccountEntry actualAccountEntry = new AccountEntry(pParams.getBuyer().getIdString(),
                pParams.getDocumentBean().getIdString(), getDateAEFromConfig(pParams));
        // With a null part the entry carries no template part id or order.
        if (part != null) {
            actualAccountEntry.setTemplateAEPartID(part.getId());
            actualAccountEntry.setOrder(part.getOrder());
        }
        actualAccountEntry.setLedger(getAELedger(part, pParams));
        // The buyer maps the entry date to its financial period, so a date read from an index may
        // land in a different period from today.
        actualAccountEntry.setFinancialPeriod(pParams.getBuyer().getFinancialPeriod(actualAccountEntry.getDate()));
        buildBasicLines(actualAccountEntry, part, pParams);
        // Runs after the basic lines so that indexes already consumed by those lines are not
        // generated a second time.
        addnonGeneratedTranscod(actualAccountEntry, part, pParams);
        // Meaning inversion runs after every line, including transcod and discount lines, has been
        // added.
        switchAELines(pParams, actualAccountEntry);
        setAdditionalInformations(actualAccountEntry, pParams);

        // Automatic breakdown is applied only for parts that enable index binding generation; an
        // entry built with a null part gets none here.
        if ((part != null) && part.getApplyIndexBindingGeneration()) {
            autoApplyAnalyticalBreakdown(actualAccountEntry, pParams);
        }
        return actualAccountEntry;
    }

    /**
     * Keeps the ledger the part last used while the buyer still has it. Otherwise it falls back to
     * the buyer's default ledger for the document type, which may be null.
     */
    private Ledger getAELedger(final TemplateAEPart part, final AEBuilderParams pParams) {
        if (pParams == null) {
            return null;
        }
        if ((part != null) && (pParams.getBuyer() != null)) {
            final Ledger previousUsedLedger = part.getLedger();
            if ((previousUsedLedger != null) && pParams.getBuyer().ledgerExist(previousUsedLedger)) {
                return previousUsedLedger;
            }
        }
        return getLedgerFromType(pParams);
    }

    /**
     * The entry date is the value of the configured financial-period index. The current date is
     * used when there is no configuration, template, type configuration or index value (null or
     * empty).
     */
    private Date getDateAEFromConfig(final AEBuilderParams pParams) {
        if ((pParams.getGeneralAccountingConfiguration() != null) && (pParams.getTemplate() != null)) {
            final AccountingTypeConfig typeConf = pParams.getGeneralAccountingConfiguration()
                    .getConfigFromDocType(pParams.getTemplate().getDocumentType());
            if (typeConf == null) {
                return new Date();
            }
            final String dateValue = pParams.getFlatDocumentIndexes().getIndexInfoValueById(typeConf.getFinancialPeriodBinding());
            if (dateValue != null && !dateValue.isEmpty()) {
                return DateUtil.formatStringToDate(dateValue, true);
            }
            return new Date();
        }
        return new Date();
    }


    /**
     * The entry-level switch decision is computed once. Each line then goes through the
     * negative-value option first. When that call reports an inversion, the entry switch is not
     * applied to that line as well, so a line is never flipped twice.
     */
    private void switchAELines(final AEBuilderParams pParams, final AccountEntry actualAccounEntry) {
        final boolean shouldSwitchEntriesLines = switchEntriesLines(pParams, actualAccounEntry);
        actualAccounEntry.getLineAccountEntries().forEach(l ->
        {
            // This runs for every line whether or not the entry switch is active.
            boolean inversionDone = applyNegativeValueOptionInAccountEntryLine(l, pParams.getGeneralAccountingConfiguration());
            if (!inversionDone && shouldSwitchEntriesLines) {
                l.setMeaning(l.getMeaning().getOpposite());
            }
        });
    }

    /**
     * Touches only the first ventilable line. It does nothing without a buyer breakdown or such a
     * line, or when the entry already contains a breakdown (`containABD`), so manual or earlier
     * breakdowns are not overwritten.
     */
    @Override
    public void autoApplyAnalyticalBreakdown(final AccountEntry actualAccountEntry, final AEBuilderParams pParams) {
        if (actualAccountEntry == null) {
            return;
        }
        final AccountEntryLine ventilableLine = actualAccountEntry.getFirstVentilableLine();
        if ((pParams.getAnalyticalBreakdown() != null) && (ventilableLine != null)) {
            if (!actualAccountEntry.containABD()) {
                autoApplyAnalyticalBreakdown(pParams, ventilableLine);
            }
        }
    }

    /**
     * Builds the line's breakdown from the account's own grid, then merges in grids derived from
     * index values. The result is combined with any breakdown the line already holds. A line
     * without an amount is left untouched, since every ventilation is computed from that amount.
     */
    @Override
    public void autoApplyAnalyticalBreakdown(final AEBuilderParams pParams, final AccountEntryLine ventilableLine) {
        if (ventilableLine.getAmount() == null) {
            return;
        }
        // A line known only by its account number gets its account looked up for the buyer before
        // the grid lookups that follow.
        if ((ventilableLine.getAccount() == null) && (ventilableLine.getAccountNumber() != null) && (pParams.getBuyer() != null)) {
            ventilableLine.setAccount(accountDAO.getAccountByAccountNumber(ventilableLine.getAccountNumber(),
                    pParams.getBuyer().getIdString(), true));
        }
        IVentilated ventilation = autoApplyABAccountGrid(pParams, ventilableLine);

        // The account grid result, possibly null, is the starting point that the index-derived
        // grids are merged into.
        ventilation = autoApplyABautoVentilation(pParams, ventilableLine, ventilation);
        if (ventilation != null) {
            final DisplayDecimal displayDecimal = hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal();
            // An existing breakdown on the line absorbs the new one in percent of the line amount.
            // Only in this case is the merged result flagged as generated.
            if (ventilableLine.getAnalyticalBreakdown() != null) {
                ventilation = ventilableLine.getAnalyticalBreakdown().mergeInPercent(ventilableLine.getAmount(), ventilation,
                        pParams.getGeneralAccountingConfiguration(), displayDecimal.getNbDecimal(), displayDecimal.getDecimalAcceptableGap());
                ventilation.setGenerated(true);
            }
            ventilableLine.setAnalyticalBreakdown(ventilation);
        }
    }

    /**
     * Folds the index-derived grids into one ventilation. Example: no account grid and grids G1,
     * G2 give G1's ventilation, which is then merged in percent with G2's; with an account grid A,
     * A is merged with G1 and then G2. No grids returns the input unchanged.
     */
    private IVentilated autoApplyABautoVentilation(final AEBuilderParams pParams, final AccountEntryLine ventilableLine, final IVentilated pVentilation) {
        IVentilated ventilation = pVentilation;
        final List<AVentilateGrid> ventilateGrids = getVentilateGridForAutoVentilation(pParams);
        for (final AVentilateGrid ventilateGrid : ventilateGrids) {
            final DisplayDecimal confDisplayDecimal = hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal();
            // The first grid becomes the base when no account grid existed; later ones are merged
            // in percent against the line amount.
            if (ventilation == null) {
                ventilation = ventilateGrid.createVentilated(ventilableLine.getAmount(),
                        pParams.getAnalyticalBreakdown(), pParams.getGeneralAccountingConfiguration(),
                        confDisplayDecimal.getNbDecimal(), confDisplayDecimal.getDecimalAcceptableGap());
            } else {
                ventilation = ventilation.mergeInPercent(ventilableLine.getAmount(), ventilateGrid.createVentilated(ventilableLine.getAmount(),
                                pParams.getAnalyticalBreakdown(), pParams.getGeneralAccountingConfiguration(),
                                confDisplayDecimal.getNbDecimal(), confDisplayDecimal.getDecimalAcceptableGap()),
                        pParams.getGeneralAccountingConfiguration(),
                        confDisplayDecimal.getNbDecimal(), confDisplayDecimal.getDecimalAcceptableGap());
            }
        }
        return ventilation;
    }

    /**
     * Returns null when the line has no ventilable grid account, leaving index-derived grids as
     * the only source.
     */
    private IVentilated autoApplyABAccountGrid(final AEBuilderParams pParams, final AccountEntryLine ventilableLine) {
        IVentilated ventilation = null;
        final AVentilateGrid ventilateGridAcccount = ventilableLine.getVentilableGridAccount();
        if (ventilateGridAcccount != null) {
            ventilation = ventilateGridAcccount.createVentilated(ventilableLine.getAmount(),
                    pParams.getAnalyticalBreakdown(), pParams.getGeneralAccountingConfiguration(),
                    hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal(),
                    hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap());
        }
        return ventilation;
    }

    /**
     * Collects grids from the template's activated extractors that have a value transcoder,
     * through two independent paths. An extractor may contribute through both. The result is an
     * empty list when nothing qualifies or the flat indexes are null.
     */
    private List<AVentilateGrid> getVentilateGridForAutoVentilation(AEBuilderParams pParams) {
        final List<AVentilateGrid> ventilateGrids = new ArrayList<>();
        // Inactive extractors and those without a transcoder are excluded before either path runs.
        final List<SimpleDocIndexExtractor> listFiltred = pParams.getTemplate()
                .getAllSimpleDocIndexExtractor().stream().filter(e -> e.getIsActivated() && (e.getValueTranscoder() != null))
                .collect(Collectors.toList());
        if (!listFiltred.isEmpty() && (pParams.getFlatDocumentIndexes() != null)) {
            if (listFiltred.stream().anyMatch(e -> e.getValueTranscoder().getActivateEqualValuesIndexSection())) {
                // Path one, equal-value sections: each value of the index, across all units, is
                // turned into a grid by the buyer's analytical breakdown. Values that give no grid
                // are dropped.
                listFiltred.stream().filter(e -> e.getValueTranscoder().getActivateEqualValuesIndexSection()).forEach(index ->
                        pParams.getFlatDocumentIndexes().getAllIndexInfoValuesById(index.getId()).forEach(e ->
                        {
                            final AVentilateGrid ventilateGrid = pParams.getAnalyticalBreakdown().createVentilateGridFromIndexValue(e);
                            if (ventilateGrid != null) {
                                ventilateGrids.add(ventilateGrid);
                            }
                        }));
            }
            // Path two, transcoders holding grids: each occurrence with non-empty text contributes
            // the grids its transcoder returns for that text.
            listFiltred.stream().filter(e -> e.getValueTranscoder().containVentilateGrid()).forEach(
                    e -> pParams.getFlatDocumentIndexes().getIndexInfosByID(e.getId()).forEach(i ->
                    {
                        if ((i.getValue() != null) && (i.getValue().getText() != null) && !i.getValue().getText()
                                .isEmpty()) {
                            // Article transcoders split grids by the article amount. That amount
                            // is read from their amount index on the same unit as the occurrence,
                            // and the grids are skipped unless its formatted value is a Double.
                            if (e.getValueTranscoder() instanceof ArticleValueTranscoder) {
                                final String amountID = ((ArticleValueTranscoder) e.getValueTranscoder()).getAmountID();
                                final DocumentIndexInfo amountInfo = pParams.getFlatDocumentIndexes()
                                        .getIndexInfoByID(amountID, i.getIdUnit());
                                if ((amountInfo != null) && (amountInfo
                                        .getFormattedValue(hostContext.getHostConfiguration()) instanceof Double)) {
                                        ventilateGrids.addAll(((ArticleValueTranscoder) e.getValueTranscoder())
                                                .getVentilateGrid(i.getValue().getText(),
                                                        (Double) amountInfo.getFormattedValue(hostContext.getHostConfiguration()),
                                                        hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal()));
                                    }
                            } else {
                                // Other transcoders pick grids from the text alone, with no
                                // amount.
                                ventilateGrids.addAll(e.getValueTranscoder()
                                        .getVentilateGrid(i.getValue().getText()));
                            }
                        }
                    }));
        }
        return ventilateGrids;
    }

    /**
     * Fills custom information on every line for each non-system display column bound to an index.
     * Nothing is added unless lines, flat index infos, the type configuration and its columns all
     * exist.
     */
    private void setAdditionalInformations(final AccountEntry pAccountEntry, final AEBuilderParams pParams) {
        if ((pAccountEntry.getLineAccountEntries() != null) && (pParams.getFlatDocumentIndexes() != null)
                && (pParams.getFlatDocumentIndexes().getIndexInfos() != null)
                && (pParams.getAccountingTypeConfig() != null) && (pParams.getAccountingTypeConfig().getColumnsToDisplay() != null)) {
            final ColumnsToDisplay columnsToDisplay = pParams.getAccountingTypeConfig().getColumnsToDisplay();
            for (final ColumnToDisplay col : columnsToDisplay.getColumnToDisplays()) {
                // System columns and columns without a binding are skipped; only occurrences whose
                // value has text are passed on.
                if (!col.getIsSystem() && (col.getIdBinding() != null) && !col.getIdBinding().isEmpty()) {
                    final List<DocumentIndexInfo> infos = pParams.getFlatDocumentIndexes().getIndexInfosByID(col.getIdBinding())
                            .stream().filter(i -> (i.getValue() != null) && (i.getValue().getText() != null)).collect(Collectors.toList());
                    setAdditionalInfoInAE(pAccountEntry, col, infos, pParams);
                }
            }
        }
    }


    /**
     * Each line keeps at most one pair per column key: an existing pair is updated, otherwise a
     * new one is appended. The list is created when absent.
     */
    private void setAdditionalInfoInAE(final AccountEntry pAccountEntry, final ColumnToDisplay col, final List<DocumentIndexInfo> infos, final AEBuilderParams pParams) {
        for (final AccountEntryLine entryLine : pAccountEntry.getLineAccountEntries()) {
            if (entryLine.getCustomInformations() == null) {
                entryLine.setCustomInformations(new ArrayList<>());
            }
            // Looks for this column's key among the line's existing pairs.
            OBPairValue<String, String> customInfo = ListOperationUtils.firstOrDefault(entryLine.getCustomInformations(),
                    (java.util.function.Predicate<OBPairValue<String, String>>) c -> c.getKey().equals(col.getKey())
            );
            final String valueToSet = col.getValueFromIndexes(entryLine, pParams, infos, hostContext.getHostConfiguration());
            if (customInfo == null) {
                entryLine.getCustomInformations().add(new OBPairValue(col.getKey(), valueToSet));
            } else {
                customInfo.setValue(valueToSet);
            }
        }
    }

    /**
     * Decides whether every line of the entry is inverted. The answer is true when any configured
     * switch pair (index id, expected value) matches that index's value on unit 1, and the first
     * match ends the search. A non-positive ledger type then flips the answer. Without a type
     * configuration it is false, and the ledger is not consulted.
     */
    private boolean switchEntriesLines(final AEBuilderParams pParams, final AccountEntry pActualAccounEntry) {

        if (pParams.getAccountingTypeConfig() == null) {
            return false;
        }

        boolean returnBool = false;
        for (final OBPairValue<String, String> switcher : pParams.getAccountingTypeConfig().getSwitchEntryLine()) {
            if ((switcher.getKey() == null) || switcher.getKey().isEmpty()) {
                continue;
            }
            // Only unit 1 of the index is compared. Example: switcher value "X" matches only when
            // unit 1 reads exactly "X"; a match on unit 2 is ignored.
            final String indexValue = pParams.getFlatDocumentIndexes().getIndexInfoValueByID(switcher.getKey(), 1);
            if ((indexValue != null) && indexValue.equals(switcher.getValue())) {
                returnBool = true;
                break;
            }
        }
        // Example: no switcher matches (false) on a non-positive ledger type gives true; a match
        // on that ledger type gives false.
        if (pActualAccounEntry.getLedger() != null) {
            final LedgerType ledgerType = ledgerTypeDAO.getByID(pActualAccounEntry.getLedger().getLedgerType());
            if ((ledgerType != null) && !ledgerType.getPositive()) {
                returnBool = !returnBool;
            }
        }
        return returnBool;
    }


    /**
     * When negative values are disabled, the line's own `switchMeaningAndAmount` is applied with
     * the configured decimals and its result is returned. When they are enabled the line is left
     * alone and false is returned, so the entry switch may still apply.
     */
    private boolean applyNegativeValueOptionInAccountEntryLine(final AccountEntryLine line, final GeneralAccountingConfiguration pMixedAccountingConfiguration) {
        if (!pMixedAccountingConfiguration.getEnableNegativeValue()) {
            return line.switchMeaningAndAmount(hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal());
        }
        return false;
    }

    /**
     * Creates the part's primary lines. With ordered accounts it runs smart generation and, when
     * that yields too little, the simpler generation. Without them it creates a single credit line
     * from the including-VAT total. Either way, an entry still holding fewer than two lines
     * receives default VAT and ex-VAT debit lines.
     */
    private void buildBasicLines(final AccountEntry pAccounEntry, final TemplateAEPart part, final AEBuilderParams pParams) {
        if ((part != null) && (part.getListAccountOrdered() != null) && !part.getListAccountOrdered().isEmpty()) {
            // Only decimal infos of the VAT rate index are kept; they reset the part's VAT
            // accounts before any line is built.
            final List<DecimalIndexInfo> vatRateIndexes = ListOperationUtils.filterAndCastList(
                    pParams.getFlatDocumentIndexes().getIndexInfosByID("VAT_RATE_INDEX"),
                    DecimalIndexInfo.class);
            part.reInitVATAccountFromVATRates(vatRateIndexes, hostContext.getHostConfiguration());
            accountEntriesSmartGeneration(pAccounEntry, part, pParams);
            // Example: one VAT rate and smart generation giving just one line with an amount, so
            // the lines are discarded and rebuilt by the simpler method. With two VAT rates the
            // smart lines are kept whatever their count.
            if ((vatRateIndexes.size() <= 1) && (pAccounEntry.getLineAccountEntries().stream().filter(l -> l.getAmount() != null)
                    .count() < 2)) {
                pAccounEntry.resetLines();
                accountEntriesIdiotGeneration(pAccounEntry, part, pParams);
            }

        } else if (pParams.getFlatDocumentIndexes().getIndexInfos() != null) {
            // The including-VAT amount becomes one credit line. It is labeled for that index and
            // linked to its id and unit; no line is added when the index is missing.
            final DecimalIndexInfo ttcInfo = pParams.getFlatDocumentIndexes().
                    getIndexInfoFromAllByID("AMOUNT_INCLUDING_VAT_INDEX", DecimalIndexInfo.class);
            if ((ttcInfo != null)) {
                pAccounEntry.addLine(new AccountEntryLine("",
                        getLabelFromFormat(pAccounEntry, pParams, ttcInfo),
                        ttcInfo.getFormattedValue(hostContext.getHostConfiguration()),
                        Meaning.CREDIT, GenerationType.NONE, ttcInfo.getId(), ttcInfo.getIdUnit(), ttcInfo));
            }
        }
        // Applies after either branch. Example: smart generation left one line, so default VAT
        // lines are appended to it.
        if ((pParams.getFlatDocumentIndexes().getIndexInfos() != null) && (pAccounEntry.getLineAccountEntries().size() < 2)) {
            addDefaultLinesWithoutAccounts(pAccounEntry, pParams, part);
        }
    }

    /**
     * For each VAT amount occurrence that has a value and is not already bound by a binding
     * account of the part, it adds a debit VAT line. It also adds a debit ex-VAT line for the same
     * unit when one exists. Example: VAT on units 1 and 2, neither bound, gives up to four lines.
     * No VAT infos adds nothing.
     */
    private void addDefaultLinesWithoutAccounts(final AccountEntry pAccounEntry, final AEBuilderParams pParams, final TemplateAEPart tmpAE) {
        final List<DecimalIndexInfo> vatInfos = pParams.getFlatDocumentIndexes().getIndexInfosByID("VAT_AMOUNT_INDEX", DecimalIndexInfo.class);
        if (vatInfos == null) {
            return;
        }
        for (final DecimalIndexInfo info : vatInfos) {
            if (info.getValue() != null) {
                // A null part or one without ordered accounts counts as binding nothing.
                if ((tmpAE == null) || (tmpAE.getListAccountOrdered() == null) || tmpAE.getListAccountOrdered().stream().noneMatch(
                        l -> (l instanceof BindingAccount) && ((BindingAccount) l).containIndex(info))) {
                    pAccounEntry.addLine(new AccountEntryLine("", getLabelFromFormat(pAccounEntry, pParams, info),
                            info.getFormattedValue(hostContext.getHostConfiguration()),
                            Meaning.DEBIT, GenerationType.NONE, info.getId(), info.getIdUnit(), info));
                    // The ex-VAT line uses the VAT info for its label and as its linked index
                    // info, while amount, id and unit come from the ex-VAT index.
                    final DecimalIndexInfo htInfo = pParams.getFlatDocumentIndexes().getIndexInfoByID("AMOUNT_EX_VAT_INDEX",
                            info.getIdUnit(), DecimalIndexInfo.class);
                    if (htInfo != null) {
                        pAccounEntry.addLine(
                                new AccountEntryLine("", getLabelFromFormat(pAccounEntry, pParams, info),
                                        htInfo.getFormattedValue(hostContext.getHostConfiguration()),
                                        Meaning.DEBIT, GenerationType.NONE, htInfo.getId(), htInfo.getIdUnit(), info));
                    }
                }

            }
        }
    }

    /**
     * Simpler generation in template order. Each binding account adds one line, or its
     * period-divided lines. Each generated account appends its transcod lines at the end,
     * signalled by position -1, rather than inserting them at a recorded position.
     */
    private void accountEntriesIdiotGeneration(final AccountEntry pAccounEntry, final TemplateAEPart part, final AEBuilderParams pParams) {
        final List<IndexAccount> usedIndexID = new ArrayList<>();
        if (part == null) {
            return;
        }
        for (final OrderedAccount orderedAccount : part.getListAccountOrdered()) {
            // `usedIndexID` is shared across all binding accounts of the part, so an index claimed
            // by one account affects the accounts after it.
            if (orderedAccount instanceof BindingAccount) {
                BindingAccount bindingAccount = (BindingAccount) orderedAccount;
                final AccountEntryLine line = generateAccountEntryLineIdiotMethodFromAccountEntry(pAccounEntry, pParams, usedIndexID, bindingAccount);
                if (orderedAccount.getDivisionLineByPeriod() == null) {
                    pAccounEntry.addLine(line);
                } else {
                    final List<AccountEntryLine> dividedLines = getDivisionByLines(pAccounEntry, orderedAccount.getDivisionLineByPeriod(), line, pParams);
                    if (dividedLines != null) {
                        dividedLines.forEach(pAccounEntry::addLine);
                    }
                }
            } else if (orderedAccount instanceof GeneratedAccount) {
                final GeneratedAccount generatedAccount = (GeneratedAccount) orderedAccount;
                // Position -1 means append; see
                // `generateAccountEntryLineFromIndexTranscodAccountLink`.
                generateAccountEntryFromIndexConf(pAccounEntry, generatedAccount, -1, pParams);
            }
        }
    }

    /**
     * With a single index account, one decimal occurrence of that index is added, subject to the
     * unit check below. With several, every occurrence of every index id is summed into the line.
     * The account's saved grid is then applied to the resulting amount.
     */
    private AccountEntryLine generateAccountEntryLineIdiotMethodFromAccountEntry(final AccountEntry pAccountEntry,
                                                                                 final AEBuilderParams pParams, final List<IndexAccount> usedIndexID, final BindingAccount bindingAccount) {
        final AccountEntryLine entryLine = createNewAccountEntryLine(pAccountEntry, bindingAccount, pParams);
        if ((pParams.getFlatDocumentIndexes() != null) && (bindingAccount.getIndexAccounts() != null) && !bindingAccount.getIndexAccounts().isEmpty()) {
            if (bindingAccount.getIndexAccounts().size() == 1) {
                final IndexAccount indexAccount = bindingAccount.getIndexAccounts().get(0);
                final DecimalIndexInfo indexInfos = pParams.getFlatDocumentIndexes().getIndexInfoFromAllByID(indexAccount.getIndexID(),
                        DecimalIndexInfo.class);
                if (indexInfos != null) {
                    // Prevents one index id from being used twice with different units. Example:
                    // after (HT, unit 1) is used, (HT, unit 2) adds nothing, while (HT, unit 1)
                    // again or any other id is accepted.
                    if (usedIndexID.stream().allMatch(i -> (!i.getIndexID().equals(indexAccount.getIndexID())) ||
                            (i.getIndexID().equals(indexAccount.getIndexID()) && (i.getIdUnit() == indexAccount.getIdUnit())))) {
                        entryLine.addAmountInline(indexInfos, hostContext.getHostConfiguration());
                        usedIndexID.add(indexAccount);
                    }
                }
            } else {
                for (final IndexAccount indexAccount : bindingAccount.getIndexAccounts()) {
                    pParams.getFlatDocumentIndexes().getIndexInfosFromAllByID(indexAccount.getIndexID(), DecimalIndexInfo.class).
                            forEach(el -> entryLine.addAmountInline(el, hostContext.getHostConfiguration()));
                }
            }
        }
        buildSavedAnalyticalBD(pParams, bindingAccount, entryLine);

        return entryLine;
    }

    /**
     * Replaces the line's breakdown with the binding account's saved grid applied to the line
     * amount. Without a grid or an amount nothing changes. When host display settings are missing,
     * 0 decimals and a 0 gap are used.
     */
    private void buildSavedAnalyticalBD(final AEBuilderParams pParams, final BindingAccount bindingAccount, final AccountEntryLine entryLine) {
        if ((bindingAccount.getVentilateGrid() != null) && (entryLine.getAmount() != null)) {
            double decimalGap = 0;
            int nbDecimal = 0;
            if ((hostContext.getHostConfiguration() != null) && (hostContext.getHostConfiguration()
                    .getHostConfigurationDisplay() != null) && (hostContext.getHostConfiguration()
                    .getHostConfigurationDisplay().getDisplayDecimal() != null)) {
                decimalGap = hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap();
                nbDecimal = hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal();
            }
            entryLine.setAnalyticalBreakdown(bindingAccount.getVentilateGrid()
                    .createVentilated(entryLine.getAmount(), pParams.getAnalyticalBreakdown(), pParams.getGeneralAccountingConfiguration(),
                            nbDecimal, decimalGap));
        }
    }

    /**
     * Binding accounts are placed in template order. For each generated account, the number of
     * lines placed before it is recorded. Those accounts are stored newest first, so their inserts
     * happen at the highest position first and cannot shift the positions still pending.
     */
    private void accountEntriesSmartGeneration(final AccountEntry actualAccounEntry, final TemplateAEPart part, final AEBuilderParams pParams) {
        if (part == null) {
            return;
        }
        // Example: accounts B1, G1, B2, G2 give B1, B2 placed and pairs (G2, 2), (G1, 1). G2's
        // lines go in at 2 and then G1's at 1, giving B1, G1, B2, G2.
        final List<OBPairValue<GeneratedAccount, Integer>> orderList = new ArrayList<>();
        int nbOrdered = 0;
        for (final OrderedAccount orderedAccount : part.getListAccountOrdered()) {
            if (orderedAccount instanceof BindingAccount) {
                BindingAccount bindingAccount = (BindingAccount) orderedAccount;
                final AccountEntryLine line = accountEntriesSmartGenerationBindingAccount(actualAccounEntry, bindingAccount, pParams);
                if (orderedAccount.getDivisionLineByPeriod() == null) {
                    actualAccounEntry.addLine(line);
                    nbOrdered++;
                } else {
                    final List<AccountEntryLine> dividedLines = getDivisionByLines(actualAccounEntry, orderedAccount.getDivisionLineByPeriod(),
                            line, pParams);
                    if (dividedLines != null) {
                        dividedLines.forEach(actualAccounEntry::addLine);
                        // Divided lines count one each, so later recorded positions stay exact.
                        nbOrdered += dividedLines.size();
                    }
                }
            } else if (orderedAccount instanceof GeneratedAccount) {
                orderList.add(0, new OBPairValue((GeneratedAccount) orderedAccount, nbOrdered));
            }
        }
        // Generated account lines are produced only when the bound accounts placed at least one
        // line.
        if (actualAccounEntry.hasAccountEntries()) {
            for (final OBPairValue<GeneratedAccount, Integer> obPairValue : orderList) {
                generateAccountEntryFromIndexConf(actualAccounEntry, obPairValue.getKey(), obPairValue.getValue(), pParams);
            }
        }
    }

    /**
     * Resolves the extractor whose index feeds this generated account. It stops silently when the
     * account, the extractor or its loaded transcod values are missing.
     */
    private void generateAccountEntryFromIndexConf(final AccountEntry actualAccounEntry,
                                                   final GeneratedAccount generatedAccount, final int index, final AEBuilderParams pParams) {
        if (generatedAccount == null) {
            return;
        }
        final SimpleDocIndexExtractor aIndexTemplate = pParams.getTemplate().getExtractorByIdByClass(
                generatedAccount.getIndexGenerated(), SimpleDocIndexExtractor.class);
        if (aIndexTemplate == null) {
            return;
        }
        if (!aIndexTemplate.hasLoadedValueTranscod()) {
            return;
        }
        generateAccountEntryLineFromIndexTranscodAccountLink(actualAccounEntry, aIndexTemplate, index, generatedAccount.getDivisionLineByPeriod(),
                pParams);
    }

    /**
     * For each occurrence of the extractor's index it picks matching transcods. Each match that
     * carries an account produces a line whose amount comes from the transcod's amount index on
     * the same unit. A line is merged, placed or divided. `index` -1 appends, any other value
     * inserts from that position onward.
     */
    private void generateAccountEntryLineFromIndexTranscodAccountLink(final AccountEntry actualAccounEntry,
                                                                      final SimpleDocIndexExtractor indexTemplate, final int index, final DivisionLineByPeriod pDivisionLine, final AEBuilderParams pParams) {
        if ((pParams.getFlatDocumentIndexes() == null) || (actualAccounEntry == null)
                || (actualAccounEntry.getLineAccountEntries() == null) || (indexTemplate == null) || (indexTemplate.getValueTranscoder() == null)) {
            return;
        }
        // An index with no occurrence in the document produces no line.
        final List<DocumentIndexInfo> indexesInfo = pParams.getFlatDocumentIndexes().getIndexInfosByID(indexTemplate.getId());

        if (indexesInfo.isEmpty()) {
            return;
        }
        final List<TranscodTransport> transcodValues = indexTemplate.getValueTranscoder().getTranscodTransports();
        // Running insert position, advanced after each placed line so that successive lines keep
        // their order.
        int countNbOcc = index;


        for (final DocumentIndexInfo iF : indexesInfo) {

            // Transcods are matched per occurrence, so units with different values can map to
            // different accounts.
            List<TranscodTransport> matchingTranscod = transcodValues.stream().filter(tv -> tv.getTranscodValue().match(iF))
                    .collect(Collectors.toList());
            if (matchingTranscod.isEmpty()) {
                // no direct match: fall back to the transcods applying to any other value
                matchingTranscod = transcodValues.stream().filter(tv -> tv.getTranscodValue().loopOnOther()).collect(Collectors.toList());
            }


            // Only transcods with an override account produce lines; others are ignored.
            final List<OverrideTranscodValue> transcodToApply = matchingTranscod.stream()
                    .filter(tv -> (tv != null) && (tv.getOverrideTranscodValue() != null) && (tv.getOverrideTranscodValue().getTranscodAccount() != null))
                    .map(TranscodTransport::getOverrideTranscodValue)
                    .collect(Collectors.toList());
            for (final OverrideTranscodValue tv : transcodToApply) {
                // The amount is taken from the same unit as the matched occurrence, keeping each
                // article's value with its own amount.
                final DecimalIndexInfo indexesAmount = pParams.getFlatDocumentIndexes().getIndexInfoByID(
                        tv.getTranscodAccount().getIndexAmount(),
                        iF.getIdUnit(), DecimalIndexInfo.class);
                if (indexesAmount != null) {
                    // Created without an amount; `addAmountInline` below sets it from the amount
                    // index.
                    final AccountEntryLine entryLine = new AccountEntryLine("",
                            getLabelFromFormat(actualAccounEntry, pParams, indexesAmount),
                            null,
                            tv.getTranscodAccount().getMeaning(), GenerationType.INDEX_BINDING
                            , indexTemplate.getId(), indexesAmount.getIdUnit(), indexesAmount);
                    if (tv.getTranscodAccount() != null) {
                        entryLine.setAccount(tv.getTranscodAccount().getAccount());
                    }
                    entryLine.addAmountInline(indexesAmount, hostContext.getHostConfiguration());
                    // The breakdown must be built after the amount is set, because every grid is
                    // applied against it.
                    applyVentilationOnGeneratedArticles(iF, tv, indexesAmount, entryLine, pParams);

                    if (pDivisionLine == null) {

                        boolean addValueInAccountTab = true;
                        // With merging enabled, the first existing line with the same account
                        // number absorbs the amount: the sum is rounded to the configured
                        // decimals, the breakdowns are merged, and the new line is dropped.
                        // Meanings are not compared here.
                        if ((pParams.getGeneralAccountingConfiguration() != null) && pParams.getGeneralAccountingConfiguration().getMergeSameAccount()) {
                            for (final AccountEntryLine l : actualAccounEntry.getLineAccountEntries()) {
                                if ((l.getAccountNumber() != null) && l.getAccountNumber().equals(entryLine.getAccountNumber())) {
                                    final double amountL = (l.getAmount() != null) ? l.getAmount() : 0;
                                    final double amountEntryLine = (entryLine.getAmount() != null) ? entryLine.getAmount() : 0;
                                    l.setAmount(DataUtil.amountRounded(amountL + amountEntryLine, hostContext.getHostConfiguration()
                                            .getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal()));
                                    if (entryLine.getAnalyticalBreakdown() != null) {
                                        l.setAnalyticalBreakdown(entryLine.getAnalyticalBreakdown().merge(l.getAnalyticalBreakdown(),
                                                hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap()));
                                    }
                                    addValueInAccountTab = false;
                                    break;
                                }
                            }
                        }
                        if (addValueInAccountTab) {
                            // Example: position 3 with two matching units places their lines at 3
                            // and 4.
                            if (index == -1) {
                                actualAccounEntry.addLine(entryLine);
                            } else {
                                actualAccounEntry.insertLine(countNbOcc, entryLine);
                            }
                            // Advanced only when a line was actually placed; a merged line takes
                            // no slot.
                            countNbOcc++;
                        }
                    } else {
                        // A period division replaces the single line; all its pieces are placed,
                        // and the position advances by their count.
                        final List<AccountEntryLine> dividedLines = getDivisionByLines(actualAccounEntry, pDivisionLine, entryLine, pParams);
                        if (dividedLines != null) {
                            if (index == -1) {
                                dividedLines.forEach(actualAccounEntry::addLine);
                            } else {
                                for (final AccountEntryLine l : dividedLines) {
                                    actualAccounEntry.insertLine(countNbOcc, l);
                                }
                            }
                            countNbOcc += dividedLines.size();
                        }
                    }


                }
            }
        }
    }

    /**
     * Accumulates breakdown grids on a generated line. The transcod's own grid is applied first.
     * Then, for each sibling extractor in the amount index's group that has a transcoder and a
     * value on the same unit, it applies the equal-value grid and the other transcods' grids. All
     * are merged in percent of the line amount.
     */
    private void applyVentilationOnGeneratedArticles(final IndexInfo iF, final OverrideTranscodValue tv, final DecimalIndexInfo idx,
                                                     final AccountEntryLine entryLine, final AEBuilderParams pParams) {
        // Nothing is applied unless a buyer breakdown exists and the line's account is ventilable.
        if ((pParams.getAnalyticalBreakdown() != null) && (entryLine != null) && (entryLine.getAccount() != null) && entryLine.getAccount().getIsVentilable()) {
            if (tv.hasGrid()) {
                IVentilated ventilatedGrid = tv.getGrid().createVentilated(entryLine.getAmount(),
                        pParams.getAnalyticalBreakdown(), pParams.getGeneralAccountingConfiguration(),
                        hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal(),
                        hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap());
                entryLine.setAnalyticalBreakdown((entryLine.getAnalyticalBreakdown() != null) ?
                        entryLine.getAnalyticalBreakdown().mergeInPercent(entryLine.getAmount(), ventilatedGrid, pParams.getGeneralAccountingConfiguration(),
                                hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal(),
                                hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap()) : ventilatedGrid);
            }
            // Sibling indexes are found through the group extractor that owns the amount index;
            // with no group only the transcod grid applies.
            final DocIndexGroupedExtractor group = pParams.getTemplate().getParentExtractorByID(idx.getId());
            if (group != null) {
                final List<SimpleDocIndexExtractor> indexesTranscodAnalytical = group.getDocIndexExtractors()
                        .stream().filter(ex -> ex.getValueTranscoder() != null && (ex.getId() != null) && !ex.getId().equals(idx.getId())).collect(Collectors.toList());

                for (final SimpleDocIndexExtractor indexTemplateAnalytical : indexesTranscodAnalytical) {
                    // Matched on the occurrence's unit, so only values of the same article or row
                    // contribute.
                    final DocumentIndexInfo matchIndexInfo = pParams.getFlatDocumentIndexes().getIndexInfoByID(indexTemplateAnalytical.getId(), iF.getIdUnit());
                    if (matchIndexInfo != null) {
                        // Apply a ventilate grid built from the index value when equal-value sections are enabled
                        if (indexTemplateAnalytical.getValueTranscoder().getActivateEqualValuesIndexSection() && (matchIndexInfo.getValue() != null)) {
                            final AVentilateGrid ventilation = pParams.getAnalyticalBreakdown()
                                    .createVentilateGridFromIndexValue(matchIndexInfo.getValue().getText());
                            if (ventilation != null) {
                                IVentilated ventilatedGrid = ventilation.createVentilated(entryLine.getAmount(),
                                        pParams.getAnalyticalBreakdown(), pParams.getGeneralAccountingConfiguration(),
                                        hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal(),
                                        hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap());
                                entryLine.setAnalyticalBreakdown((entryLine.getAnalyticalBreakdown() != null) ?
                                        entryLine.getAnalyticalBreakdown().mergeInPercent(entryLine.getAmount(), ventilatedGrid, pParams.getGeneralAccountingConfiguration(),
                                                hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal(),
                                                hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap()) : ventilatedGrid);
                            }
                        }
                        // Apply the grids of the matched index's transcods, other than the given one
                        final List<OverrideTranscodValue> transcods = indexTemplateAnalytical.getValueTranscoder()
                                .getOverrideTranscodValueFromIndex(matchIndexInfo).stream().filter(
                                        transcod -> !transcod.equals(tv)
                                ).collect(Collectors.toList());
                        // Transcods with a null or empty grid are skipped.
                        for (final OverrideTranscodValue transcod : transcods) {
                            if ((transcod != null) && (transcod.getGrid() != null) && !transcod.getGrid().isEmpty()) {
                                IVentilated ventilatedGrid = transcod.getGrid().createVentilated(entryLine.getAmount(),
                                        pParams.getAnalyticalBreakdown(), pParams.getGeneralAccountingConfiguration(),
                                        hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal(),
                                        hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap());
                                entryLine.setAnalyticalBreakdown((entryLine.getAnalyticalBreakdown() != null) ?
                                        entryLine.getAnalyticalBreakdown().mergeInPercent(entryLine.getAmount(), ventilatedGrid, pParams.getGeneralAccountingConfiguration(),
                                                hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal(),
                                                hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap())
                                        : ventilatedGrid);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Sums the binding account's indexes into a new line. A total index adds every occurrence of
     * its id. Any other index adds only the occurrence at its configured unit, weighted by its
     * multiplier. The saved grid is then applied.
     */
    private AccountEntryLine accountEntriesSmartGenerationBindingAccount(final AccountEntry pAccountEntry, final BindingAccount bindingAccount,
                                                                         final AEBuilderParams pParams) {
        final AccountEntryLine entryLine = createNewAccountEntryLine(pAccountEntry, bindingAccount, pParams);

        // An empty binding leaves the line without an amount, so smart generation may later give
        // way to the simpler method.
        if ((pParams.getFlatDocumentIndexes() != null) && !bindingAccount.isEmptyBinding()) {
            for (final IndexAccount indexAccount : bindingAccount.getIndexAccounts()) {
                if (indexAccount.getTotal()) {
                    pParams.getFlatDocumentIndexes().getIndexInfosByID(indexAccount.getIndexID(), DecimalIndexInfo.class).
                            forEach(el -> entryLine.addAmountInline(el, hostContext.getHostConfiguration()));
                } else {
                    final DecimalIndexInfo indexInfo = pParams.getFlatDocumentIndexes().getIndexInfoByID(indexAccount.getIndexID(),
                            indexAccount.getIdUnit(), DecimalIndexInfo.class);
                    entryLine.addAmountInline(indexInfo, indexAccount.getMultiplier().doubleValue(), hostContext.getHostConfiguration());
                }
            }
        }
        buildSavedAnalyticalBD(pParams, bindingAccount, entryLine);
        return entryLine;
    }


    /**
     * Starts a line with the account's meaning and account, and no amount. The generated-from
     * index id, and the unit from the first configured unit, are recorded only when exactly one
     * index account is bound.
     */
    private AccountEntryLine createNewAccountEntryLine(final AccountEntry pAccountEntry, final BindingAccount pOrderedAccount,
                                                       final AEBuilderParams pParams) {
        final AccountEntryLine entryLine = new AccountEntryLine("", getLabelFromFormat(pAccountEntry, pParams),
                null, pOrderedAccount.getMeaning(),
                GenerationType.NONE, null, -1, null);
        if ((pOrderedAccount.getIndexAccounts() != null) && (pOrderedAccount.getIndexAccounts().size() == 1)) {
            entryLine.setGeneratedFromIndexID(pOrderedAccount.getIndexAccounts().get(0).getIndexID());
            if ((pOrderedAccount.getIndexIdUnit() != null) && !pOrderedAccount.getIndexIdUnit().isEmpty()) {
                entryLine.setGeneratedFromIdUnit((Integer) pOrderedAccount.getIndexIdUnit().get(0));
            }
        }
        entryLine.setAccount(pOrderedAccount.getAccount());
        return entryLine;
    }

    /**
     * Period division is left to `DivisionLineByPeriod`. Each resulting line is relabeled from its
     * own index info so that labels reflect their period. Null is returned when no division is
     * produced.
     */
    private List<AccountEntryLine> getDivisionByLines(final AccountEntry pAccountEntry, final DivisionLineByPeriod pDivisionLine, final AccountEntryLine pLine,
                                                      final AEBuilderParams pParams) {
        final List<AccountEntryLine> lines = pDivisionLine.divideLine(pLine, pParams.getFlatDocumentIndexes(),
                hostContext.getHostConfiguration());
        if (lines != null) {
            lines.forEach(l -> l.setLabelLine(getLabelFromFormat(pAccountEntry, pParams, l.getIndexInfo(), false)));
        }
        return lines;
    }

    /**
     * Transcod-linked lines are generated when there is no part or the part enables index binding
     * generation; extractors already producing a line in this entry are skipped. Discount lines
     * come after, so they cover these lines too.
     */
    private void addnonGeneratedTranscod(final AccountEntry pActualAccounEntry, final TemplateAEPart part, final AEBuilderParams pParams) {
        if ((part == null) || part.getApplyIndexBindingGeneration()) {
            final List<SimpleDocIndexExtractor> indexTemplate = pParams.getTemplate().getAllIndexInfosWithAccountLink();
            for (final SimpleDocIndexExtractor idx : indexTemplate) {
                if (!pActualAccounEntry.containLineGeneratedByID(idx.getId())) {
                    generateAccountEntryLineFromIndexTranscodAccountLink(pActualAccounEntry, idx, -1, null, pParams);
                }
            }
        }
        if ((part != null) && part.getApplyDiscountRate()) {
            generateDiscountRateLines(pActualAccounEntry, part, pParams);
        }
    }

    /**
     * Adds discount lines worth the personal account's rate on every non-negligible line. A gap
     * line absorbs the rounding difference, then unused discount accounts get placeholder lines.
     * Nothing happens without a personal account or with a rate of 0 or less.
     */
    private void generateDiscountRateLines(final AccountEntry pAccountEntry, final TemplateAEPart part,
                                           final AEBuilderParams pParams) {

        if (pAccountEntry == null) {
            return;
        }
        // Generated lines are collected apart and added only after the loop, so the loop reads
        // only the lines that existed before.
        List<AccountEntryLine> lines = pAccountEntry.getLineAccountEntries();
        if (lines == null) {
            lines = new ArrayList<>();
        }
        final PersonalAccount personalAccount = pAccountEntry.getPersonalAccount();
        if ((personalAccount == null) || (personalAccount.getDiscountRate() <= 0)) {
            return;
        }
        double balance = 0;
        final double discountRate = personalAccount.getDiscountRate();
        final List<AccountEntryLine> discountRateLines = new ArrayList<>();
        final List<OrderedAccount> alreadyUsedAccount = new ArrayList<>();
        for (final AccountEntryLine line : lines) {
            if ((line.getAmount() != null) && !DataUtil.almostZero(line.getAmount().doubleValue(),
                    hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap())) {
                // Example: rate 2, debit 1000 and credit 1200 give a credit discount of 20 and a
                // debit discount of 24; the balance is 20 - 24 = -4.
                final double calculatedAmount = DataUtil.amountRounded(line.getAmount() * discountRate / 100, hostContext.getHostConfiguration()
                        .getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal());
                // Debit-side discounts raise the balance and credit-side ones lower it; a non-zero
                // balance means the generated lines do not offset each other.
                balance = (line.getMeaning() == Meaning.DEBIT) ? balance + calculatedAmount : balance - calculatedAmount;


                final AccountEntryLine lineGenerated = new AccountEntryLine("", getLabelFromFormat(pAccountEntry, pParams, null, true), calculatedAmount,
                        line.getMeaning().getOpposite(), GenerationType.DISCOUNT_RATE, null, -1, null);
                // Account choice: the part's discount account configured for the source line's
                // account. Failing that, VAT and personal source accounts keep their own account,
                // and other lines stay without one.
                if ((part != null) && (part.getListAccountOrdered() != null)) {
                    final DiscountRateAccount selectAccount = (DiscountRateAccount) ListOperationUtils.firstOrDefault(part.getListAccountOrdered(),
                            lO -> (lO instanceof DiscountRateAccount) && ((DiscountRateAccount) lO).isSameAccount(line.getAccount())
                    );
                    if (selectAccount != null) {
                        lineGenerated.setAccount(selectAccount.getDiscountRateAccount());
                        alreadyUsedAccount.add(selectAccount);
                    } else {
                        if ((line.getAccount() instanceof VATAccount) || (line.getAccount() instanceof PersonalAccount)) {
                            lineGenerated.setAccount(line.getAccount());
                        }
                    }
                }
                discountRateLines.add(lineGenerated);
            }
        }

        boolean isAddedBalance = false;
        // Continuing the example, -4 gives a credit gap line of 4, so the generated debits and
        // credits are both 24.
        balance = DataUtil.amountRounded(balance, hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal());
        if (!DataUtil.almostZero(balance, hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap())) {
            final AccountEntryLine lineGenerated = new AccountEntryLine("", getLabelFromFormat(pAccountEntry, pParams, null, true), Math.abs(balance),
                    (balance < 0) ? Meaning.CREDIT : Meaning.DEBIT, GenerationType.DISCOUNT_RATE_GAP, null, -1, null);
            if ((part != null) && (part.getListAccountOrdered() != null)) {
                // The gap line takes the discount account whose source is
                // `BALANCED_SOURCE_ACCOUNT`, if the part has one.
                final DiscountRateAccount selectAccount = (DiscountRateAccount) ListOperationUtils.firstOrDefault(part.getListAccountOrdered(),
                        lO -> (lO instanceof DiscountRateAccount) && "BALANCED_SOURCE_ACCOUNT".equals(((DiscountRateAccount) lO).getSourceAccount()
                        ));
                if (selectAccount != null) {
                    lineGenerated.setAccount(selectAccount.getDiscountRateAccount());
                    alreadyUsedAccount.add(selectAccount);
                }
            }
            discountRateLines.add(lineGenerated);
            isAddedBalance = true;
        }

        // Copied into an effectively final variable so the lambda below may read it.
        final boolean balanceFinal = isAddedBalance;

        // Each discount account of the part that was not used still gets an empty debit line, so
        // it appears on the entry.
        if ((part != null) && (part.getListAccountOrdered() != null)) {
            part.getListAccountOrdered().stream().filter(lO -> (lO instanceof DiscountRateAccount) && !alreadyUsedAccount.contains(lO)).forEach(
                    aO ->
                    {
                        final AccountEntryLine aEL = new AccountEntryLine("", getLabelFromFormat(pAccountEntry, pParams, null, true), null,
                                Meaning.DEBIT, GenerationType.DISCOUNT_RATE, null, -1, null);
                        aEL.setAccount(((DiscountRateAccount) aO).getDiscountRateAccount());
                        if (balanceFinal) {
                            // Inserted just before the gap line, which must stay last.
                            discountRateLines.add(discountRateLines.size() - 1, aEL);
                        } else {
                            discountRateLines.add(aEL);
                        }
                    }
            );
        }

        // All generated lines are appended after the existing lines, in the order built above.
        discountRateLines.forEach(pAccountEntry::addLine);

    }


    /**
     * Shorthand overloads: no index means an empty index id and unit 1, and no discount flag.
     */
    private String getLabelFromFormat(final AccountEntry pAccountEntry, final AEBuilderParams pParams) {
        return getLabelFromFormat(pAccountEntry, pParams, null);
    }

    private String getLabelFromFormat(final AccountEntry pAccountEntry, final AEBuilderParams pParams, final AIndexInfo currentIndex) {
        return getLabelFromFormat(pAccountEntry, pParams, currentIndex, false);
    }

    /**
     * A null entry gives a null ledger and part id; labels then come out empty because no ledger
     * type can be matched.
     */
    private String getLabelFromFormat(final AccountEntry pAccountEntry, final AEBuilderParams pParams, final AIndexInfo currentIndex,
                                      boolean isDiscountRateGeneration) {
        final String currentIndexID = currentIndex != null ? currentIndex.getId() : "";
        final int currentIndexIdUnit = currentIndex != null ? currentIndex.getIdUnit() : 1;

        final Ledger pLedger = pAccountEntry != null ? pAccountEntry.getLedger() : null;
        final String pTemplateAEPartID = pAccountEntry != null ? pAccountEntry.getTemplateAEPartID() : null;

        return getLabelFromFormat(pParams, pLedger, pTemplateAEPartID, currentIndexID, currentIndexIdUnit, isDiscountRateGeneration);
    }

    /**
     * Produces a label only when the configuration holds a non-empty format for the ledger's type.
     * Otherwise it returns "". The format is run through the script service with parameters taken
     * from the params, and the result is cut to the configured maximum length. The document bean
     * and flat indexes must be set.
     */
    @Override
    public String getLabelFromFormat(final AEBuilderParams pParams, final Ledger pLedger, final String pTemplateAEPartID,
                                     final String currentIndexID, final int currentIndexIDUnit, final boolean isDiscountRateGeneration) {
        String finalString = "";
        final String ledgerType = (pLedger != null) ? pLedger.getLedgerType() : null;
        // The template account entry name is looked up on the third party by part id and passed as
        // "" when none is found.
        TemplateAccountEntry templateAccountEntry = pParams.getThirdPart() != null ? pParams.getThirdPart().getTemplateAccountEntryByAEPartID(pTemplateAEPartID) : null;

        if ((pParams.getGeneralAccountingConfiguration() != null)
                && (pParams.getGeneralAccountingConfiguration().getFormatLabelEntry() != null)
                && (ledgerType != null)
                && pParams.getGeneralAccountingConfiguration().getFormatLabelEntry().containsKey(ledgerType)) {
            final LabelLine formatLabel = pParams.getGeneralAccountingConfiguration().getFormatLabelEntry().get(ledgerType);
            if ((formatLabel != null) && (formatLabel.getLabel() != null) && !formatLabel.getLabel().isEmpty()) {

                // Parameters are rebuilt on every call, so a label reflects the current index and
                // discount flag of the line being made.
                final ScriptLabelParameters labelParameters = new ScriptLabelParameters();
                labelParameters.setThirdPart(pParams.getThirdPart());
                labelParameters.setBuyer(pParams.getBuyer());
                labelParameters.setIndexInfos(pParams.getFlatDocumentIndexes().getIndexInfos());
                labelParameters.setIdInvoice(pParams.getDocumentBean().getDocumentNumber());
                labelParameters.setUser(pParams.getUser());
                labelParameters.setDocumentState(pParams.getDocumentBean().getState());
                labelParameters.setCurrentIndexID(currentIndexID);
                labelParameters.setCurrentIndexIDUnit(currentIndexIDUnit);
                labelParameters.setDiscountRateGeneration(isDiscountRateGeneration);
                labelParameters.setBeanID(pParams.getDocumentBean().getIdString());
                labelParameters.setCreationDate(pParams.getDocumentBean().getCreation());
                labelParameters.setIdDMS(pParams.getDocumentBean().getIDDMSFirst());
                labelParameters.setIdDMSList(pParams.getDocumentBean().getIDDMS());
                labelParameters.setFilename(pParams.getDocumentBean().getFilename());
                labelParameters.setTemplate(pParams.getTemplate());
                labelParameters.setDocumentType(pParams.getDocumentType());
                labelParameters.setTemplateAccountEntryName(templateAccountEntry != null ? templateAccountEntry.getName(): "");
                finalString = formatLabel.generateLabel(labelParameters, scriptService);
                final int maxLenght = pParams.getGeneralAccountingConfiguration().getMaxLabelEntryLenght();

                // Example: maximum 30 and a 42-character label keep the first 30 characters; a
                // null result from the script is returned as is.
                if ((finalString != null) && (finalString.length() > maxLenght)) {
                    finalString = finalString.substring(0, maxLenght);
                }
            }
        }
        return finalString;
    }
}
