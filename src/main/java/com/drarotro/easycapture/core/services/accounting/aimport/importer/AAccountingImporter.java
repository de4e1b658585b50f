/*
 * Base for accounting importers. The public importAccounting entry stores the parameter, finish
 * callback and progress indicator in fields, checks which third-party account types the buyer has,
 * then hands off to the subclass's abstract importAccounting. Subclasses call postImportAccounts
 * after loading accounts; it creates or flags collective accounts referenced by personal accounts,
 * then may change the buyer's account number length. Runs end with terminate or terminateOnError,
 * which notify the progress indicator and then the finish callback. Every call to importAccounting
 * overwrites the per-run fields, so they hold only the latest run's values.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.log.OBMarkerOperation;
import com.drarotro.common.utils.progression.ProgressionError;
import com.drarotro.common.utils.progression.ProgressionIndicatorAccountingImport;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.IAccountService;
import com.drarotro.easycapture.core.services.accounting.WrapperThirdPartTemplate;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.prepareimport.APreparedImportAccounting;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeService;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AAccountingImporter implements IAccountingImporter {

	protected final IMessagesI18n messagesI18n;
	
	protected final ILogService logService;

	private final OBLogger logger;
	
	protected IAccountingImportFinishedAction finishedAction;
	
	protected ProgressionIndicatorAccountingImport progressionIndicator;

	protected IAccountService accountService;

	protected IThirdPartTypeService thirdPartTypeService;

	/**
	 * Set to true by preparePersonnalAccountSearch when the buyer has a third-party type of
	 * account type "SupplierAccount"; nothing here sets it back to false.
	 */
	protected boolean canFindSuppliers = false;

	protected boolean canFindClient = false;
	
	/**
	 * Kept from the latest importAccounting call so that terminateOnError can log the template ID
	 * and user login.
	 */
	private AccountingImportParameter importParameter;

	private final HostContext hostContext;

	private final BuyerDAO buyerDAO;

	public AAccountingImporter(HostContext pHostcontext, IMessagesI18n messagesI18n, ILogService logService,
			IAccountService pAccountService, IThirdPartTypeService partTypeService, BuyerDAOFactory pBuyerDAOFactory) {
		this.messagesI18n=messagesI18n;
		this.accountService=pAccountService;
		this.thirdPartTypeService=partTypeService;
		this.logService=logService;
		this.hostContext=pHostcontext;
		// Bound to this host context; used only to save the buyer after its account number length
		// changes.
		this.buyerDAO=pBuyerDAOFactory.create(hostContext);
		this.logger = new OBLogger(getClass(), hostContext, OBMarkerOperation.AccountingImport);
	}
	

	
	/**
	 * Return the collective accounts referenced by personal accounts but missing from the list;
	 * collective accounts already present are marked as collective
	 * 
	 * @param accounts
	 * @param buyer
	 */
	protected List<Account> addCollectiveAccountsIfMissing(List<Account> accounts, Buyer buyer) {
        
		// Collects the new collective accounts for the caller to persist; an empty input gives an
		// empty list.
		List<Account> collectiveAccount = new ArrayList<>();
        if (accounts.isEmpty()) {
            return  collectiveAccount;
        }

        // Supplier and client collectives are numbered separately: two missing supplier
        // collectives and one missing client collective are named with "1" and "2", and "1".
        int collectiveSupplierCount = 1;
        int collectiveClientCount = 1;

        // Pairs each personal account's number with its type, skipping pairs with a null number or
        // type, and keeps only the first pair per number. Several personal accounts sharing one
        // number therefore yield a single collective.
        List<AbstractMap.SimpleEntry<String, String>> collectiveAccounts = ListOperationUtils
                .filterAndCastList(accounts.stream(), PersonalAccount.class)
                .filter(account -> account.getAccountNumber() != null && account.getType() != null)
                .map(personalAccount -> new AbstractMap.SimpleEntry<>(personalAccount.getAccountNumber(), personalAccount.getType()))
                .filter(ListOperationUtils.distinctByKey(AbstractMap.SimpleEntry::getKey)).toList();
        
        List<SimpleAccount> simpleAccounts=ListOperationUtils.filterAndCastList(accounts, SimpleAccount.class);

        for (AbstractMap.SimpleEntry<String, String> rawCollectiveAccount : collectiveAccounts) {
            String collectiveAccountNumber = rawCollectiveAccount.getKey();

            // Matches an existing simple account by exact account number; the first match wins.
            SimpleAccount collectiveFound = ListOperationUtils.firstOrDefault(simpleAccounts, simpleAccount -> simpleAccount.getAccountNumber() != null && simpleAccount.getAccountNumber().equals(collectiveAccountNumber));
            if (collectiveFound == null) {
                String collectiveCount;
                // Any type other than "SupplierAccount" advances the client counter.
                if ("SupplierAccount".equals(rawCollectiveAccount.getValue())) {
                    collectiveCount = Integer.toString(collectiveSupplierCount);
                    collectiveSupplierCount++;
                } else {
                    collectiveCount = Integer.toString(collectiveClientCount);
                    collectiveClientCount++;
                }

                // Add new account Collective
                collectiveAccount.add(new SimpleAccount(null, collectiveAccountNumber, String.format(messagesI18n.getMessage("accounting.collectiveaccount.newname"), collectiveCount), buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, null, false, true));

            } else {
                // Account is now collective
                collectiveFound.setCollective(true);
            }
        }
        return collectiveAccount;
    }
	
	
	/**
	 * The fields are assigned before the null check so that callFinishAction still reaches the
	 * callback. With no progress indicator, the run reports false and the subclass import never
	 * runs. When pParameter is non-null, pCurrentBuyer must be non-null because its ID is read.
	 */
	@Override
	public void importAccounting(AccountingImportParameter pParameter, Buyer pCurrentBuyer, ProgressionIndicatorAccountingImport pProgressionIndicator, IAccountingImportFinishedAction pFinishedAction) {
		
		this.importParameter=pParameter;
		this.finishedAction = pFinishedAction;
		this.progressionIndicator= pProgressionIndicator;
		
		if(pProgressionIndicator == null) {
			callFinishAction(false);
			return;
		}
		
		if(pParameter != null) { 
			preparePersonnalAccountSearch(pCurrentBuyer.getIdString());
		}
			
		importAccounting(pParameter, pCurrentBuyer);
	}
	
	
	/**
	 * find supplier and customer to do the accounting import
	 * 
	 * @param pBuyerID
	 */
	private void preparePersonnalAccountSearch(String pBuyerID) {
		
		// A null or empty buyer ID leaves both flags unchanged.
		if(pBuyerID == null || pBuyerID.isEmpty()) {
			return;
		}
		
		// Sets each flag if at least one of the buyer's types matches it.
		Iterable<ThirdPartType> thirdPartTypes= thirdPartTypeService.getThirdPartTypesByBuyer(pBuyerID);
		for(ThirdPartType type: thirdPartTypes) {
			if("SupplierAccount".equals(type.getAccountType())) {
				this.canFindSuppliers=true;
			}
			if("ClientAccount".equals(type.getAccountType())) {
				this.canFindClient=true;
			}
        }
		logger.debug("preparePersonnalAccountSearch canFindSuppliers: {} canFindClient: {}",canFindSuppliers,canFindClient);
	}
	
	

	/**
	 * Runs the import itself for the given parameter and buyer
	 * 
	 * @param pParameter 	the import parameter
	 * @param pCurrentBuyer the buyer to import accounts for
	 */
	protected abstract void importAccounting(AccountingImportParameter pParameter, Buyer pCurrentBuyer);

	
	
	@Override
	public APreparedImportAccounting prepareImportAccounts(AccountingImportParameter pParameter,Buyer pCurrentBuyer) throws OBException{
		// The base class returns no prepared import; callers get null unless a subclass overrides
		// this method.
		return null;
	}
	
	/**
	 * post-process imported accounts: collective accounts and account length
	 */
	protected void postImportAccounts(OBUser pUser, Buyer buyer, List<Account> l, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate) {
		// Collectives are handled first, and may mark simple accounts in l as collective. The
		// length step then reads the same list l. Newly created collectives are not added to l, so
		// they do not affect the deduced length.
		handleCollectiveAccounts(pUser, buyer, l, wrapperTemplate);
		handleAccountConfigurationChange(l,buyer);
		
	}


	private void handleAccountConfigurationChange(List<Account> l, Buyer buyer) {
	
		// Does nothing unless the list has accounts, a buyer is given and the host accounting
		// configuration enables length deduction.
		if(l.isEmpty() || buyer == null || hostContext == null
				|| hostContext.getHostConfiguration() == null|| hostContext.getHostConfiguration().getHostConfigurationAccouting() == null
				|| !hostContext.getHostConfiguration().getHostConfigurationAccouting().getDeduceAccountLength()) { 
			return;
		}
		
		AccountingConfiguration accountingConfiguration = buyer.getAccountingConfiguration();
		if(accountingConfiguration == null ) {
			return;
		}
		
		// Change buyer account length if necessary
		int maxDeduce = l.stream().filter(a -> !(a instanceof PersonalAccount)).mapToInt(a -> a.getAccountNumber().length()) .max().orElse(-1);
		
		// The longest number among non-personal accounts is used. For example, numbers "401000"
		// and "4110000" give 7, so a configured size of 6 becomes 7 and the buyer is saved. A
		// result of -1 means there are no non-personal accounts.
		if (maxDeduce != -1 && accountingConfiguration.getAccountNumberSize() != maxDeduce) {
		    logger.info("Change account length to {} for buyer {} ", maxDeduce, buyer.getIdString());
		    accountingConfiguration.setAccountNumberSize(maxDeduce);
		    buyerDAO.save(buyer);
		}
		
		
	}





	private void handleCollectiveAccounts(OBUser pUser, Buyer buyer, List<Account> pList, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate) {
		logger.debug("handleCollectiveAccounts start");
		// Each missing collective is saved separately through editAccount with the same wrapper
		// templates.
		List<Account> missingCollectivesAccount= addCollectiveAccountsIfMissing(pList, buyer);
		if(!missingCollectivesAccount.isEmpty()) {
			logger.debug("handleCollectiveAccounts missingCollectivesAccount: {}",missingCollectivesAccount.size());
			missingCollectivesAccount.forEach((account) -> {accountService.editAccount(pUser, account, true, true, wrapperTemplate);});
		}
		
		// Runs for the buyer whether or not any collective was created.
		accountService.refreshCollectiveAccount(buyer.getIdString());
		logger.debug("handleCollectiveAccounts end");
	}
	
	/**
	 * Relies on progressionIndicator being set. importAccounting only reaches the subclass when it
	 * is non-null.
	 */
	protected void terminate() {
		logger.debug("terminate");
		progressionIndicator.terminate();
		callFinishAction(true);
	}
	
	
	protected void terminateOnError(ProgressionError progressionError, String messageToDisplay) {
		logger.debug("terminateOnError errorID: {} message: {}",(progressionError != null ? progressionError.messageID : "NC"), messageToDisplay);
		
		// A log entry needs both a parameter and an error. The entry joins the failure text with
		// the error's message template, formatted with messageToDisplay or an empty string, and
		// uses an empty login when there is no user.
		if(importParameter != null && progressionError != null ) {
			Log log = new Log(messagesI18n.getMessage("log.message.accounting.import.fail")+"\n"+String.format(messagesI18n.getMessage(progressionError.messageID),(messageToDisplay != null ? messageToDisplay : "")), Log.ACTION.IMPORT, Log.TOPIC.ACCOUNTS
					,importParameter.getImportTemplateID(),(importParameter.getUser() != null ? importParameter.getUser().getLogin() : ""));
			logService.sendAddLog(log);
		}
		
		// The indicator and the callback are notified even when no log entry was written.
		progressionIndicator.terminateOnError(progressionError, messageToDisplay);
		callFinishAction(false);
	}
	
	private void callFinishAction(boolean pResult) {
		// With no callback registered, the result is not reported anywhere.
		if(finishedAction != null) {
			finishedAction.onEnding(pResult);
		 }
	}
	
}
