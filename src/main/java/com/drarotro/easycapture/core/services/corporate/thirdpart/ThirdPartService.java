/*
 * Manages third parties that belong to a buyer, scoped to one HostContext. It covers type-filtered
 * search and counting, create-or-merge with template copying, removal with keyword and account
 * cleanup, resets of customized index zones on associated templates, and replacement of accounting
 * entry templates. The constructor builds every collaborator from the same context, except the
 * account DAO, which removeThirdPart creates with the caller's context. getThirdParts and
 * countThirdParts derive their type filter through the same helper. addUpdateThirdPart always ends
 * the same way: save the record, then refresh its keywords, then send a log if one was built.
 */
package com.drarotro.easycapture.core.services.corporate.thirdpart;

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
import com.drarotro.easycapture.core.dao.accounting.AccountDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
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
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.bson.types.ObjectId;

public class ThirdPartService implements IThirdPartService
{

	private final ThirdPartDAO thirdPartDAO;
	private final TemplateIndexDao templateDao;
	private final BuyerDAO buyerDAO;
	private final AssociatedTemplateDAO associatedTemplateDAO;
	private final DocumentBeanDao beanDao;
	private final ILogService logService;
	private final IThirdPartKeywordService thirdPartKeywordService;
	private final IMessagesI18n messagesI18n;
	private final IAccountingConfigurationService accountingConfigurationService;
	/**
	 * Kept as a factory because removeThirdPart builds the account DAO from the HostContext passed
	 * to that call, not the one given to the constructor.
	 */
	private final AccountDAOFactory accountDAOFactory;
	private final DocumentTypeDAO documentTypeDAO;

	/**
	 * Each DAO and service is created once from the assisted HostContext, so every query made by
	 * this instance runs in that context.
	 */
	@Inject
	public ThirdPartService(ThirdPartDAOFactory pThirdPartDAOFactory,
							ILogServiceFactory pLogServiceFactory,
							IMessagesI18nFactory messagesI18nFactory,
							AccountDAOFactory pAccountDAOFactory,
							DocumentBeanDaoFactory pDocumentBeanDaoFactory,
							IThirdPartKeywordServiceFactory pThirdPartKeywordServiceFactory,
							IAccountingConfigurationServiceFactory pAccountingConfigurationServiceFactory,
							BuyerDAOFactory buyerDAOFactory,
							AssociatedTemplateDAOFactory pAssociatedTemplateDAOFactory,
							TemplateIndexDaoFactory pTemplateDaoFactory,
							DocumentTypeDAOFactory pDocumentTypeDAOFactory,
							@Assisted HostContext hostContext) {
		thirdPartDAO = pThirdPartDAOFactory.create( hostContext );
		accountDAOFactory = pAccountDAOFactory;
		logService = pLogServiceFactory.create( hostContext );
		beanDao = pDocumentBeanDaoFactory.create( hostContext );
		thirdPartKeywordService = pThirdPartKeywordServiceFactory.create( hostContext );
		messagesI18n = messagesI18nFactory.create( hostContext );
		buyerDAO = buyerDAOFactory.create( hostContext );
		associatedTemplateDAO = pAssociatedTemplateDAOFactory.create( hostContext );
		templateDao = pTemplateDaoFactory.create( hostContext );
		documentTypeDAO = pDocumentTypeDAOFactory.create( hostContext );
		accountingConfigurationService = pAccountingConfigurationServiceFactory.create( hostContext );
	}


	@Override
	public void deleteAccountFromTemplate(String buyerID, String idAccount) {
		thirdPartDAO.deleteAccountFromTemplate(buyerID, idAccount);
	}

	@Override
	public int updateAccountTemplate(Account pOldAccount, Account pNewAccount) {
		return thirdPartDAO.updateAccountTemplate(pOldAccount, pNewAccount);
	}


	@Override
	public Iterable<ThirdPart> getThirdParts(String buyerId, String textToSearch, int nbMax, Autocomplete.SearchMode searchMode, String pThirdPartType, int page, String pSortField)
	{
		// The type filter is built by the same helper countThirdParts uses, so a page of results
		// and its total are filtered alike.
		return thirdPartDAO.getThirdParts( buyerId,textToSearch,nbMax,searchMode,
											getFiltredTypeFromBuyerAndWSParameter(buyerId, pThirdPartType), page, pSortField);
	}

	/**
	 * An explicit type other than "_" wins as a one-element list, e.g. "T1" gives ["T1"]. Null or
	 * "_" falls back to the buyer's document types, mapped to their third-part type ids. Document
	 * types that cannot be found, or that have no type id, are dropped, and duplicates are kept. A
	 * buyer whose document types all fail to resolve yields an empty list.
	 */
	private List<String> getFiltredTypeFromBuyerAndWSParameter(String pIDBuyer, String pThirdType)
	{
		if( pThirdType!= null && !pThirdType.equals( "_" ) )
		{
			return Collections.singletonList( pThirdType );
		}
		// A null or empty buyer id skips the lookup and leads to the null return below.
		Buyer buyer = pIDBuyer != null && !pIDBuyer.isEmpty()? buyerDAO.getByID( pIDBuyer ) : null;
		if( buyer!= null && buyer.getDocTypes() != null )
		{
			return buyer.getDocTypes()
						.stream()
						.map( d-> {
							DocumentType dT = documentTypeDAO.getByID( d );
							return dT!=null? dT.getThirdPartTypeID() : null;
						} )
						.filter( Objects::nonNull )
						.collect( Collectors.toList() );
		}
		// Null, not an empty list, means no buyer or no document types on the buyer.
		return null;
	}

	@Override
	public long countThirdParts(String buyerId, String textToSearch, Autocomplete.SearchMode searchMode, String pThirdPartType)
	{
		return thirdPartDAO.countThirdParts( buyerId, textToSearch, searchMode, getFiltredTypeFromBuyerAndWSParameter(buyerId, pThirdPartType) );
	}

	@Override
	public Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue(String buyerId,
			List<DetectedValueInfo> pIndexes, String partType)
	{
		return thirdPartDAO.getThirdPartsByBuyerAndDifferentValue( buyerId, pIndexes, partType );
	}


	@Override
	public Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue(List<DetectedValueInfo> pIndexes, String partType) {
		return thirdPartDAO.getSharableThirdPartsByBuyerAndDifferentValue(pIndexes, partType);
	}


	/**
	 * Loads the third part, and only if it exists and has a buyer, deletes its keywords and checks
	 * each personal account in its accounting entry templates. The bean and DAO removals run even
	 * when nothing was found. The returned pair carries the loaded record, which may be null, and
	 * the DAO's boolean result.
	 */
	@Override
	public Pair<ThirdPart, Boolean> removeThirdPart(HostContext pHostContext, String pThirdPartID, boolean deletePermanently)
	{
		ThirdPart thirdPart = thirdPartDAO.getByID(pThirdPartID);
		if ( thirdPart != null && thirdPart.getBuyerID() != null ) {
			thirdPartKeywordService.deleteKeywords( thirdPart.getBuyerID(), thirdPart.getIdString() );
			if (thirdPart.getTemplateAccountEntry() != null) {
				thirdPart.getTemplateAccountEntry().forEach(templateAccountEntry ->
						templateAccountEntry.getAccounts(PersonalAccount.class).forEach(personalAccount -> {
							// A single match means only one third part references this account
							// under the buyer. The account is then put on standby, while two or
							// more matches leave it untouched.
							List<ThirdPart> thirdParts = Lists.newArrayList(thirdPartDAO.getThirdpartsFromAccount(thirdPart.getBuyerID(), personalAccount, true).iterator());
							if (thirdParts.size() == 1) {
								personalAccount.setStatus(Account.STATUS_ACCOUNT.STANDBY);
								// The status is changed in two places: in the account store by
								// personal number, and in the stored templates through the call
								// below.
								accountDAOFactory.create(pHostContext).updateAccountStatusByPersonalNumber(thirdPart.getBuyerID(), personalAccount.getPersonalAccountNumber(), Account.STATUS_ACCOUNT.STANDBY);
								// Passing the same account as old and new rewrites the templates
								// that reference it, carrying the STANDBY status set just above.
								thirdPartDAO.updateAccountTemplate(personalAccount, personalAccount);
							}
						}));
			}
		}

		beanDao.removeThirdPart( pThirdPartID );
		// True deletes the record outright; otherwise the DAO's removeThirdPart handles it.
		boolean result = deletePermanently?
				thirdPartDAO.delete( pThirdPartID ) :
				thirdPartDAO.removeThirdPart( pThirdPartID );

		return new ImmutablePair<>(thirdPart, result);
	}



	@Override
	public void saveThirdPart(ThirdPart thirdPart)
	{
		thirdPartDAO.save( thirdPart );
	}

	/**
	 * Gathers the buyer's templates for every document type tied to the third part's type, plus
	 * the generic indexes template as a fallback. It then delegates with acceptEmptyValues set to
	 * true.
	 */
	@Override
	public ThirdPart addUpdateThirdPart(ThirdPart corporateInfo, Buyer pBuyer, OBUser user) {

		Iterable<DocumentType> documentTypes = documentTypeDAO.getByThirdPartType(corporateInfo.getPartType());

		Iterable<com.drarotro.easycapture.core.template.Template> templatesBuyer =
				associatedTemplateDAO.getBuyerTemplatesByDocumentType(pBuyer,
						StreamSupport.stream(documentTypes.spliterator(), true).map(OBRecordableObject::getIdString).collect(Collectors.toList()));
		Template genericTemplate = templateDao.getGenericIndexesTemplate();
		return addUpdateThirdPart(corporateInfo, pBuyer, user, true, templatesBuyer, genericTemplate);
	}

	/**
	 * Returns null when the buyer, its id or the third part is null. A third part with no stored
	 * record under its id gets copies of the templates. Otherwise the incoming values are merged
	 * into the stored record, and that stored record is what gets saved and returned.
	 */
	@Override
	public ThirdPart addUpdateThirdPart(ThirdPart thirdPart, Buyer pBuyer, OBUser user, boolean acceptEmptyValues,
										Iterable<com.drarotro.easycapture.core.template.Template> templatesBuyer, Template genericTemplate)
	{
		if( pBuyer==null || pBuyer.getId() == null || thirdPart == null ){
			return null;
		}
		Log logAction = null;
		ThirdPart thirdPartOld = thirdPartDAO.getByID( thirdPart.getId(),false );
		if( thirdPartOld == null )
		{
			// The generic template is used only when the buyer has no template for these document
			// types.
			if( !templatesBuyer.iterator().hasNext() && genericTemplate!= null )
			{
				templatesBuyer = Collections.singletonList( genericTemplate );
			}
			boolean templateWithAccounting = false;
			if( templatesBuyer.iterator().hasNext() )
			{
				for (com.drarotro.easycapture.core.template.Template template : templatesBuyer)
				{
					// Becomes true as soon as one template has accounting enabled, and stays true
					// for the rest of the loop.
					templateWithAccounting = templateWithAccounting || template.getAccountingEnable();
					// The id is cleared before saving, and the DetailTemplate is built from the
					// saved template together with the buyer's transcoding flag for its parent.
					template.setId(null);
					associatedTemplateDAO.save( template );
					thirdPart.addAssociatedTemplate(new DetailTemplate( template, pBuyer.getTranscodExistForChild(template.getParentID())));
				}
			}
			// Only accounting-enabled templates cause the third part's entry templates to be
			// filled with its personal account.
			if(templateWithAccounting)
					changePersonalAccount(thirdPart, pBuyer, thirdPart.getPersonalAccount());

			// The target id is left null here because it is set from the saved record before the
			// log is sent.
			logAction = new Log( messagesI18n.getMessage( "log.message.thirdPart.add" ) + " " + thirdPart.getName(),Log.ACTION.ADD, Log.TOPIC.THIRDPART,null,user.getLogin() );
			thirdPart.cleanValues();
		} else
		{
			boolean shouldProduceLog = false;
			// The name is copied only if it is non-null and, unless empty values are accepted, not
			// blank. For example, "  " with acceptEmptyValues false keeps the old name.
			if (thirdPart.getName() !=null && ( !thirdPart.getName().trim().isEmpty() || acceptEmptyValues) )
			{
				shouldProduceLog = !Objects.equals(thirdPartOld.getName(), thirdPart.getName());
				thirdPartOld.setName(thirdPart.getName());
			}
			thirdPart.cleanValues();
			// The part type is always overwritten, even with null. A log is produced if the name,
			// the part type or any value changed.
			shouldProduceLog = shouldProduceLog || !Objects.equals(thirdPartOld.getPartType(), thirdPart.getPartType());
			thirdPartOld.setPartType(thirdPart.getPartType());
			// addValues reports whether the stored values changed, which is also what decides the
			// log.
			if(thirdPartOld.addValues(thirdPart.getValues(), acceptEmptyValues)) shouldProduceLog=true;

			// ne reprend les modèles d'écriture que si l'ancien tiers n'en a aucun de pertinent
			if(thirdPart.getTemplateAccountEntry() !=null && thirdPartOld.thereIsNoRelevantTemplateAccountEntry()){
				thirdPartOld.setTemplateAccountEntry(thirdPart.getTemplateAccountEntry());
			}

			// From here on, the merged stored record, with its existing id, is what gets saved and
			// returned.
			thirdPart = thirdPartOld;

			if(shouldProduceLog){
				logAction = new Log(messagesI18n.getMessage(
						"log.message.thirdPart.update") + " " + thirdPartOld.getName(),
						Log.ACTION.UPDATE, Log.TOPIC.THIRDPART, thirdPartOld.getIdString(), user.getLogin());
			}
		}

		// Both paths end here: the buyer id is reassigned and the status is forced to ACTIVE on
		// every save.
		thirdPart.setBuyerID( pBuyer.getIdString() );
		thirdPart.setStatus(STATUS_CORPORATE.ACTIVE);
		thirdPart.setPartType(thirdPart.getPartType());
		// The keywords and the log target read the id after the save.
		saveThirdPart( thirdPart );
		updateKeyword(thirdPart);
		if(logAction != null){
			logAction.setTargetID( thirdPart.getIdString() );
			logService.sendAddLog( logAction );
		}
		return thirdPart;
	}

	/**
	 * Replaces the keyword index for this third part with the output of listKeywords(), under its
	 * buyer id.
	 */
	private void updateKeyword(ThirdPart thirdPart) {
		if( thirdPart == null ) return;

		thirdPartKeywordService.updateKeyword( thirdPart.getBuyerID(),thirdPart.getIdString(), thirdPart.listKeywords() );
	}


	@Override
	public ThirdPart getThirdPartById(String id)
	{
		// Null or empty ids return null without querying the DAO.
		if (id == null || id.isEmpty())
		{
			return null;
		}
		return thirdPartDAO.getByID(id);
	}

	@Override
	public int updateThirdPartStatusByBuyerAndType(String pBuyerId, String pThirdPartTypeID, STATUS_CORPORATE status_corporate)
	{
		return thirdPartDAO.updateThirdPartStatusByBuyerAndType(pBuyerId, pThirdPartTypeID, status_corporate);
	}

	@Override
	public ThirdPart getThirdPartsFiltered(String buyerID, String pThirdPartName, String pPartType) {
		return thirdPartDAO.getThirdPartByNameByType(pThirdPartName, buyerID, pPartType);
	}

	@Override
	public Iterable<ThirdPart> getThirdPartsByBuyerIdAndPersonalAccountNumber(String buyerID, String pPersonalAccountNumber) {
		return thirdPartDAO.getThirdPartsByPersonalAccountNumber(pPersonalAccountNumber, buyerID);
	}

	/**
	 * The id is tried first as a third part, then as a buyer. The method returns true whenever one
	 * of them is found, even if it has no template for parentID, in which case nothing is saved or
	 * logged. It returns false only when neither exists.
	 */
	@Override
	public boolean resetCustomizedIndexZone( String parentID,OBUser pUser, String id)
	{
		ThirdPart thirdPart = getThirdPartById(id);
		if (thirdPart != null)
		{
			Template template = associatedTemplateDAO.getByID(thirdPart.getTemplateID(parentID));
			if (template != null)
			{
				template.resetCustomizedIndexZone();
				associatedTemplateDAO.save( template );
				logService.sendAddLog(new Log( messagesI18n.getMessage( "log.message.thirdPart.index.zone.reset" ),
						Log.ACTION.UPDATE, Log.TOPIC.THIRDPART,thirdPart.getIdString(),pUser.getLogin() ));
			}
			return true;
		}
		Buyer buyer = buyerDAO.getByID(id);
		if( buyer != null )
		{
			Template buyerTemplate = associatedTemplateDAO.getByID(buyer.getTemplateID(parentID));
			if (buyerTemplate != null)
			{
				buyerTemplate.resetCustomizedIndexZone();
				associatedTemplateDAO.save( buyerTemplate );
				logService.sendAddLog(new Log( messagesI18n.getMessage( "log.message.buyer.index.zone.reset" ),
						Log.ACTION.UPDATE, Log.TOPIC.BUYERS,buyer.getIdString(), pUser.getLogin()));
			}
			return true;
		}
		return false;
	}

	/**
	 * Guarantees at least one entry template, created with a default name, a fresh hex id and the
	 * flag true. It also guarantees that each non-null entry has at least one part.
	 * changePersonalAccountInTAE relies on those part lists being non-null.
	 */
	private void initTemplateAccountEntryIfNeeded(ThirdPart thirdPart, Buyer buyer) {
		if(thirdPart.getTemplateAccountEntry() == null)
			thirdPart.setTemplateAccountEntry(new ArrayList<>());
		if(thirdPart.getTemplateAccountEntry().isEmpty())
			thirdPart.getTemplateAccountEntry().add(new TemplateAccountEntry(ObjectId.get().toHexString(), messagesI18n.getMessage( "template.account.default.name" ),true, null));

		thirdPart.getTemplateAccountEntry().forEach(templateAE -> {

			if(templateAE==null) return;

			if(templateAE.getTemplateAEParts() == null)
				templateAE.setTemplateAEParts(new ArrayList<>());
			if(templateAE.getTemplateAEParts().isEmpty()) {

				// The discount-rate flag comes from the buyer's configuration, else the global
				// one, and is false when neither exists.
				AccountingConfiguration accountingConfiguration = buyer.getAccountingConfiguration();
				if(accountingConfiguration==null){
					accountingConfiguration = accountingConfigurationService.getConfig();
				}
				boolean applyDiscountRate = accountingConfiguration != null && accountingConfiguration.getApplyDiscountRate();
				templateAE.getTemplateAEParts().add(new TemplateAEPart(ObjectId.get().toHexString(), 0, new ArrayList<>(), null, true, applyDiscountRate, false));
			}
		});
	}

	/**
	 * Does nothing when the third part has neither a personal account nor entry templates.
	 * Otherwise it initializes the structure and pushes the account into every part.
	 */
	private void  changePersonalAccount(ThirdPart thirdPart, Buyer buyer, PersonalAccount personalAccount){

		if(thirdPart.getPersonalAccount() == null && thirdPart.getTemplateAccountEntry() == null) return;

		initTemplateAccountEntryIfNeeded(thirdPart, buyer);

		thirdPart.getTemplateAccountEntry().forEach(templateAE -> changePersonalAccountInTAE(templateAE, personalAccount));
	}

	private void changePersonalAccountInTAE(TemplateAccountEntry templateAccountEntry, PersonalAccount personalAccount) {
		if(templateAccountEntry==null) return;
		templateAccountEntry.getTemplateAEParts().forEach(t-> changePersonalAccountInTAEP(t, personalAccount));
	}

	private void changePersonalAccountInTAEP(TemplateAEPart templateAEPart, PersonalAccount personalAccount) {
		if(templateAEPart==null) return;

		if(templateAEPart.getListAccountOrdered() == null)
			templateAEPart.setListAccountOrdered(new ArrayList<>());
		// An empty list with a non-null account gets one CREDIT binding on the
		// amount-including-VAT index. An empty list with a null account falls to the else branch
		// and stays empty.
		if(templateAEPart.getListAccountOrdered().isEmpty() && personalAccount!=null) {
			templateAEPart.getListAccountOrdered().add(new BindingAccount(0, null, personalAccount,
					Collections.singletonList(new IndexAccount("AMOUNT_INCLUDING_VAT_INDEX",1,0.0,false, (double)1)),
					Meaning.CREDIT, null));
		}else {
			// Every existing binding to a personal account is replaced, including with null when
			// the third part has no personal account. Bindings to other account types are left
			// untouched.
			templateAEPart.getListAccountOrdered().forEach(o -> {
				if (o != null && (o.getAccount()) instanceof PersonalAccount)
					o.setAccount(personalAccount);
			});
		}
	}

	/**
	 * Unlike resetCustomizedIndexZone, this method handles the third part and the buyer
	 * independently, and both may be reset in one call. The buyer template is reset only when its
	 * custom type is BUYER.
	 */
	@Override
	public boolean resetOneCustomizedIndexZone(OBUser pUser, String templateParentID, String pIndexID, String buyerID, String thirdPartID) {
		boolean templateChanged = false;
		ThirdPart thirdPart = getThirdPartById(thirdPartID);
		if (thirdPart != null)
		{
			Template template = associatedTemplateDAO.getByID(thirdPart.getTemplateID(templateParentID));
			if (template != null)
			{
				template.resetOneCustomizedIndexZone(pIndexID);
				// A save count above zero marks a change.
				templateChanged = associatedTemplateDAO.save( template ) > 0;
				// The log is sent even when the save changed nothing.
				logService.sendAddLog(new Log( messagesI18n.getMessage("log.message.thirdPart.one.index.zone.reset") + " " + pIndexID,
						Log.ACTION.UPDATE, Log.TOPIC.THIRDPART,thirdPart.getIdString(),pUser.getLogin() ));
			}
		}
		Buyer buyer = buyerDAO.getByID(buyerID);
		if( buyer != null )
		{
			Template buyerTemplate = associatedTemplateDAO.getByID(buyer.getTemplateID(templateParentID));

			if( buyerTemplate != null && buyerTemplate.getCustomType().equals( CustomType.BUYER ) )
			{
				buyerTemplate.resetOneCustomizedIndexZone(pIndexID);

				logService.sendAddLog(new Log( messagesI18n.getMessage( "log.message.buyer.one.index.zone.reset" ) + " " + pIndexID,
						Log.ACTION.UPDATE, Log.TOPIC.BUYERS,buyer.getIdString(),pUser.getLogin() ));
				// When the buyer template is saved, its result replaces the third-part flag. A
				// saved third part followed by an unchanged buyer therefore returns false.
				templateChanged = associatedTemplateDAO.save( buyerTemplate ) > 0;
			}
		}
		return templateChanged;
	}

	@Override
	public ThirdPart getBestSimilarThirdPart (String thirdpartname, String idParentTemplate, String buyerID){
		// Asks the DAO for sharable third parts whose names reach a similarity of 0.85, and keeps
		// only the first one returned. The order of the results is decided by the DAO.
		Iterable<ThirdPart> thirdParts =  thirdPartDAO.getAllSharableThirdPartsBySimilarName(thirdpartname, idParentTemplate, null, buyerID, 0.85);



		Iterator<ThirdPart> itThirdparts = thirdParts.iterator();

		if (itThirdparts.hasNext()) return itThirdparts.next();
		return null;

	}

	@Override
	public void updateDiscountRateGeneration(List<String> pBuyerID, boolean pValue) {
		thirdPartDAO.updateDiscountRateGeneration(pBuyerID, pValue);
	}

	/**
	 * Returns null for a null id or an unknown third part. Otherwise it normalizes the default
	 * flags and missing ids, then stores the given list as-is.
	 */
	@Override
	public ThirdPart changeTemplateAccountEntry(String pThirdPartID, List<TemplateAccountEntry> templateAccountEntries) {
		if(pThirdPartID == null) return null;
		ThirdPart thirdPart = thirdPartDAO.getByID(pThirdPartID);
		if(thirdPart == null) return null;
		if(thirdPart.getTemplateAccountEntry() == null)
				thirdPart.setTemplateAccountEntry(new ArrayList<>());

		if( templateAccountEntries != null && !templateAccountEntries.isEmpty() )
		{
			boolean defaultTemplateFound = false;
			// Only the first entry flagged as default keeps the flag. For example, [false, true,
			// true] becomes [false, true, false], and [false, false] becomes [true, false] through
			// the check below.
			for (TemplateAccountEntry t : templateAccountEntries)
			{
				if (defaultTemplateFound)
				{
					t.setDefaultTemplate(false);
				} else
				{
					defaultTemplateFound = t.getDefaultTemplate();
				}
				// Ids are created for entries and for their parts whenever they are missing.
				t.createIdIfNecessary();
				if(t.getTemplateAEParts() != null)
					t.getTemplateAEParts().forEach(TemplateAEPart::createIdIfNecessary);
			}
			if( !defaultTemplateFound )
			{
				templateAccountEntries.get( 0 ).setDefaultTemplate( true );
			}
		}

		// A null or empty argument replaces the existing entries, so it clears them.
		thirdPart.setTemplateAccountEntry(templateAccountEntries);

		thirdPartDAO.save(thirdPart);
		return thirdPart;
	}

}
