/*
 * Manages the third parties of a buyer: lookups and bulk updates go straight to ThirdPartDAO,
 * while the create, update, remove and reset paths also touch templates, accounts, keywords and
 * logs. Creating a third party copies the buyer's templates for the part type's document types (or
 * a generic fallback) into new associated templates and links each copy as a DetailTemplate.
 * addThirdPart then makes sure the accounting entry templates hold a default entry and part bound
 * to the personal account, saves, and re-indexes keywords. Every collaborator is built once in the
 * constructor for a single HostContext, so one instance serves one host.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.dao.accounting.AccountDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.easycapture.core.model.part.keyword.KeywordGroup;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywordGroup;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationService;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.keyword.IThirdPartKeywordService;
import com.drarotro.easycapture.core.services.keyword.IThirdPartKeywordServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ITemplateLoader;
import com.drarotro.easycapture.core.template.ITemplateLoaderFactory;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

public class ThirdPartService implements IThirdPartService {

    private final ThirdPartDAO thirdPartDAO;
    private final TemplateIndexDao templateDao;
    private final BuyerDAO buyerDAO;
    private final AssociatedTemplateDAO associatedTemplateDAO;
    private final DocumentBeanDao beanDao;
    private final ILogService logService;
    private final IThirdPartKeywordService thirdPartKeywordService;
    private final ITemplateLoader templateLoader;
    private final IMessagesI18n messagesI18n;

    /**
     * Kept as a factory rather than an instance because removeThirdPart builds the account DAO
     * from the HostContext passed to that call, not from the constructor's context.
     */
    private final AccountDAOFactory accountDAOFactory;

    private final GenericThirdPartTemplateDAO genericThirdPartTemplateDAO;

    private final DocumentTypeDAO documentTypeDAO;

    private final IAccountingConfigurationService accountingConfigurationService;

    /**
     * The factories are injected and the HostContext is supplied when the service itself is
     * created, so each DAO and service below is bound to that same context.
     */
    @Inject
    public ThirdPartService(final ThirdPartDAOFactory pThirdPartDAOFactory, final ILogServiceFactory pLogServiceFactory,
                            final IMessagesI18nFactory messagesI18nFactory, final ITemplateLoaderFactory pTemplateLoaderFactory,
                            final AccountDAOFactory pAccountDAOFactory, final DocumentBeanDaoFactory pDocumentBeanDaoFactory,
                            final IThirdPartKeywordServiceFactory pThirdPartKeywordServiceFactory,
                            final BuyerDAOFactory buyerDAOFactory, final AssociatedTemplateDAOFactory pAssociatedTemplateDAOFactory,
                            final TemplateIndexDaoFactory pTemplateDaoFactory, final GenericThirdPartTemplateDAOFactory pGenericThirdPartTemplateDAOFactory,
                            final IAccountingConfigurationServiceFactory pAccountingConfigurationService, final DocumentTypeDAOFactory pDocumentTypeDAOFactory,
                            @Assisted HostContext hostContext) {
        thirdPartDAO = pThirdPartDAOFactory.create(hostContext);
        accountDAOFactory = pAccountDAOFactory;
        templateLoader = pTemplateLoaderFactory.create(hostContext);
        logService = pLogServiceFactory.create(hostContext);

        beanDao = pDocumentBeanDaoFactory.create(hostContext);
        thirdPartKeywordService = pThirdPartKeywordServiceFactory.create(hostContext);
        messagesI18n = messagesI18nFactory.create(hostContext);
        buyerDAO = buyerDAOFactory.create(hostContext);
        associatedTemplateDAO = pAssociatedTemplateDAOFactory.create(hostContext);
        templateDao = pTemplateDaoFactory.create(hostContext);
        genericThirdPartTemplateDAO = pGenericThirdPartTemplateDAOFactory.create(hostContext);
        documentTypeDAO = pDocumentTypeDAOFactory.create(hostContext);
        accountingConfigurationService = pAccountingConfigurationService.create(hostContext);


    }

    @Override
    public void deleteAccountFromTemplate(final String buyerID, final String idAccount) {
        thirdPartDAO.deleteAccountFromTemplate(buyerID, idAccount);

    }

    @Override
    public int updateAccountTemplate(final Account pOldAccount, final Account pNewAccount) {
        return thirdPartDAO.updateAccountTemplate(pOldAccount, pNewAccount);

    }

    /**
     * Search text, mode, page size, page number and sort field are all interpreted by the DAO;
     * this service adds no filtering of its own.
     */
    @Override
    public Iterable<ThirdPart> getThirdParts(final String buyerId, final String textToSearch, final int nbMax,
                                             final Autocomplete.SearchMode searchMode, final String  pThirdPartType, final int page, final String pSortField) {
        return thirdPartDAO.getThirdParts(buyerId, textToSearch, nbMax, searchMode,pThirdPartType, page, pSortField);
    }

    @Override
    public long countThirdParts(final String buyerId, final String textToSearch, final Autocomplete.SearchMode searchMode, final String  pThirdPartType) {
        return thirdPartDAO.countThirdParts(buyerId, textToSearch, searchMode, pThirdPartType);
    }

    /**
     * Get All Thirdparts of the same Buyer, with different values
     */
    @Override
    public Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue(final String buyerId, final List<DetectedValueInfo> pIndexes, final String partType) {
        return thirdPartDAO.getThirdPartsByBuyerAndDifferentValue(buyerId, pIndexes, partType);
    }

    /**
     * Get thirdParts from shareable buyers and with different values
     */
    @Override
    public Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue(final List<DetectedValueInfo> pIndexes, final String partType) {
        return thirdPartDAO.getSharableThirdPartsByBuyerAndDifferentValue(pIndexes,partType);
    }

    /**
     * Tidies up before removing: deletes the third party's keywords, puts its personal accounts on
     * standby when no other third party uses them, then drops document bean references. If the id
     * is unknown or has no buyer, the tidy-up is skipped but the bean removal and the delete below
     * still run.
     */
    @Override
    public boolean removeThirdPart(HostContext pHostContext, final String pThirdPartID, final boolean deletePermanently) throws UnknownHostException {
        ThirdPart thirdPart = thirdPartDAO.getByID(pThirdPartID);
        if(thirdPart != null && thirdPart.getBuyerID() != null) {
            thirdPartKeywordService.deleteKeywords(thirdPart.getBuyerID(), thirdPart.getIdString());
            if(thirdPart.getTemplateAccountEntry() != null) {
                thirdPart.getTemplateAccountEntry().forEach(templateAccountEntry -> {
                    // Only PersonalAccount instances in each accounting entry template are
                    // checked; other account kinds are left as they are.
                    templateAccountEntry.getAccounts(PersonalAccount.class).forEach(personalAccount -> {
                        // The DAO returns an Iterable, so it is copied into a list to count the
                        // third parties of this buyer that still reference the account.
                        List<ThirdPart> thirdParts = Lists.newArrayList(thirdPartDAO.getThirdpartsFromAccount(thirdPart.getBuyerID(), personalAccount, true).iterator());
                        // A count of exactly one is treated as "only this third party uses the
                        // account". For example, if two third parties share the account, the count
                        // is 2 and its status is left unchanged.
                        if(thirdParts.size() == 1) {
                            personalAccount.setStatus(Account.STATUS_ACCOUNT.STANDBY);
                            // The status is written to the account store by personal account
                            // number, and then to the templates by passing the same account, now
                            // STANDBY, as both old and new value.
                            accountDAOFactory.create(pHostContext).updateAccountStatusByPersonalNumber(personalAccount.getPersonalAccountNumber(), Account.STATUS_ACCOUNT.STANDBY);
                            thirdPartDAO.updateAccountTemplate(personalAccount, personalAccount);
                        }
                    });
                });
            }
        }
        // Runs whether or not the third party was found above, and before either kind of delete.
        beanDao.removeThirdPart(pThirdPartID);
        /*
         * delete means really delete the third part
		 */
        if (deletePermanently) {
            // deletePermanently chooses between thirdPartDAO.delete and
            // thirdPartDAO.removeThirdPart; the boolean result is whatever the chosen DAO call
            // returns.
            return thirdPartDAO.delete(pThirdPartID);
        } else {
            return thirdPartDAO.removeThirdPart(pThirdPartID);
        }
    }


    @Override
    public void saveThirdPart(ThirdPart thirdPart) {
        thirdPartDAO.save(thirdPart);
    }

    /**
     * Returns null without saving when the buyer is not found. An existing id reloads the stored
     * templates and accounting entries. A new third party gets template copies only when its part
     * type has at least one document type; a known id that is not stored gets neither.
     */
    @Override
    public ThirdPart addThirdPart(ThirdPart thirdPart) {
        // Queried before the buyer check, so it runs even when the method then returns null.
        Iterable<DocumentType> documentTypes = documentTypeDAO.getByThirdPartType(thirdPart.getPartType());
        Buyer buyer = buyerDAO.getByID(thirdPart.getBuyerID());
        if (buyer == null){
            return null;
        }
        //thirdpart already exist ?
        if (thirdPart.getId() != null){
            ThirdPart temp = thirdPartDAO.getByID(thirdPart.getIdString());
            if (temp != null){
                // The caller's detail templates and accounting entry templates are replaced by the
                // stored ones, so this method cannot change them for an existing third party.
                thirdPart.setDetailsTemplates(temp.getDetailsTemplates());
                thirdPart.setTemplateAccountEntry(temp.getTemplateAccountEntry());
            }
        } else if (documentTypes.iterator().hasNext()){//thirdpart don't exist && there is at least one document type
            List<String> listDocTypes =new ArrayList<>();
            for (DocumentType docT:documentTypes) {
                listDocTypes.add(docT.getIdString());
            }
            List<Template> templatesBuyer = new ArrayList<>();
            Iterable<Template> templateBuyer = associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer,listDocTypes);
            if (templateBuyer != null) {
                templateBuyer.iterator().forEachRemaining(templatesBuyer::add);
            }
            // Sharability is copied from the buyer only on this new-third-party path.
            thirdPart.setSharable(buyer.getThirdPartSharable());

            //no template ? use generic template
            if(templatesBuyer.isEmpty()) {
                // Fallback used when the buyer has no template for any of the document types: the
                // default generic index templates for the same types.
                for(Template t: templateLoader.loadDefaultsIndexesGenericTemplateByType(listDocTypes)) {
                    templatesBuyer.add(t);
                }
            }

            if(!templatesBuyer.isEmpty()){
                templatesBuyer.forEach(template -> {
                    // Skips a template whose parent is already linked to the third party, so one
                    // parent never gets two copies.
                    if(thirdPart.getTemplateID(template.getParentID()) == null) {
                        // Clearing the id makes the save store a new associated template instead
                        // of overwriting the buyer's. The in-memory template object is changed and
                        // now stands for the copy.
                        template.setId(null);
                        associatedTemplateDAO.save(template);
                        DetailTemplate detailTemplate = new DetailTemplate(template, buyer.getTranscodExistForChild(template.getParentID()));
                        thirdPart.addAssociatedTemplate(detailTemplate);
                    }
                });

                // An empty list is enough here, because changePersonalAccount only returns early
                // when the list is null, and initTemplateAccountEntryIfNeeded then fills the empty
                // list with a default entry and part.
                if(!thirdPart.hasTemplateAccountEntry() && templatesBuyer.stream().anyMatch(Template::getAccountingEnable)) {
                    thirdPart.setTemplateAccountEntry(new ArrayList<>());
                }
            }
        }
        // Must run before save so that the accounting entries it creates or rebinds are stored
        // with the third party.
        changePersonalAccount(thirdPart, buyer);


        thirdPart.cleanValues();
        thirdPart.setStatus(STATUS_CORPORATE.ACTIVE);
        thirdPartDAO.save(thirdPart);
        // Runs after save and reads the third party's values and id string to rebuild its keyword
        // links.
        updateKeyword(thirdPart);
        return thirdPart;
    }

    /**
     * Guarantees a non-null entry list with at least one entry, and at least one part in every
     * non-null entry. Entries and parts that already exist are left untouched; only empty places
     * get defaults.
     */
    private void initTemplateAccountEntryIfNeeded(ThirdPart thirdPart, Buyer buyer) {

        if(thirdPart.getTemplateAccountEntry() == null) {
            thirdPart.setTemplateAccountEntry(new ArrayList<>());
        }

        if(thirdPart.getTemplateAccountEntry().isEmpty()) {

            // The default entry gets a fresh ObjectId hex string as its id and a localized name,
            // and is passed true where the existing entries pass their default flag.
            thirdPart.getTemplateAccountEntry().add(new TemplateAccountEntry(ObjectId.get().toHexString(), messagesI18n.getMessage("template.account.default.name"), true, null));
        }
        thirdPart.getTemplateAccountEntry().forEach(templateAE -> {
            if (templateAE == null) {
                return ;
            }

            if(templateAE.getTemplateAEParts() == null) {
                templateAE.setTemplateAEParts(new ArrayList<>());
            }

            if(templateAE.getTemplateAEParts().isEmpty()) {
                // The discount-rate flag comes from the buyer's accounting configuration, else the
                // global one. If neither exists it is false, as the null check on the next lines
                // shows.
                AccountingConfiguration accountingConfiguration = buyer.getAccountingConfiguration();
                //if not buyer's accountingConfiguration, take global one
                if (accountingConfiguration == null) {
                    accountingConfiguration = accountingConfigurationService.getConfig();
                }
                final boolean applyDiscountRate = accountingConfiguration != null && accountingConfiguration.getApplyDiscountRate();
                // The new part starts with an empty ordered-account list, which
                // changePersonalAccountInTAEP may then fill with a binding to the personal
                // account.
                templateAE.getTemplateAEParts().add(new TemplateAEPart(ObjectId.get().toHexString(), 0, new ArrayList<>(), null, true, applyDiscountRate));
            }
        });
    }

    /**
     * Returns early only when both the personal account and the entry list are null. Worked case:
     * personal account null, entry list empty. The init step adds one default entry with one part,
     * that part's account list stays empty, and nothing is bound.
     */
    private void changePersonalAccount(ThirdPart thirdPart, Buyer buyer) {
        if(thirdPart.getPersonalAccount() == null && thirdPart.getTemplateAccountEntry() == null) {
            return;
        }

        initTemplateAccountEntryIfNeeded(thirdPart, buyer);

        // Every entry, and so every part, is bound to the same personal account from the third
        // party.
        thirdPart.getTemplateAccountEntry().forEach(templateAE -> changePersonalAccountInTAE(templateAE, buyer, thirdPart.getPersonalAccount()));
    }

    private void changePersonalAccountInTAE(TemplateAccountEntry templateAccountEntry, final Buyer buyer, PersonalAccount personalAccount) {
       if (templateAccountEntry == null) {
           return;
       }
       // Its parts list is not null-checked here because initTemplateAccountEntryIfNeeded has
       // already run and gave every non-null entry a parts list.
       templateAccountEntry.getTemplateAEParts().forEach(t -> changePersonalAccountInTAEP(t, personalAccount));
    }


    /**
     * With an empty account list and a personal account, adds one CREDIT binding on
     * AMOUNT_INCLUDING_VAT_INDEX. Otherwise every existing PersonalAccount binding is pointed at
     * the given account, which may be null; bindings to other account kinds are kept.
     */
    private void changePersonalAccountInTAEP(TemplateAEPart templateAEPart, PersonalAccount personalAccount) {
        if (templateAEPart == null) {
            return;
        }

        if(templateAEPart.getListAccountOrdered() == null) {
            templateAEPart.setListAccountOrdered(new ArrayList<>());
        }


        if(templateAEPart.getListAccountOrdered().isEmpty() && personalAccount != null) {
            templateAEPart.getListAccountOrdered().add(
                    new BindingAccount(0, null, personalAccount, Collections.singletonList(new IndexAccount("AMOUNT_INCLUDING_VAT_INDEX", 1, 0.0, false, 1.0)), Meaning.CREDIT));
        } else{
            templateAEPart.getListAccountOrdered().forEach(o -> {
                if(o != null && (o.getAccount() instanceof PersonalAccount)){
                    o.setAccount(personalAccount);
                }
            });
        }

    }


    /**
     * Same as the full overload with acceptEmptyValues set to true, so blank names and empty
     * values from the caller overwrite stored ones.
     */
    @Override
    public ThirdPart addUpdateThirdPart(ThirdPart corporateInfo, Buyer pBuyer, final OBUser user,final List<TemplateAccountEntry> templateAccountEntry) {
        return addUpdateThirdPart(corporateInfo, pBuyer, user, templateAccountEntry, true);
    }

    /**
     * Creates the third party when no stored one has its id, otherwise merges into the stored one
     * and returns that stored instance. A null buyer, buyer id or third party gives null. user
     * must be non-null, since its login is logged on both paths.
     */
    @Override
    public ThirdPart addUpdateThirdPart(ThirdPart thirdPart, Buyer pBuyer, final OBUser user, final List<TemplateAccountEntry> templateAccountEntry, final boolean acceptEmptyValues) {
        if (pBuyer == null || pBuyer.getId() == null || thirdPart == null) {
            return null;
        }

        ThirdPart thirdPartOld = thirdPartDAO.getByID(thirdPart.getId());
        if (thirdPartOld == null) {
            // Unlike addThirdPart, this path copies every template without the duplicate-parent
            // check. It does not set sharability, bind personal accounts or update keywords.
            Iterable<DocumentType> documentTypes = documentTypeDAO.getByThirdPartType(thirdPart.getPartType());
            List<String> listDocTypes =new ArrayList<>();
            for (DocumentType docT:documentTypes) {
                listDocTypes.add(docT.getIdString());
            }
            Iterable<Template> templatesBuyer = associatedTemplateDAO.getBuyerTemplatesByDocumentType(pBuyer,listDocTypes);
            if (!templatesBuyer.iterator().hasNext()) {
                //Get generic template
                Template genericTemplate = templateDao.getGenericIndexesTemplate();
                if(genericTemplate != null){
                    templatesBuyer = Collections.singletonList(genericTemplate);
                }
            }
            if (templatesBuyer.iterator().hasNext()) {
                //HARD COPY
                for (Template template : templatesBuyer) {
                    template.setId(null);
                    associatedTemplateDAO.save(template);
                    thirdPart.addAssociatedTemplate(new DetailTemplate(template, pBuyer.getTranscodExistForChild(template.getParentID())));
                }
            }
            thirdPart.setBuyerID(pBuyer.getIdString());
            thirdPart.cleanValues();
            thirdPart.setStatus(STATUS_CORPORATE.ACTIVE);
            // The accounting entries passed in are stored as given, including null.
            thirdPart.setTemplateAccountEntry(templateAccountEntry);
            saveThirdPart(thirdPart);
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.add") + " " + thirdPart.getName(), Log.ACTION.ADD, Log.TOPIC.THIRDPART, thirdPart.getIdString(), user.getLogin()));
        } else {
            // A null name never overwrites. A blank name overwrites only when acceptEmptyValues is
            // true; for example, "  " with false keeps the old name.
            if (thirdPart.getName() != null && (!thirdPart.getName().trim().isEmpty() || acceptEmptyValues)) {
                thirdPartOld.setName(thirdPart.getName());
            }
            thirdPartOld.addValues(thirdPart.getValues(), acceptEmptyValues);

            // Stored accounting entries are replaced only when new ones are given and the stored
            // third party reports that it has no relevant entry, so existing entries survive an
            // update.
            if(templateAccountEntry != null && thirdPartOld.thereIsNoRelevantTemplateAccountEntry()){
                thirdPartOld.setTemplateAccountEntry(templateAccountEntry);
            }

            thirdPartOld.cleanValues();
            thirdPartOld.setStatus(STATUS_CORPORATE.ACTIVE);
            // The part type is always taken from the incoming object, even on update.
            thirdPartOld.setPartType(thirdPart.getPartType());
            saveThirdPart(thirdPartOld);
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.update") + " " + thirdPartOld.getName(), Log.ACTION.UPDATE, Log.TOPIC.THIRDPART, thirdPartOld.getIdString(), user.getLogin()));
            thirdPart = thirdPartOld;
        }
        return thirdPart;
    }

    /**
     * Finds the part type's third-party template, takes its first full-text extractor and reads
     * the third party's value at that extractor's id. Keyword links are sent to the keyword
     * service only when that value is a non-null KeywordValueInfo; any other case leaves the
     * keywords untouched.
     */
    private void updateKeyword(final ThirdPart thirdPart) {
        ThirdPartTemplate templateThirdPart = genericThirdPartTemplateDAO.getByThirdPartType(thirdPart.getPartType());
        if (templateThirdPart != null) {
            List<DocIndexExtractor> extractor = templateThirdPart.getExtractorByValueClass(ElementExtractorFullText.class);
            if (extractor != null  && !extractor.isEmpty()) {
                AValueInfo valueInfo = thirdPart.getValueInfo(extractor.get(0).getId());
                if (valueInfo != null && valueInfo.getObjectValue() != null) {
                    if (valueInfo instanceof KeywordValueInfo) {
                        // Single keywords become ThirdPartKeyword and groups become
                        // ThirdPartKeywordGroup; any other element maps to null and is filtered
                        // out.
                        List<IThirdPartKeyword> linkedValues = ((KeywordValueInfo) valueInfo).getValue().stream().map(k -> {
                            if (k instanceof Keyword) {
                                Keyword kKeyword = (Keyword) k;
                                return new ThirdPartKeyword(kKeyword.getKeyword(), thirdPart.getIdString(), thirdPart.getPartType(), kKeyword.concreteZone(), kKeyword.getFavorite());

                            } else if (k instanceof KeywordGroup) {
                                KeywordGroup kKeywordG = (KeywordGroup) k;
                                return new ThirdPartKeywordGroup(thirdPart.getIdString(), thirdPart.getPartType(), kKeywordG.getKeywords());
                            }

                            return null;
                        }).filter(Objects::nonNull).collect(Collectors.toList());
                        thirdPartKeywordService.updateKeyword(thirdPart.getBuyerID(), thirdPart.getIdString(), linkedValues);
                    }
                }
            }
        }
    }

    @Override
    public ThirdPart getThirdPartById(String id) {
        // Null or empty ids return null without a DAO lookup.
        if (id == null || id.isEmpty()) {
            return null;
        }
        return thirdPartDAO.getByID(id);
    }

    @Override
    public int updateThirdPartStatusByBuyer(final String pBuyerId, final STATUS_CORPORATE status_corporate) {
        return thirdPartDAO.updateThirdPartStatusByBuyer(pBuyerId, status_corporate);
    }

    @Override
    public int updateThirdPartStatusByBuyerAndType(final String pBuyerId, final String thirdPartTypeID, final STATUS_CORPORATE status_corporate) {
        return thirdPartDAO.updateThirdPartStatusByBuyerAndType(pBuyerId, thirdPartTypeID, status_corporate);
    }

    @Override
    public ThirdPart getThirdPartsFiltered(String buyerID, String pThirdPartName, String pPartType) {
        return thirdPartDAO.getThirdPartByNameByType(pThirdPartName, buyerID, pPartType);
    }

    @Override
    public Iterable<ThirdPart> getThirdPartsByBuyerIdAndPersonalAccountNumber(final String buyerID, final String pPersonalAccountNumber) {
        return thirdPartDAO.getThirdPartsByPersonalAccountNumber(pPersonalAccountNumber, buyerID);
    }

    /**
     * The id may belong to a third party or to a buyer; third parties are tried first. Returns
     * true when either is found, even if it has no template for parentID, and false only when
     * neither exists.
     */
    @Override
    public boolean resetCustomizedIndexZone(String parentID, OBUser pUser,String id) {
        final ThirdPart thirdPart = getThirdPartById(id);
        if(thirdPart != null) {
            // The third party's copy of the template for parentID is reset and saved, and the
            // change is logged under the third-party topic.
            final Template template = associatedTemplateDAO.getByID(thirdPart.getTemplateID(parentID));
            if (template != null) {
                template.resetCustomizedIndexZone();
                associatedTemplateDAO.save(template);
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.index.zone.reset"), Log.ACTION.UPDATE, Log.TOPIC.THIRDPART, thirdPart.getIdString(), pUser.getLogin()));
            }
            return true;
        }

        //view buyer detail
        final Buyer buyer = buyerDAO.getByID(id);
        if(buyer != null) {
            Template buyerTemplate = associatedTemplateDAO.getByID(buyer.getTemplateID(parentID));
            if (buyerTemplate != null) {
                buyerTemplate.resetCustomizedIndexZone();
                associatedTemplateDAO.save(buyerTemplate);
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.buyer.index.zone.reset"), Log.ACTION.UPDATE, Log.TOPIC.BUYERS, buyer.getIdString(), pUser.getLogin()));
            }
            return true;
        }

        return false;
    }

    /**
     * Resets one index zone on the third party's template and, for the same parent, on the buyer's
     * template, but the buyer's only when its custom type is BUYER. Returns true whenever the
     * third party exists, false otherwise; buyer ids are not accepted here.
     */
    @Override
    public boolean resetOneCustomizedIndexZone(String parentID, OBUser pUser, String id, String pIndexID) {
        final ThirdPart thirdPart = getThirdPartById(id);
        if(thirdPart != null){
            final Template template = associatedTemplateDAO.getByID(thirdPart.getTemplateID(parentID));
            if (template != null) {
                template.resetOneCustomizedIndexZone(pIndexID);
                associatedTemplateDAO.save(template);
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdPart.one.index.zone.reset") + " " + pIndexID, Log.ACTION.UPDATE, Log.TOPIC.THIRDPART, thirdPart.getIdString(), pUser.getLogin()));
            }

            //view customize buyer
            final Buyer buyer = buyerDAO.getByID(thirdPart.getBuyerID());
            if(buyer != null){
                final Template buyerTemplate = associatedTemplateDAO.getByID(buyer.getTemplateID(parentID));
                if(buyerTemplate != null){
                    if (buyerTemplate.getCustomType().equals(CustomType.BUYER)) {
                        buyerTemplate.resetOneCustomizedIndexZone(pIndexID);
                        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.buyer.one.index.zone.reset") + " " + pIndexID, Log.ACTION.UPDATE, Log.TOPIC.BUYERS, buyer.getIdString(), pUser.getLogin()));
                        associatedTemplateDAO.save(buyerTemplate);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * "Best" is simply the first result the DAO returns for the name, parent template and buyer,
     * with 0.85 passed as its last argument. Null when there is none.
     */
    @Override
    public ThirdPart getBestSimilarThirdPart(final String thirdpartname, final String idParentTemplate, String buyerID) {
        final Iterable<ThirdPart> thirdParts = thirdPartDAO.getAllSharableThirdPartsBySimilarName(thirdpartname, idParentTemplate, null, buyerID, 0.85);
        final Iterator<ThirdPart> itThirdparts = thirdParts.iterator();
        ThirdPart bestSimilarThirdPart = null;
        if(itThirdparts.hasNext()){
            bestSimilarThirdPart = itThirdparts.next();
        }
        return bestSimilarThirdPart;
    }

    @Override
    public void updateDiscountRateGeneration(final List<String> pBuyerID, final boolean pValue) {
        thirdPartDAO.updateDiscountRateGeneration(pBuyerID, pValue);
    }

    /**
     * Replaces the third party's accounting entry templates and saves. Null is returned when the
     * id is null or unknown. The given list, or null, is stored as passed, after its default flags
     * and ids are normalized.
     */
    @Override
    public ThirdPart changeTemplateAccountEntry(String pThirdPartID, List<TemplateAccountEntry> templateAccountEntries) {
        if(pThirdPartID == null){
            return null;
        }
        final ThirdPart thirdPart = thirdPartDAO.getByID(pThirdPartID);
        if(thirdPart == null){
            return null;
        }

        if(thirdPart.getTemplateAccountEntry() == null){
            thirdPart.setTemplateAccountEntry(new ArrayList<>());
        }
        // clean and only one default template
        if(templateAccountEntries != null && !templateAccountEntries.isEmpty()){
            // Keeps at most one default: the first entry flagged default stays so, and every later
            // one is cleared. Example: [A false, B true, C true] becomes [A false, B true, C
            // false].
            boolean defaultTemplateFound = false;
            //clean
            for (TemplateAccountEntry t: templateAccountEntries) {
                if(defaultTemplateFound){
                    t.setDefaultTemplate(false);
                }else{
                    defaultTemplateFound = t.getDefaultTemplate();
                }
                // Entries and their parts get ids here when they lack them, so new entries from
                // the caller are stored with ids.
                t.createIdIfNecessary();
                if(t.getTemplateAEParts() != null) {
                    t.getTemplateAEParts().forEach(TemplateAEPart::createIdIfNecessary);
                }
            }
            // If no default template defined in dropdown, force the first one
            if(!defaultTemplateFound) {
                templateAccountEntries.get(0).setDefaultTemplate(true);
            }
        }
        thirdPart.setTemplateAccountEntry(templateAccountEntries);
        thirdPartDAO.save(thirdPart);
        return thirdPart;
    }

}
