/*
 * Keeps a buyer's accounts and learns accounting templates from documents.
 * changeTemplateAccountEntries handles each account entry in turn. It builds a new template part
 * whose line bindings are found by matching line amounts against sums of the document's decimal
 * indexes, fills unresolved bindings from the previous part, may invert debit/credit, and swaps
 * the part into the template. editAccount and editAccounts save accounts, pass account changes on
 * to stored entries, bundles and third-party templates, write logs, and can create or update third
 * parties with a default template. The remaining methods mostly delegate to the DAOs or list label
 * and column variables, and every collaborator is built for the same HostContext.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.accounts.LinkedOrderEntry;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.DiscountRateAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.GeneratedAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.GenerationType;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.LightIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAOFactory;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerServiceFactory;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.template.IThirdPartTemplateService;
import com.drarotro.easycapture.core.services.template.IThirdPartTemplateServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ITemplateLoader;
import com.drarotro.easycapture.core.template.ITemplateLoaderFactory;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

/**
 * Guice assisted-injection implementation of IAccountService; every field is final and set once in
 * the constructor, so an instance is bound to the HostContext it was built with.
 */
@SuppressWarnings("ConstantConditions")
public class AccountService implements IAccountService {

	/**
	 * Returned as a plain string, not thrown, by editAccount when an active account with the same
	 * number already blocks the save; editAccounts hands it back to its caller unchanged.
	 */
	private static final String ERROR_ACCOUNT_ALREADY_EXIST        = "ERROR_ACCOUNT_ALREADY_EXIST";
	/**
	 * Returned by manageThirdPartCreationFromAccount, and so by editAccount, when no third-party
	 * type can be resolved from the template or from the account kind.
	 */
	private static final String ERROR_CANNOT_GET_THIRDPART_TYPE    = "ERROR_CANNOT_GET_THIRDPART_TYPE";
	/**
	 * Stored as the source account of a DiscountRateAccount built from a DISCOUNT_RATE_GAP line,
	 * in place of a real account number.
	 */
	private static final        String              BALANCE_DISCOUNT_SOURCE = "BALANCED_SOURCE_ACCOUNT";
	private final               OBLogger            logger;
    private final               AccountDAO          accountDAO;
    private final               DocumentTypeDAO documentTypeDAO;
    private final ThirdPartTypeDAO thirdPartTypeDAO;
    private final IThirdPartService     thirdPartService;
    private final ILogService           logService;
    private final IBuyerService         buyerService;
    private final IMessagesI18n         messagesI18n;
    private final AccountEntryDAO       accountEntryDAO;
    private final AccountEntryBundleDAO   accountEntryBundleDAO;
    private final LedgerTypeDAO           ledgerTypeDAO;
    private final IAccountingConfigurationService accountConfigurationService;
	private final IThirdPartTemplateService thirdPartTemplateService;
	private final ITemplateLoader           templateLoader;
    /**
     * Used for more than building the collaborators: several methods read display decimals, the
     * acceptable decimal gap and the combination limits from its host configuration at call time.
     */
    private final HostContext               hostContext;

    @Inject
    public AccountService(AccountDAOFactory pAccountDAOFactory,
                          DocumentTypeDAOFactory documentTypeDAOFactory,
                          IThirdPartServiceFactory pThirdPartServiceFactory,
                          ILogServiceFactory logServiceFactory,
                          IBuyerServiceFactory pBuyerServiceFactory,
                          IMessagesI18nFactory messagesI18nFactory,
                          AccountEntryBundleDAOFactory pAccountEntryBundleDAOFactory,
                          AccountEntryDAOFactory pAccountEntryDAOFactory,
                          ThirdPartTypeDAOFactory pThirdPartTypeDAOFactory,
                          LedgerTypeDAOFactory pLedgerTypeDAOFactory,
                          IAccountingConfigurationServiceFactory pIAccountingConfigurationServiceFactory,
                          IThirdPartTemplateServiceFactory pIThirdPartTemplateServiceFactory,
                          ITemplateLoaderFactory pTemplateLoaderFactory,
                          @Assisted HostContext pHostContext) {
	    logger = new OBLogger(AccountService.class, pHostContext);
        hostContext = pHostContext;
        documentTypeDAO = documentTypeDAOFactory.create(hostContext);
        accountDAO = pAccountDAOFactory.create(hostContext);
        thirdPartService = pThirdPartServiceFactory.create(hostContext);
        logService = logServiceFactory.create(hostContext);
        buyerService = pBuyerServiceFactory.create(hostContext);
        messagesI18n = messagesI18nFactory.create(hostContext);
        accountEntryBundleDAO = pAccountEntryBundleDAOFactory.create(hostContext);
        accountEntryDAO = pAccountEntryDAOFactory.create(hostContext);
        thirdPartTypeDAO = pThirdPartTypeDAOFactory.create(hostContext);
        ledgerTypeDAO = pLedgerTypeDAOFactory.create(hostContext);
        accountConfigurationService = pIAccountingConfigurationServiceFactory.create(hostContext);
	    thirdPartTemplateService = pIThirdPartTemplateServiceFactory.create(hostContext);
	    templateLoader = pTemplateLoaderFactory.create(hostContext);
    }

    /**
     * Change the list of account entry and create of modify the template
     * @param pTemplateAccountEntry template entry
     * @param accountEntries list of account entries
     * @param pBuyerID id of the buyer created
     * @param flatDocumentIndexes indexes value
     * @return the updated template account entry
     */
    @Override
    public TemplateAccountEntry changeTemplateAccountEntries(TemplateAccountEntry pTemplateAccountEntry,
                                                             List<OBPairValue<AccountEntry, AccountEntry>> accountEntries,
                                                              String pBuyerID,
                                                             FlatDocumentIndexes flatDocumentIndexes, String docType) {
        // Create the template account entry
        TemplateAccountEntry templateAccountEntry = pTemplateAccountEntry;
        // Gives back null instead of the template when there is nothing to match against, so even
        // a non-null pTemplateAccountEntry is not returned in that case.
        if (accountEntries == null || flatDocumentIndexes == null)
            return null;

        // A caller without a template gets a fresh one named with the localized default template
        // name.
        if (templateAccountEntry == null) {
            templateAccountEntry = new TemplateAccountEntry(messagesI18n.getMessage("template.account.name.default"), false, null);
        }

	    // The VAT rate indexes are extracted once and shared by every entry: they supply rates for
	    // ex-VAT and VAT amount bindings and decide whether old bindings may be reused.
	    List<DocumentIndexInfo> vatRateList = flatDocumentIndexes.getIndexInfosFilter().stream().filter(ind -> ind.getId().equals("VAT_RATE_INDEX")).collect(Collectors.toList());
        // Collects the IDs of parts tied to a key entry; it is passed to keepOnlyTemplateInParams
        // after the loop, so a part built for a pair with a null key is not listed.
        List<String> templateIDToKeep = new ArrayList<>();

        // Compute the new template Account entry part from the document
        for (OBPairValue<AccountEntry, AccountEntry> accountEntryPair : accountEntries) {
            // The pair's value is the entry matched against the document; the key, when present,
            // is the entry that later receives the new part's ID.
            AccountEntry accountEntry = accountEntryPair.getValue();
            // An entry without lines produces no new part, and its old part is neither replaced
            // nor added to templateIDToKeep.
            if (accountEntry.getLineAccountEntries() == null || accountEntry.getLineAccountEntries().isEmpty())
                continue;

        	// Get the old template part, according the new account (same generation)
            TemplateAEPart oldTemplatePart = templateAccountEntry.getTemplateAEPartsByID(accountEntry.getTemplateAEPartID());

            // Create a new part according document
            TemplateAEPart templateAEPart =
	            detectBindingFromIndex(accountEntry, pBuyerID, vatRateList, flatDocumentIndexes, oldTemplatePart);

	        // The new part is built from the document first; only bindings it left empty are then
	        // filled from the old part, and only when the old part is relevant.
	        if (oldTemplatePart != null && oldTemplatePart.templateIsRelevant())
            	setBindingFromOldTemplate(templateAEPart, oldTemplatePart, vatRateList);

	        // Runs after the old bindings are copied, so meanings taken from the old part are
	        // inverted together with those found on the document.
	        switchMeaningIfNecessary(accountEntry, flatDocumentIndexes, templateAEPart.getListAccountOrdered(), docType);

	        // Removal comes before addition; after the copy from the old part, the new part may
	        // already carry the old part's ID.
	        if (oldTemplatePart != null)
            	templateAccountEntry.removeTemplateAEPart(oldTemplatePart);
	        
            templateAccountEntry.addTemplateAEPart(templateAEPart);

	        // Tags the key entry with the part it now belongs to and keeps that part during the
	        // pruning below.
	        if (accountEntryPair.getKey() != null) {
	            accountEntryPair.getKey().setTemplateAEPartID(templateAEPart.getId());
                templateIDToKeep.add(templateAEPart.getId());
	        }
	    }

        // Pruning happens once, after all entries are processed, so parts created in this call are
        // not dropped before their IDs are collected.
        templateAccountEntry.keepOnlyTemplateInParams(templateIDToKeep);

        return templateAccountEntry;
    }

	/**
	 * Try to generate lines with amount
	 * @param accountEntry account entry containing line without amount after ocr.
	 * @param pBuyer id of the buyer
	 * @param vatRateList list of vat rate
	 * @param flatDocumentIndexes indexes of the document
	 * @param oldTemplateAEPart related template from same accountEntry
	 * @return new binding
	 */
	private TemplateAEPart detectBindingFromIndex(AccountEntry accountEntry,
	                                              String pBuyer,
	                                              List<DocumentIndexInfo> vatRateList,
	                                              FlatDocumentIndexes flatDocumentIndexes,
	                                              TemplateAEPart oldTemplateAEPart) {
		// The new part starts with a fresh ObjectId hex string as its ID, plus the entry's order
		// and ledger; setBindingFromOldTemplate may replace that ID later.
		TemplateAEPart newTemplatePart = new TemplateAEPart(ObjectId.get().toHexString(),
		                                                    accountEntry.getOrder(),
		                                                    null,
		                                                    accountEntry.getLedger(),
		                                                    oldTemplateAEPart);
		// Each LinkedOrderEntry keeps the source line next to its ordered account, because the
		// autoliquidation and exploded-value checks compare line amounts; only the ordered
		// accounts reach the part.
		ArrayList<LinkedOrderEntry> newOrderedAccounts = new ArrayList<>();

		// The first line whose number resolves to a personal account; when it is null,
		// discount-rate lines produce nothing.
		PersonalAccount personalAccount = getPersonnalAccount(accountEntry);
		// Candidate sums are built once per entry: the decimal indexes, their light form, their
		// combinations within the size limit, and each combination's total, e.g. a combination
		// holding 80.0 and 20.0 is paired with 100.0.
		List<DocumentIndexInfo> restrictedList = getRestrictedList(flatDocumentIndexes);
		List<LightIndexInfo> lightIndexInfos = LightIndexInfo.fromIndexInfoList(restrictedList);
		List<List<LightIndexInfo>> indexes = getCartesianProductOfListForSum(lightIndexInfos);
		List<OBPairValue<List<LightIndexInfo>, Double>> sumIndex =
				sumCombinaisonLightIndexes(indexes);

		// Merges division-by-period lines before the loop, so the positions used as order indexes
		// refer to the merged list.
		removeGeneratedLinesByDivisionPeriod(accountEntry);

		// The loop counter becomes the order index of each ordered account, so skipped lines leave
		// gaps in the numbering.
		for (int i = 0; i < accountEntry.getLineAccountEntries().size(); i++) {
			AccountEntryLine accountEntryLine = accountEntry.getLineAccountEntries().get(i);

			// Lines without an account number cannot be resolved to an account and contribute
			// nothing.
			if (accountEntryLine.getAccountNumber() == null || accountEntryLine.getAccountNumber().isEmpty())
				continue;

			// Discount-rate lines become DiscountRateAccounts, ordinary and division lines become
			// amount-matched BindingAccounts, and each index-binding source ID yields at most one
			// GeneratedAccount; lines of any other generation type are dropped.
			if (accountEntryLine.isGeneratedDiscountRateLine()) {
				handleDiscountRateLines(accountEntry, pBuyer, newOrderedAccounts, personalAccount,
				                        i, accountEntryLine, newTemplatePart);
			} else if (accountEntryLine.isNotAGeneratedLine() || accountEntryLine.isDivisionByPeriodGeneration()) {
				createBindingAccountFromAccountEntryLine(
						pBuyer, vatRateList, newOrderedAccounts, restrictedList, sumIndex, i, accountEntryLine, newTemplatePart);
			} else if (accountEntryLine.isIndexBindingGeneration() &&
					newOrderedAccounts.stream().noneMatch(loe ->
							loe.isOrderedAccountGeneratedByID(accountEntryLine.getGeneratedFromIndexID()))) {
				// The noneMatch check above ensures that several lines generated from one index
				// become a single GeneratedAccount, placed at the first such line's position.
				newOrderedAccounts.add(
						new LinkedOrderEntry(new GeneratedAccount(i, null, accountEntryLine.getGeneratedFromIndexID(), null), accountEntryLine));
			}
		}

		// Autoliquidation runs first and only touches bindings that are still empty; the
		// exploded-value search then works on what remains empty.
		checkAutoliquidation(newOrderedAccounts);
		checkExplodedValues(newOrderedAccounts, lightIndexInfos);

		// The line links are dropped here; the part stores only the ordered accounts, in the order
		// they were added.
		newTemplatePart.setListAccountOrdered(
				newOrderedAccounts.stream()
				                  .map(LinkedOrderEntry::getOrderedAccount)
				                  .collect(Collectors.toList()));

		return newTemplatePart;
	}

	/**
	 * Decimal indexes of the document (VAT rates excluded), with the total including VAT first
	 */
	private List<DocumentIndexInfo> getRestrictedList(FlatDocumentIndexes flatDocumentIndexes) {
		// Keeps decimal indexes other than VAT rates, since rates are percentages and must not be
		// summed with amounts.
		List<DocumentIndexInfo> restrictedList = flatDocumentIndexes.getIndexInfosFilter().stream()
		                                                            .filter(ind -> ind.getDocIndexType().equals(DocIndexType.DECIMAL) &&
				                                                            !ind.getId().equals("VAT_RATE_INDEX"))
		                                                            .collect(Collectors.toList());
		// Moves the amount-including-VAT index to position 0; remove-then-add avoids a duplicate,
		// and if the filter had excluded it, it is still added at the front.
		DocumentIndexInfo ttxIndex = flatDocumentIndexes.getIndexInfoByID("AMOUNT_INCLUDING_VAT_INDEX");
		if (ttxIndex != null) {
			restrictedList.remove(ttxIndex);
			restrictedList.add(0, ttxIndex);
		}
		return restrictedList;
	}

	/**
	 * Picks the largest combination size whose estimated count stays under the host's
	 * maxCombinationResult, and returns the combinations of sizes 1 up to that size.
	 */
	private List<List<LightIndexInfo>> getCartesianProductOfListForSum(List<LightIndexInfo> lightIndexInfos) {
		int listSize = lightIndexInfos.size();

		// Calculate the total number of combination for curent size of list
		long limitSearchResultGroup = hostContext.getHostConfiguration().getHostConfigurationOBEngine().getLimitSearchResultGroup();
		long maxCombinationResult = hostContext.getHostConfiguration().getHostConfigurationOBEngine().getMaxCombinationResult();
		int maxSize = listSize;
		// Steps the maximum size down one at a time; e.g. with 12 indexes, if the estimate for 12
		// is over the limit it tries 11, then 10, and so on.
		while (maxSize >= 0) {
			long estimatedCartesianSize = ListOperationUtils.estimateCartesianProductSize(listSize, 1, maxSize, (int) limitSearchResultGroup);
			if (estimatedCartesianSize < maxCombinationResult) {
				return ListOperationUtils.getCartesianProductOfList(lightIndexInfos, 1, maxSize);
			}
			maxSize--;
		}

		// When no size fits the limit, no combinations are produced, so no line gets an amount
		// binding.
		return Collections.emptyList();
	}

	/**
	 * Builds a DiscountRateAccount for a generated discount-rate line; without a personal account
	 * on the entry, the line is dropped from the part.
	 */
	private void handleDiscountRateLines(AccountEntry accountEntry,
	                                     String pBuyer,
	                                     ArrayList<LinkedOrderEntry> newOrderedAccounts,
	                                     PersonalAccount personalAccount,
	                                     int i,
	                                     AccountEntryLine accountEntryLine,
	                                     TemplateAEPart pTemplatePart) {
		if (personalAccount != null) {
			String sourceAccount = null;
			// Gap lines get the marker source; lines with an amount look for the line they
			// discount; otherwise the source stays null and may later be taken from the old part
			// by setDiscountRateFromOld.
			if (accountEntryLine.getGenerationType() == GenerationType.DISCOUNT_RATE_GAP) {
				sourceAccount = BALANCE_DISCOUNT_SOURCE;
			} else if (accountEntryLine.getAmount() != null) {
				sourceAccount = getSourceFromAmountAndDiscount(accountEntryLine,
				                                               accountEntry,
				                                               personalAccount.getDiscountRate());
			}

			Account account;
			// A line with a generic account number is looked up as a personal account, any other
			// as a general account, both for the given buyer.
			if (accountEntryLine.getGenericAccountNumber() != null && !accountEntryLine.getGenericAccountNumber().isEmpty())
				account = accountDAO.getPersonalAccountByAccountNumber(accountEntryLine.getAccountNumber(), pBuyer, true);
			else
				account = accountDAO.getAccountByAccountNumber(accountEntryLine.getAccountNumber(), pBuyer, true);

			// An account number that resolves to no account leaves the line out of the part.
			if (account != null) {
				newOrderedAccounts.add(new LinkedOrderEntry(
						new DiscountRateAccount(i, null, sourceAccount, account, getVentilateGridFromLine(accountEntryLine, pTemplatePart)), accountEntryLine));
			}
		}
	}

	/**
	 * Finds the line on the opposite side whose amount times the rate percentage equals this
	 * line's amount within 0.02; e.g. rate 2, a 1000.0 line on the other side and a 20.0 line here
	 * give 1000 × 2 / 100 = 20, so that line's account number is returned.
	 */
	private String getSourceFromAmountAndDiscount(AccountEntryLine accountEntryLine, AccountEntry accountEntry, double discountRate) {
		// A zero or negative rate cannot produce a discount, so no source is searched.
		if (discountRate <= 0 ||
				accountEntry == null ||
				accountEntry.getLineAccountEntries() == null)
			return null;

		// The first matching line wins; lines without an amount are skipped.
		for (AccountEntryLine l : accountEntry.getLineAccountEntries()) {
			if (l.getAmount() != null && accountEntryLine.getMeaning() == l.getMeaning().getOpposite() &&
					DataUtil.almostEqual(l.getAmount() * discountRate / 100, accountEntryLine.getAmount(), 0.02))
				return l.getAccountNumber();
		}

		return null;
	}

	/**
	 * Collapses division-by-period lines: the first line per source index keeps its place and gets
	 * the total of all lines from that index, and the others are removed.
	 */
	private void removeGeneratedLinesByDivisionPeriod(AccountEntry accountEntry) {
		List<AccountEntryLine> newAccountEntryLines = new ArrayList<>();
		accountEntry.getLineAccountEntries().forEach(l -> {
			if (l.isDivisionByPeriodGeneration()) {
				// E.g. three lines generated from one index with 100.0 each become the first of
				// them with 300.0; the line object is changed in place, not copied.
				if (newAccountEntryLines.stream().noneMatch(al ->
						al.isDivisionByPeriodGeneration() &&
								al.getGeneratedFromIndexID() != null &&
								al.getGeneratedFromIndexID().equals(l.getGeneratedFromIndexID()))) {
					double totalAmount = accountEntry.getLineAccountEntries().stream().filter(al ->
							al.isDivisionByPeriodGeneration() &&
									al.getGeneratedFromIndexID() != null &&
									al.getGeneratedFromIndexID().equals(l.getGeneratedFromIndexID()))
							.mapToDouble(AccountEntryLine::getAmount).sum();
					l.setAmount(totalAmount);
					newAccountEntryLines.add(l);
				}
			} else {
				// Lines of any other kind keep their relative order in the rebuilt list.
				newAccountEntryLines.add(l);
			}
		});
		// Replaces the entry's line list, so callers see the merged lines after
		// detectBindingFromIndex returns.
		accountEntry.setLineAccountEntries(newAccountEntryLines);
	}

	/**
	 * Resolves the line's account and binds it to the first index combination whose sum matches
	 * the line amount.
	 */
	private void createBindingAccountFromAccountEntryLine(String pBuyer,
	                                                      List<DocumentIndexInfo> vatRateList,
	                                                      ArrayList<LinkedOrderEntry> newOrderedAccounts,
	                                                      List<DocumentIndexInfo> restrictedList,
	                                                      List<OBPairValue<List<LightIndexInfo>, Double>> sumIndex,
	                                                      int i, AccountEntryLine accountEntryLine,
	                                                      TemplateAEPart pTemplatePart) {
		Account account;
		if (accountEntryLine.getGenericAccountNumber() != null && !accountEntryLine.getGenericAccountNumber().isEmpty())
			account = accountDAO.getPersonalAccountByAccountNumber(accountEntryLine.getAccountNumber(), pBuyer, true);
		else
			account = accountDAO.getAccountByAccountNumber(accountEntryLine.getAccountNumber(), pBuyer, true);

		if (account != null) {
			// tryGetIndexAccount may invert the line, and the meaning passed to BindingAccount is
			// read afterwards, so it reflects that inversion.
			List<IndexAccount> indexAccounts = tryGetIndexAccount(accountEntryLine, sumIndex, vatRateList);
			// Index lists with repeated IDs may be collapsed into one total reference before they
			// are stored.
			isTotalInLine(restrictedList, indexAccounts);
			newOrderedAccounts.add(new LinkedOrderEntry(
					new BindingAccount(i, accountEntryLine.getAutoDivision(), account, indexAccounts, accountEntryLine.getMeaning(), getVentilateGridFromLine(accountEntryLine, pTemplatePart)),
					accountEntryLine));
		}
	}

	/**
	 * Returns an analytical grid only when the part saves analytical data and the line carries a
	 * non-generated breakdown.
	 */
	private AVentilateGrid getVentilateGridFromLine(AccountEntryLine pLine, TemplateAEPart pTemplatePart) {
		if (pLine == null || pTemplatePart == null || !pTemplatePart.getSaveAnalytical())
			return null;

		IVentilated analyticalBreakdown = pLine.getAnalyticalBreakdown();
		if (analyticalBreakdown == null || analyticalBreakdown.isGenerated())
			return null;

		// Get display configuration
		double pDecimalGap = 1 / 100.0;
		int pNbDecimal = 2;
		if (hostContext.getHostConfiguration() != null) {
			pNbDecimal = hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal();
			pDecimalGap = hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap();
		}

		// A breakdown judged empty within the decimal gap gives no grid; otherwise the line amount
		// is spread over it at the configured precision.
		return  !analyticalBreakdown.isEmpty(pDecimalGap) ? analyticalBreakdown.toVentilateGrid(pLine.getAmount(), pNbDecimal) : null;
	}

	/**
	 * Binds lines that seem to be reverse-charge VAT pairs to the personal account's indexes,
	 * scaled by their share of the personal amount.
	 */
	private void checkAutoliquidation(ArrayList<LinkedOrderEntry> newOrderedAccounts) {
		if (newOrderedAccounts == null)
			 return;

		// Takes the bound personal-account line with the largest amount; on equal amounts the
		// later entry wins in the reduce.
		LinkedOrderEntry personalLine = newOrderedAccounts.stream()
		                                                  .filter(l -> l.getAccountEntryLine() != null &&
				                                                  l.getAccountEntryLine().getAmount() != null &&
				                                                  l.getOrderedAccount() instanceof BindingAccount &&
				                                                  !((BindingAccount) l.getOrderedAccount()).isEmptyBinding() &&
				                                                  l.getOrderedAccount().getAccount() instanceof PersonalAccount)
		                                                  .reduce((a, b) -> a.getAccountEntryLine().getAmount() >
				                                                  b.getAccountEntryLine().getAmount() ? a : b).orElse(null);
		if (personalLine == null)
			return;

		// Candidates are non-null lines that are still unbound and smaller than the personal
		// line's amount.
		List<LinkedOrderEntry> orderedAccountNonAssigned = newOrderedAccounts.stream()
		                                                                     .filter(n -> n.getAccountEntryLine() != null && !n.getAccountEntryLine().isNullLine())
		                                                                     .filter(n -> personalLine.getAccountEntryLine().getAmount()
		                                                                             >
		                                                                             n.getAccountEntryLine().getAmount())
		                                                                     .filter(LinkedOrderEntry::isEmptyBinding)
		                                                                     .collect(Collectors.toList());
		List<AccountEntryLine> linesNonAssigned =
				orderedAccountNonAssigned.stream().map(LinkedOrderEntry::getAccountEntryLine).collect(Collectors.toList());

		// Binds nothing unless every candidate belongs to a cancelling pair, i.e. the candidate
		// count is twice the number of pairs.
		if (linesNonAssigned.size() != (AccountEntry.getNumberOfCancelledPair(linesNonAssigned) * 2))
				return;

		for (LinkedOrderEntry oAccount : orderedAccountNonAssigned) {
			double multiplier = DataUtil.amountRounded(oAccount.getAccountEntryLine().getAmount() /
					personalLine.getAccountEntryLine().getAmount(), 2);

			BindingAccount bindingAccount = (BindingAccount) oAccount.getOrderedAccount();

			((BindingAccount) personalLine.getOrderedAccount()).getIndexAccounts().forEach(iD -> {
				if (iD != null) {
					// Clones are used so that setting the multiplier does not change the personal
					// line's own index accounts.
					IndexAccount iDClone = iD.clone();
					iDClone.setMultiplier(multiplier);
					bindingAccount.addIndexAccount(iDClone);
				}
			});
		}
	}

	/**
	 * Keeps looking for sets of unbound lines whose total equals one document index, binding each
	 * matched set to that index, until a round finds nothing.
	 */
	private void checkExplodedValues(ArrayList<LinkedOrderEntry> newOrderedAccounts, List<LightIndexInfo> lightIndexInfos) {
		if (newOrderedAccounts == null)
			return;

		boolean allPossibilitiesExplored = false;
		while (!allPossibilitiesExplored) {
			// The list is filtered again each round, from the current state of the bindings.
			List<LinkedOrderEntry> filteredList = newOrderedAccounts.stream()
			                                        .filter(LinkedOrderEntry::isEmptyBinding)
			                                        .filter(l -> !l.getAccountEntryLine().isNullLine())
			                                        .collect(Collectors.toList());
			// Fewer than two unbound lines cannot form a sum, and ten or more are not searched,
			// which bounds the combination count.
			if (filteredList.size() <= 1 || filteredList.size() >= 10) {
				allPossibilitiesExplored = true;
				continue;
			}

			allPossibilitiesExplored =
					exploreAllPossibilitiesOfExplodedCombinationValues(lightIndexInfos,
					                                                   ListOperationUtils.getCartesianProductOfList(filteredList,
					                                                                                                2));
		}
	}

	/**
	 * Returns false after binding one matching combination so the caller runs another round, and
	 * true when no combination matches any index.
	 */
	private boolean exploreAllPossibilitiesOfExplodedCombinationValues(List<LightIndexInfo> lightIndexInfos, List<List<LinkedOrderEntry>> combinations) {
		double acceptableGap = hostContext.getHostConfiguration() != null ?
				hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap() : 0.01;
		// Combinations are tried from last to first, and only the first match found this way is
		// bound per call.
		for (int i = combinations.size() - 1; i >= 0; i--) {
			List<LinkedOrderEntry> l = combinations.get(i);
			double result = l.stream().mapToDouble(lO -> lO.getAccountEntryLine().getAmount()).sum();
			// E.g. unbound lines of 60.0 and 40.0 sum to 100.0, which matches a 100.0 index within
			// the gap, so both lines are bound to it by percentage.
			LightIndexInfo found =
					lightIndexInfos.stream().filter(li -> DataUtil.almostEqual(li.getValue(), result, acceptableGap)).findFirst().orElse(null);
			if (found != null) {
				l.forEach(lO -> lO.setPercentBinding(found));
				return false;
			}
		}

		return true;
	}

	/**
	 * Flips every BindingAccount when the configuration or ledger calls for it, but not when a
	 * line is already inverted, e.g. by tryGetIndexAccount.
	 */
	private void switchMeaningIfNecessary(AccountEntry accountEntry, FlatDocumentIndexes flatDocumentIndexes, List<OrderedAccount> newOrderedAccounts, String docType) {
		/* If index entry of switch conform to configuration we can switch entries meaning is isn't already done on line*/
		if (!accountEntry.hasAtLeastOneLinesIsInverted() && switchMeaningLines(flatDocumentIndexes, accountEntry.getLedger(), docType)) {
			newOrderedAccounts.stream()
			                  .filter(orderedAccount -> orderedAccount instanceof BindingAccount)
			                  .map(orderedAccount -> (BindingAccount) orderedAccount)
			                  .forEach(oa -> {
				                  // CREDIT becomes DEBIT and any other meaning becomes CREDIT.
				                  if (oa.getMeaning().equals(Meaning.CREDIT))
					                  oa.setMeaning(Meaning.DEBIT);
				                  else
					                  oa.setMeaning(Meaning.CREDIT);
			                  });
		}
	}

	/**
	 * Pairs each combination with the sum of its values, so line amounts are compared against
	 * precomputed totals.
	 */
	private List<OBPairValue<List<LightIndexInfo>, Double>> sumCombinaisonLightIndexes(List<List<LightIndexInfo>> pList) {
		ArrayList<OBPairValue<List<LightIndexInfo>, Double>> sums = new ArrayList<>();
		pList.forEach(l -> sums.add(new OBPairValue<>(l, l.stream().mapToDouble(LightIndexInfo::getValue).sum())));
		return sums;
	}

	/**
	 * Matches the line as it stands, then its inverted form; the line is left inverted only when
	 * the inverted form matched.
	 */
	private List<IndexAccount> tryGetIndexAccount(AccountEntryLine pAccountEntryLine,
	                                              List<OBPairValue<List<LightIndexInfo>, Double>> pLightIndexInfoMap,
	                                              List<DocumentIndexInfo> pVatRateList) {
		// A line without an amount cannot be matched and gets an empty binding.
		if (pAccountEntryLine.getAmount() == null)
			return new ArrayList<>();

		List<IndexAccount> indexAccounts = tryGetIndexAccountFromAmount(pAccountEntryLine, pLightIndexInfoMap, pVatRateList);
		if (!indexAccounts.isEmpty())
			return indexAccounts;

		pAccountEntryLine.invertLine();
		indexAccounts = tryGetIndexAccountFromAmount(pAccountEntryLine, pLightIndexInfoMap, pVatRateList);
		// Inverting again undoes the trial inversion when neither form matched.
		if (indexAccounts.isEmpty())
			pAccountEntryLine.invertLine();

		return indexAccounts;
	}
    
	/**
	 * Binds the line to the first combination whose sum equals its amount within the host gap,
	 * 0.01 without host configuration.
	 */
	private List<IndexAccount> tryGetIndexAccountFromAmount(AccountEntryLine pAccountEntryLine,
	                                                        List<OBPairValue<List<LightIndexInfo>, Double>> pLightIndexInfoMap,
	                                                        List<DocumentIndexInfo> pVatRateList) {
		List<IndexAccount> indexAccounts = new ArrayList<>();
		double pDecimalGap = hostContext.getHostConfiguration() != null ?
				hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap() : 0.01;
		for (OBPairValue<List<LightIndexInfo>, Double> lightIndexInfos : pLightIndexInfoMap) {
			if (pAccountEntryLine.getAmount() != null &&
					lightIndexInfos.getValue() != null &&
					DataUtil.amountAlmostEqual(pAccountEntryLine.getAmount(), lightIndexInfos.getValue(), pDecimalGap)) {
				for (LightIndexInfo lIndex : lightIndexInfos.getKey()) {
					double vatRate = -1;
					// Only ex-VAT and VAT amount indexes get a rate, looked up by unit in the VAT
					// list; all others keep -1.
					if (lIndex.getId().equals("AMOUNT_EX_VAT_INDEX") || lIndex.getId().equals("VAT_AMOUNT_INDEX")) {
						vatRate = DocumentIndexInfo.getVatRateFromList(pVatRateList, lIndex.getIdUnit());
					}

					// E.g. amount 120.0 matching ex-VAT 100.0 plus VAT 20.0 of unit 1 yields two
					// IndexAccounts that both carry the unit-1 rate.
					indexAccounts.add(new IndexAccount(lIndex.getId(), lIndex.getIdUnit(), vatRate, false, null));
				}
				// Stops at the first match, so later combinations with the same sum are never
				// used.
				break;
			}
		}

		return indexAccounts;
	}

	private void setBindingFromOldTemplate(TemplateAEPart pNewTemplateAE, TemplateAEPart pOldTemplateAE, List<DocumentIndexInfo> pVatRateList) {
		// This copies the old ID when it is set, so the new part keeps its generated ID only
		// when the old part has none.
		if (pOldTemplateAE.getId() != null)
			pNewTemplateAE.setId(pOldTemplateAE.getId());

    	// Collects the ex-VAT and VAT amount index accounts copied from old bindings, so their
    	// units can be renumbered below.
    	ArrayList<IndexAccount> missingIndexAccount = new ArrayList<>();
    	// Only new bindings that the document left empty take values from the old part.
    	List<BindingAccount> accountsWithOutBinding =
		    ListOperationUtils.filterAndCastList(pNewTemplateAE.getListAccountOrdered().stream(), BindingAccount.class)
		                      .filter(BindingAccount::isEmptyBinding)
		                      .collect(Collectors.toList());

    	// Rates found on the current document, used to refuse old bindings that already contain
    	// any of them.
    	List<Double> usedVatRates = getVATRateList(pVatRateList);

		accountsWithOutBinding
		    .forEach(a -> {
			    // The counterpart is the old BindingAccount whose account deep-equals the new one.
			    BindingAccount bindingAccount = findOrderedAccountByAccount(BindingAccount.class, pOldTemplateAE.getListAccountOrdered(), a);
			    if (bindingAccount != null && bindingAccount.getIndexAccounts() != null &&
					    // Check if there is no vatRate in bindingAccount. We don't want to use the binding if number has an untaxed amount change
				    usedVatRates.stream().noneMatch(u -> bindingAccount.indexAccountsContainVatRate(u, hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap()))) {
				    a.setIndexAccounts(bindingAccount.getIndexAccounts());
				    a.setMeaning(bindingAccount.getMeaning());

				    // Check if index unit had change and change them
			        missingIndexAccount.addAll(bindingAccount.getIndexAccounts().stream().filter(i -> i.getIndexID() != null &&
					        (i.getIndexID().equals("AMOUNT_EX_VAT_INDEX") || i.getIndexID().equals("VAT_AMOUNT_INDEX")))
					                                                 .collect(Collectors.toList()));

				}
		    });

		// Gives every distinct old unit a new number, starting after the count of current VAT
		// rates.
		if (!missingIndexAccount.isEmpty()) {
			int maxIDUnit = pVatRateList.size();
			// The snapshot keeps the original units, so a unit renumbered in one pass is not
			// caught again by a later pass; e.g. two rates and units [1, 1, 3] become [3, 3, 4].
			int[] oldIDUnits = missingIndexAccount.stream().mapToInt(IndexAccount::getIdUnit).toArray();
			for (int oldIDUnit : missingIndexAccount.stream().mapToInt(IndexAccount::getIdUnit).distinct().toArray()) {
				maxIDUnit++;
				int newIDUnit = maxIDUnit;
				for (int j = 0; j < oldIDUnits.length; j++)
					if (oldIDUnits[j] == oldIDUnit)
						missingIndexAccount.get(j).setIdUnit(newIDUnit);
			}
		}

		// Discount-rate sources are filled last, from the old part's discount-rate accounts.
		setDiscountRateFromOld(pNewTemplateAE.getListAccountOrdered(), pOldTemplateAE.getListAccountOrdered());
    }

    /**
     * Copies the source account into each unbound discount-rate account from the old
     * DiscountRateAccount with a deep-equal account.
     */
    private void setDiscountRateFromOld(List<OrderedAccount> pNewOrderedAccounts, List<OrderedAccount> pOldOrderedAccounts) {
    	List<DiscountRateAccount> accountsWithOutBinding =
		    ListOperationUtils.filterAndCastList(pNewOrderedAccounts.stream(), DiscountRateAccount.class)
				                         .filter(DiscountRateAccount::isEmptyBinding)
				                         .collect(Collectors.toList());

    	accountsWithOutBinding
		    .forEach(a -> {
				DiscountRateAccount discountRateAccount = findOrderedAccountByAccount(DiscountRateAccount.class, pOldOrderedAccounts, a);
				if (discountRateAccount != null) {
					a.setSourceAccount(discountRateAccount.getSourceAccount());
				}
		    });
    }

    /**
     * Turns VAT rate texts into distinct numbers; missing text maps to -42 and unparseable text to
     * -1, and the r > -1 filter drops both, e.g. [20.0, 20.0, -42, -1] becomes [20.0].
     */
    private List<Double> getVATRateList(List<DocumentIndexInfo> pVatRateList) {
    	return pVatRateList.stream()
		    .mapToDouble(r -> {
				try {
					if (r.getValue() == null ||
							r.getValue().getText() == null ||
							r.getValue().getText().isEmpty())
						return -42;

					return Double.parseDouble(DataUtil.parseStringAmount(r.getValue().getText()));
				} catch (Exception e) {
					return -1;
				}
			})
		    .distinct()
		    .filter(r -> r > -1)
	        .boxed()
	        .collect(Collectors.toList());
    }

	/**
	 * Returns the first element of pClass in pOrderedAccounts whose account deep-equals
	 * pOldAccount, or null; callers pass the new account and search the old list.
	 */
	private <T extends OrderedAccount> T findOrderedAccountByAccount(Class<T> pClass,
	                                                                 List<OrderedAccount> pOrderedAccounts,
	                                                                 OrderedAccount pOldAccount) {
		if (pOldAccount == null)
			return null;

    	for (OrderedAccount a : pOrderedAccounts) {
		    if (pClass.isInstance(a)) {
		    	if(a.deepAccountEquals(pOldAccount))
		    		return pClass.cast(a);
		    }
	    }

    	return null;
	}

    /**
     * When a line is bound to every occurrence of a repeated index ID on the document, those
     * references are replaced by one entry with unit -1, rate -1 and the true flag.
     */
    private void isTotalInLine(List<DocumentIndexInfo> list, List<IndexAccount> indexAccount) {
	    if (list != null && indexAccount != null) {
		    List<String> distinctAccounts = indexAccount.stream().map(IndexAccount::getIndexID).distinct().collect(Collectors.toList());
		    distinctAccounts.forEach(distinctAccount -> {
			    long countInList = list.stream().filter(l -> l.getId().equals(distinctAccount)).count();
			    long countInIndexAccount = indexAccount.stream().filter(l -> l.getIndexID().equals(distinctAccount)).count();
			    // E.g. two VAT_AMOUNT_INDEX entries on the document, both in this binding, get
			    // collapsed; a binding to only one of them is kept as it is.
			    if (countInIndexAccount > 1 && countInIndexAccount == countInList) {
				    indexAccount.removeIf(l -> l.getIndexID().equals(distinctAccount));
				    indexAccount.add(new IndexAccount(distinctAccount, -1, -1, true, null));
			    }
		    });
	    }
    }

    /**
	 * Return, for the account entry, if lines are switch or not
	 *
	 * @param flatDocumentIndexes : the index to apply for the engine
	 * @param pLedger : the journal of the current account entry
	 * @return the switchable lines value
	 */
	private Boolean switchMeaningLines (FlatDocumentIndexes flatDocumentIndexes, Ledger pLedger, String docType) {
		// Decides inversion in two steps: the first switch rule whose index value equals its
		// configured value gives true, then a non-positive ledger type flips the result.
		Boolean returnBool = false;

		// Falls back to the default configuration when none is stored.
		GeneralAccountingConfiguration accountingConfiguration = accountConfigurationService.getConfig();
		if (accountingConfiguration == null)
			accountingConfiguration = accountConfigurationService.getDefaultConfig();


		AccountingTypeConfig typeConfig = accountingConfiguration.getConfigFromDocType(docType);
		//Get switchableEntries value
		if (typeConfig !=null && typeConfig.getSwitchEntryLine() != null) {
			//Get switch rule
			for (OBPairValue<String, String> switcher : typeConfig.getSwitchEntryLine()) {
				// Rules with an empty index key are ignored.
				if (!switcher.getKey().isEmpty()) {
					String indexValue = flatDocumentIndexes.getIndexInfoValueById(switcher.getKey());
					//Check if search value correspond
					if (indexValue.equals(switcher.getValue())) {
						//Switch the line
						returnBool = true;
						break;
					}
				}
			}
		}
		// E.g. a matching rule on a negative ledger gives false, while no matching rule on a
		// negative ledger gives true.
		if (pLedger != null && pLedger.getLedgerType() != null) {
			LedgerType ledgerType = ledgerTypeDAO.getByID(pLedger.getLedgerType());
			if (ledgerType != null) {
				if (!ledgerType.getPositive()) {
					// We switch lines if ledger type is negative
					returnBool = !returnBool;
				}
			}
		}


		return returnBool;
	}

    /**
     * Passes page after pType, matching the DAO's parameter order.
     */
    @Override
    public Iterable<Account> getAccounts(String buyerId, String textToSearch, int nbMax, int page, Autocomplete.SearchMode searchMode, String pType, String pSortField) {
        return accountDAO.getAccounts(buyerId, textToSearch, nbMax, searchMode, pType, page, pSortField);
    }

	/**
	 * Delegates to the DAO with the same filters used by getAccounts.
	 */
	@Override
	public long countAccounts(String buyerId, String textToSearch, Autocomplete.SearchMode searchMode, String pType) {
		return accountDAO.countAccounts(buyerId, textToSearch, searchMode, pType);
	}

	/**
	 * Saves accounts one by one and stops at the first non-null result, so accounts before a
	 * failing one stay saved; null means all succeeded.
	 */
	@Override
    public String editAccounts(OBUser pUser, List<Account> accounts, boolean createNewSupliers, boolean changeAccountIfExist) {
		if (accounts == null || accounts.isEmpty())
			return "Empty accounts";

		// Loaded once using the first account's buyer and reused for every account in the list.
		Map<String, List<WrapperThirdPartTemplate>> wrapperThirdPartTemplates = getWrapperThirdPartTemplates(accounts.get(0).getBuyerID());

		for (Account account : accounts) {
			String res = editAccount(pUser, account, createNewSupliers, changeAccountIfExist, wrapperThirdPartTemplates);
			if (res != null) {
				return res;
			}
		}

		return null;
	}

	/**
	 * Groups the buyer's third-party templates by the account type of their third-party type;
	 * several types sharing an account type merge into one list through compute.
	 */
	@Override
	public Map<String, List<WrapperThirdPartTemplate>> getWrapperThirdPartTemplates(String pBuyerID) {
		if (pBuyerID == null || pBuyerID.isEmpty())
			return new HashMap<>();

		List<ThirdPartTemplate> thirdPartTemplates =
				Lists.newArrayList(thirdPartTemplateService.getFromBuyer(pBuyerID));

		Iterable<ThirdPartType> thirdPartTypes = thirdPartTypeDAO.getAll();
		Map<String, List<WrapperThirdPartTemplate>> wrapperThirdPartTemplates = new HashMap<>();
		thirdPartTypes.iterator().forEachRemaining(thirdPartType -> {
			// Types without an account type are skipped.
			if (thirdPartType.getAccountType() != null && !thirdPartType.getAccountType().isEmpty()) {
				wrapperThirdPartTemplates.compute(thirdPartType.getAccountType(), (k, v) -> {
					if (v == null)
						v = new ArrayList<>();
					v.addAll(
							thirdPartTemplates.stream()
							                  .filter(t -> thirdPartType.getIdString().equals(t.getThirdPartType()))
							                  .map(t -> new WrapperThirdPartTemplate(t, thirdPartType))
							                  .collect(Collectors.toList()));

					return v;
				});
			}
		});

		return wrapperThirdPartTemplates;
	}

	/**
	 * Saves one account after checking for duplicates, passes changes on to dependent data, logs
	 * creation or update, and can create third parties; null signals success.
	 */
	@Override
    public String editAccount(OBUser pUser, Account account, boolean createNewSupliers, boolean changeAccountIfExist,
                              Map<String, List<WrapperThirdPartTemplate>> pWrapperThirdPartTemplates) {
		boolean isCreation = false;
		boolean isUpdate = false;
		List<WrapperThirdPartTemplate> wrapperThirdPartTemplates = new ArrayList<>();

		Account existingAccount;
		// A user without access to the buyer gets null, the same result as a success.
		if (!pUser.canAccessBuyer(account.getBuyerID()))
			return null;

		HashMap<String, OBPairValue<String, Boolean>> indexFromAddInfos = new HashMap<>();

		if (account instanceof PersonalAccount) {
			if (pWrapperThirdPartTemplates != null) {
				// Templates are looked up by account type, the key used by
				// getWrapperThirdPartTemplates.
				wrapperThirdPartTemplates = pWrapperThirdPartTemplates.get(account.getType());
				if (wrapperThirdPartTemplates != null) {
					// If we create a third part, search values from account terms
					wrapperThirdPartTemplates.forEach(wTT -> indexFromAddInfos.putAll(wTT.popIndexAdditionnalInformationFromAccount(account)));
				}
			}

			// Personal accounts are matched by personal number, other accounts by account number,
			// within the same buyer.
			existingAccount = accountDAO.getPersonalAccountByAccountNumber(((PersonalAccount) account).getPersonalAccountNumber(), account.getBuyerID(), false);
        } else {
        	existingAccount =  accountDAO.getAccountByAccountNumber(account.getAccountNumber(), account.getBuyerID(), false);
        }

        // An existing active account blocks the save unless changeAccountIfExist is set.
        if (existingAccount != null) {
            if (!changeAccountIfExist && existingAccount.getStatus().equals(Account.STATUS_ACCOUNT.ACTIVE)) {
                return ERROR_ACCOUNT_ALREADY_EXIST;
            }

            // A different ID means a second record with the same number: an active existing
            // account blocks it, otherwise the incoming account is saved as active.
            if (account.getId() != null && !account.getId().equals(existingAccount.getId())) {
                if (existingAccount.getStatus().equals(Account.STATUS_ACCOUNT.ACTIVE)) {
                    return ERROR_ACCOUNT_ALREADY_EXIST;
                }

                account.setStatus(Account.STATUS_ACCOUNT.ACTIVE);
            } else {
            	// Same account: it takes the stored ID, and an update is logged only when the
            	// content differs.
            	account.setId(existingAccount.getId());
            	isUpdate = !account.isSameAccount(existingAccount);
            }
        } else if (account.getId() == null) {
            // With no existing account and no ID, the save is logged as a creation; with an ID but
            // no match, nothing is logged.
            isCreation = true;
        }

        //Update account changes only if id exist
        if (account.getId() != null) {
            //Update debit and credit amount of personal account
            Account oldAccount = accountDAO.getByID(account.getId());
            // The stored version is read before the save, so entries, bundles and third-party
            // templates can compare old and new values.
            if (oldAccount != null) {
	            accountEntryDAO.updateAccount(oldAccount, account);
                accountEntryBundleDAO.updateAccount(oldAccount, account);
                thirdPartService.updateAccountTemplate(oldAccount, account);
            }
        }


        accountDAO.save(account);

        if (isCreation)
            logService.sendAddLog(new Log(String.format(messagesI18n.getMessage("log.message.add.account"),
                                                        account.getPrint()),
                                          Log.ACTION.ADD, Log.TOPIC.ACCOUNTS, account.getIdString(), pUser.getLogin()));
        else if (isUpdate)
            logService.sendAddLog(new Log(String.format(messagesI18n.getMessage("log.message.update.account"),
                                                        account.getPrint()),
                                          Log.ACTION.UPDATE, Log.TOPIC.ACCOUNTS, account.getIdString(), pUser.getLogin()));

        // Third parties are created only for personal accounts, and the result of that step
        // becomes editAccount's result.
        if (createNewSupliers && account instanceof PersonalAccount) {
	        List<ThirdPartTemplate> thirdPartTemplates = wrapperThirdPartTemplates != null ?
			        wrapperThirdPartTemplates.stream()
			                                 .map(WrapperThirdPartTemplate::getThirdPartTemplate)
			                                 .collect(Collectors.toList()) : Collections.emptyList();
	        // Chooses the template that best fits the values gathered from the account, then maps
	        // those values into value infos for the third party.
	        ThirdPartTemplate bestTemplate = thirdPartTemplateService.bestTemplateFromInfos(indexFromAddInfos, thirdPartTemplates);
            List<OBPairValue<AValueInfo, Boolean>> valueInfos = bestTemplate != null ?
					bestTemplate.getValueInfoFromMap(indexFromAddInfos) : new ArrayList<>();
            return manageThirdPartCreationFromAccount(
		            (PersonalAccount) account, pUser, valueInfos, bestTemplate);
        }

        return null;
    }

    /**
     * Manage the creation of corporate from a person account
     * @param personalAccount new editing account
     * @param user user whose edited the account
     * @param indexFromAddInfos values of information from additional information
     */
    private String manageThirdPartCreationFromAccount(PersonalAccount personalAccount, OBUser user, List<OBPairValue<AValueInfo, Boolean>> indexFromAddInfos, ThirdPartTemplate pTemplate) {
        // Resolves a third-party type, then renames, creates or updates the buyer's third parties
        // tied to the personal account number.
        ThirdPartType thirdPartType;

        // Check if third part type is ok
        if (pTemplate == null) {
	        // Without a template, the type is picked by account kind: clients versus all other
	        // personal accounts.
	        if (personalAccount instanceof ClientAccount) {
		        thirdPartType = thirdPartTypeDAO.getByAccountType("ClientAccount");
	        } else {
		        thirdPartType = thirdPartTypeDAO.getByAccountType("SupplierAccount");
	        }
        } else {
        	thirdPartType = thirdPartTypeDAO.getByID(pTemplate.getThirdPartType());
        }

        if (thirdPartType == null)
            return ERROR_CANNOT_GET_THIRDPART_TYPE;

        Buyer buyer = buyerService.getBuyerByID(personalAccount.getBuyerID());

        // Check for the third part already exist. If we found one, change the name. Else, create new supplier
        List<ThirdPart> corporatesExist = null;
        // Lookup errors are logged and treated as no matching third party.
        try {
	        Iterable<ThirdPart> thirdPartsFromNumber =
	        		thirdPartService.getThirdPartsByBuyerIdAndPersonalAccountNumber(buyer.getIdString(), personalAccount.getPersonalAccountNumber());
	        if (thirdPartsFromNumber != null) {
		        corporatesExist = Lists.newArrayList(thirdPartsFromNumber);
	        }
        } catch (Exception e) {
        	logger.info("Cannot get thirdPart from personal account number (non-blocking)", e);
        }

        if (corporatesExist == null)
        	corporatesExist = new ArrayList<>();

        // Exactly one match is renamed to the account label, none leads to a new active third
        // party, and several are updated without renaming.
        if (corporatesExist.size() == 1) {
            corporatesExist.get(0).setName(personalAccount.getLabel());
        } else if (corporatesExist.isEmpty()) {
            corporatesExist.add(new ThirdPart(null, personalAccount.getLabel(), null,
                    thirdPartType.getIdString(), null, null,
                    STATUS_CORPORATE.ACTIVE, buyer.getIdString(), buyer.getThirdPartSharable()));
        }

        // Each third party gets a generated template only when it has no relevant one, and is
        // always reactivated, retyped and saved.
        corporatesExist.forEach(newCorporate -> {
            if (newCorporate.thereIsNoRelevantTemplateAccountEntry()) {
                // The generated template is marked default only when no default template exists
                // yet.
                boolean defaultTemplate = !newCorporate.alreadyExistDefaultAccountTemplate();
                TemplateAccountEntry templateAccountEntry = createNewTemplateAccountEntry(personalAccount, buyer, defaultTemplate);

                // We only add account entry if they are no already existing relevant account entry
                newCorporate.addTemplateAccountEntry(templateAccountEntry);
            }
            newCorporate.addValues(indexFromAddInfos);
            newCorporate.setStatus(STATUS_CORPORATE.ACTIVE);
            newCorporate.setPartType(thirdPartType.getIdString());
            thirdPartService.addUpdateThirdPart(newCorporate, buyer, user);
        });

	    return null;
    }

    /**
     * Builds a one-part template with a single CREDIT binding of the personal account to the
     * amount-including-VAT index, unit 1, no VAT rate.
     */
    private TemplateAccountEntry createNewTemplateAccountEntry(PersonalAccount personalAccount, Buyer buyer, boolean defaultTemplate) {
	    AccountingConfiguration accountingConfiguration = buyer.getAccountingConfiguration();
	    // The buyer's own configuration takes priority over the global one.
	    if (accountingConfiguration == null)
		    accountingConfiguration = accountConfigurationService.getConfig();

	    // The discount rate applies only when a configuration exists and enables it.
	    boolean applyDiscountRate = accountingConfiguration != null && accountingConfiguration.getApplyDiscountRate();
	    List<IndexAccount> indexTTC = Collections
			    .singletonList(
					    new IndexAccount("AMOUNT_INCLUDING_VAT_INDEX", 1, -1, false, null));

	    //Init new template account entries
	    TemplateAEPart templateAEPart = new TemplateAEPart(0, Collections.singletonList(new BindingAccount(0, null, personalAccount, indexTTC, Meaning.CREDIT, null)),
	                                                       null, true, applyDiscountRate, false);

	    return new TemplateAccountEntry(messagesI18n.getMessage("template.account.name.default"), defaultTemplate, Collections.singletonList(templateAEPart));
    }

    /**
     *  Delete the account and remove it from the templates of the buyer's third parts
     *
     * @param idAccount Delete the id account
     */
    @Override
    public void deleteAccount(String idAccount) {
        // A null or empty ID is ignored, and an unknown ID does nothing.
        if (idAccount == null || idAccount.isEmpty())
            return ;

        Account account = accountDAO.getByID(idAccount);
        if (account != null) {
            Buyer buyer = buyerService.getBuyerByID(account.getBuyerID());
            if (buyer != null) {
	            // Template references are removed first; if the buyer is missing, the account is
	            // still deleted.
	            thirdPartService.deleteAccountFromTemplate(buyer.getIdString(), idAccount);
            }
		    accountDAO.delete(idAccount);
        }
    }

	@Override
	public <T> Iterable<T> getByType(Class<T> type) {
		return accountDAO.getByType(type);
	}

    @Override
    public Iterable<Account> getAccountsByBuyerID(String pBuyerID) {
        // Lists the buyer's accounts with fixed search, limit, type and page arguments, sorted by
        // accountNumber.
        return accountDAO.getAccounts(pBuyerID, "_", -1, null, "_", -1, "accountNumber");
    }

    @Override
    public PersonalAccount getPersonnalAccount(AccountEntry accountEntry) {
        if (accountEntry != null && accountEntry.getLineAccountEntries() != null) {
            PersonalAccount personnal;
            for (AccountEntryLine line : accountEntry.getLineAccountEntries()) {
                personnal = accountDAO.getPersonalAccountByAccountNumber(line.getAccountNumber(), accountEntry.getBuyerID(), true);
                if (personnal != null) {
                    return personnal;
                }
            }
        }
        return null;
    }

    @Override
    public void refreshCollectiveAccount(String buyerID) {
        // Get list of personal accounts
        List<PersonalAccount> pAccounts = Lists.newArrayList(accountDAO.getPersonalAccounts(buyerID));

        // Collective numbers are the distinct account numbers of the buyer's personal accounts.
        List<String> collectiveNumber =
		        pAccounts.stream()
		                 .map(Account::getAccountNumber)
		                 .distinct()
		                 .collect(Collectors.toList());

		// With no personal accounts, nothing is marked collective or refreshed.
		if (!collectiveNumber.isEmpty()) {
			// Set all simple account linked to collective to 'collective'
			accountDAO.setSimpleAccountToCollective(buyerID, collectiveNumber);

			// Refresh personal account ventilable according collective account
			accountDAO.refreshPersonalAccountVentilableFromCollective(buyerID);
		}
    }

    @Override
    public Iterable<SimpleAccount> getCollectiveAccounts(String pBuyerID) {
        // A null or empty buyer ID gives an empty result without a DAO call.
        if (pBuyerID == null || pBuyerID.isEmpty())
            return Collections.emptyList();

        return accountDAO.getCollectiveAccounts(pBuyerID);
    }

    @Override
    public Iterable<AdditionalInformation> getAccountAdditionalInformationID() {
    	return accountDAO.getAccountAdditionalInformationsID();
    }

	/**
	 * Deletes the buyer's accounts, puts on standby the third parties whose types belong to
	 * accounting-enabled templates, and logs the deletion.
	 */
	@Override
	public void deleteAccountsByBuyer(OBUser user, String pBuyerId) {
		// A missing user, no buyer access or an unknown buyer makes this a no-op.
		if (user == null || !user.canAccessBuyer(pBuyerId))
			return;

		Buyer buyer = buyerService.getBuyerByID(pBuyerId);
		if (buyer == null)
			return;

		accountDAO.deleteAccountsByBuyerID(pBuyerId);
		// Set third part status to 'Standby' for all active thirdPart
		buyerService.getTemplates(buyer, false).stream()
		            .filter(Template::getAccountingEnable)
		            .forEach(t -> {
			            DocumentType docType = documentTypeDAO.getByID(t.getDocumentType());
			            // Several templates may point to the same type, so one status update can
			            // run more than once.
			            if (docType != null &&
					            docType.getThirdPartTypeID() != null &&
					            !docType.getThirdPartTypeID().isEmpty())
			                thirdPartService.updateThirdPartStatusByBuyerAndType(
					            pBuyerId, docType.getThirdPartTypeID(), STATUS_CORPORATE.STANDBY);
		            });

		logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.delete.accounts"), Log.ACTION.DELETE, Log.TOPIC.ACCOUNTS, pBuyerId, user.getLogin()));
	}

	/**
	 * Four fixed variables, then one per simple index extractor of each default template for the
	 * ledger type, labelled with the template name.
	 */
	@Override
	public List<OBPairValue<String, String>> getLabelVariables(String pLedgerTypeID) {
		List<OBPairValue<String, String>> variables = new ArrayList<>();

		// THIRDPART_VARIABLE for the output document
		variables.add(new OBPairValue<>("THIRDPART_VARIABLE", messagesI18n.getMessage("accounting.configuration.label.variable.thirdPart")));
		variables.add(new OBPairValue<>("BUYER_VARIABLE", messagesI18n.getMessage("accounting.configuration.label.variable.buyer")));
		variables.add(new OBPairValue<>("ID_INVOICE_VARIABLE", messagesI18n.getMessage("accounting.configuration.label.variable.IDInvoice")));
		variables.add(new OBPairValue<>("CURRENT_DATE_VARIABLE", messagesI18n.getMessage("accounting.configuration.label.variable.currentDate")));

		// Get information index variable for all related template
		Iterable<Template> templates = templateLoader.loadDefaultIndexesTemplateFromLedgerType(pLedgerTypeID);
		for (Template t : templates) {
			for (SimpleDocIndexExtractor e : t.getAllSimpleDocIndexExtractor()) {
				variables.add(new OBPairValue<>(e.getId(), e.getDocIndexName() + " ("+ t.getName() + ")"));
			}
		}

		return variables;
	}

	/**
	 * The third-party name is always listed; template indexes and additional-information variables
	 * need a document type.
	 */
	@Override
	public List<OBPairValue<String, String>> getColumnVariables(String pDocTypeID) {
		List<OBPairValue<String, String>> variables = new ArrayList<>();

		variables.add(new OBPairValue<>("%THIRDPART_NAME%", messagesI18n.getMessage("accounting.configuration.label.variable.thirdPart")));
		if (pDocTypeID == null || pDocTypeID.isEmpty())
			return variables;

		Template template = templateLoader.loadDefaultIndexesGenericTemplateByType(pDocTypeID);
		if (template != null) {
			template.getAllSimpleDocIndexExtractor()
			        .forEach(i -> variables.add(new OBPairValue<>(i.getId(), i.getDocIndexName())));
		}

		// Additional informations
		Iterable<AdditionalInformation> additionalInformations = getAccountAdditionalInformationID();
		if (additionalInformations != null) {
			// Additional-information keys are the shared prefix followed by the information ID.
			additionalInformations.forEach(a -> variables.add(new OBPairValue<>("%ACCOUNT_ADDITIONAL_INFO%" +
					a.getId(), String.format(messagesI18n.getMessage("accounting.configuration.label.variable.accountInformation"), a.getLabel()))));
		}

		return variables;
	}

	/**
	 * Attaches a personal account to a third party: a null third party or a non-personal account
	 * gives null.
	 */
	@Override
	public ThirdPart setPersonalAccountToThirdPart(String thirdPartID, String accountID) {
		ThirdPart thirdPart = thirdPartService.getThirdPartById(thirdPartID);
		Account account = accountDAO.getByID(accountID);

		if (thirdPart == null || (account != null && !(account instanceof PersonalAccount)))
			return null;

		PersonalAccount personalAccount = (PersonalAccount) account;

		// Without a relevant template, all templates are replaced by one new default template for
		// the account.
		if (personalAccount != null && thirdPart.thereIsNoRelevantTemplateAccountEntry()) {
			Buyer buyer = buyerService.getBuyerByID(thirdPart.getBuyerID());
			thirdPart.setTemplateAccountEntry(Collections.singletonList(createNewTemplateAccountEntry(personalAccount, buyer, true)));
		} else if (thirdPart.getPersonalAccount() != null) {
			thirdPart.getTemplateAccountEntry().forEach(t -> t.replacePersonalAccount(personalAccount));
		} else {
			thirdPart.getTemplateAccountEntry().forEach(t -> t.addLineWithPersonalAccount(personalAccount));
		}

		// The account is set and the third party saved in every branch that passes the guard.
		thirdPart.setPersonalAccount(personalAccount);
		thirdPartService.saveThirdPart(thirdPart);

		return thirdPart;
    }
}
