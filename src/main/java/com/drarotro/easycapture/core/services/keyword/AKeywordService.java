/*
 * Generic keyword service that pairs a keyword DAO with a buyer DAO, both created from their
 * factories for the same HostContext in the constructor. Subclasses fix the keyword type and
 * decide which target ID field changeTargetIDOnList writes. updateKeyword cleans the incoming
 * list, stamps the target ID on each kept keyword and then saves through the DAO.
 * getAllShareableKeywords collects keywords only for buyers the buyer DAO reports as shareable.
 */
package com.drarotro.easycapture.core.services.keyword;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.IOBContextFactory;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.KeywordDAO;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.AKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

public abstract class AKeywordService<KDAOFactory extends IOBContextFactory<KDAO>, KDAO extends KeywordDAO<K, KS>, KS extends AKeywords, K extends IKeyword> {
	private final KDAO keywordsDAO;
	private final BuyerDAO buyerDAO;
	

	@Inject
	public AKeywordService(final KDAOFactory keywordsDAOFactory, final BuyerDAOFactory buyerDAOFactory,
			@Assisted HostContext hostContext) {
		// The factory result is cast to KDAO so that subclasses can reach their own DAO methods
		// through getKeywordsDAO.
		keywordsDAO = (KDAO)keywordsDAOFactory.create(hostContext);
		buyerDAO = buyerDAOFactory.create(hostContext);
	}

	public KS getKeywordsByBuyerId(String buyerID) {
		return keywordsDAO.getKeywordsByBuyerId(buyerID);
	}


	/**
	 * A null filter means no filtering, and the full collected list is returned.
	 */
	public List<K> getAllShareableKeywords(Predicate<K> filterKeyword) {
		// keyword dei buyer condivisibili
		Iterable<Buyer> buyers = getBuyerDAO().getShareableBuyers();
		List<String> buyerID = new ArrayList<>();
		buyers.forEach(b -> buyerID.add(b.getIdString()));
		List<K> allShareableKeywords = new ArrayList<>();

		// With no shareable buyers the keyword DAO is not queried and an empty list results.
		if (!buyerID.isEmpty()) {
			// A single query covers all buyer IDs, and every returned keyword set is flattened
			// into one list. For example, two buyers holding 2 and 3 keywords give 5 entries
			// before the filter.
			Iterable<KS> keywords = getKeywordsDAO().getKeywordsByBuyerId(buyerID);
			keywords.forEach(ks ->  allShareableKeywords.addAll(ks.getKeywords()));
		}

		if (filterKeyword != null) {
			return allShareableKeywords.stream().filter(filterKeyword).collect(Collectors.toList());
		} else {
			return allShareableKeywords;
		}
	}

	/**
	 * Cleaning runs before the target change so that changeTargetIDOnList never calls a setter on
	 * a null entry. The kept keywords are the caller's own objects, so their target ID is changed
	 * in place.
	 */
	public void updateKeyword(String buyerID, String targetID, List<K> cleanKeywordList) {
		List<K> cleanedList = cleanKeywordList(cleanKeywordList);
		changeTargetIDOnList(cleanedList, targetID);
		keywordsDAO.updateBuyerKeyword(buyerID, targetID, cleanedList);
	}

	/**
	 * Implementations set newTargetID on every element. Inside this class it is called only with
	 * an already cleaned list.
	 */
	public abstract void changeTargetIDOnList(List<K> cleanedList, String newTargetID);

	public boolean deleteKeywords(String buyerID, String targerID) {
		return keywordsDAO.deleteKeywords(buyerID, targerID);
	}

	/**
	 * Filtra la lista di keywords togliendo quelle nulle o vuote.
	 * 
	 * @param keywords La lista di pattern.
	 * @return La lista 'pulita', senza pattern vuoti e null.
	 */

	protected List<K> cleanKeywordList(List<K> keywords) {
		if (keywords == null) {
			return new ArrayList<>();
		}
		// The result is always a new list. For example, [k1, null, k2] where k2.empty() is true
		// gives [k1].
		return keywords.stream().filter(k -> k != null && !k.empty()).collect(Collectors.toList());
	}

	public KDAO getKeywordsDAO() {
		return keywordsDAO;
	}

	public BuyerDAO getBuyerDAO() {
		return buyerDAO;
	}
	
	/**
	 * Permette di modificare una keyword quando viene cambiato un suo forma.
	 * @param pBuyerID L'ID del buyer.
	 * @param pOldTargetID L'ID della forma di origine
	 * @param pNewTargetID  La nuova forma.
	 */
	public void changeTargetID(String pBuyerID,String pOldTargetID, String pNewTargetID) {
		keywordsDAO.changeTargetID(pBuyerID, pOldTargetID, pNewTargetID);
	}
}
