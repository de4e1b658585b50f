/*
 * Adds buyer-specific persistence to the generic Mongo operations. It offers lookups by id list,
 * name, input way and shared template, plus bulk changes that remove document types, ledgers,
 * inactive buyers or template links, count shared template use and update accounting templates.
 * Most bulk changes return an int, not a boolean.
 */
package com.drarotro.easycapture.core.dao.corporate;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;

import java.util.List;

public interface BuyerDAO extends IGenericMongoDAO<Buyer>
{
    Iterable<Buyer> getAllBuyers(List<String> buyers);

    Iterable<Buyer> getShareableBuyers();

    void removeBuyer(Buyer pBuyer);

    Buyer getBuyerByName(String pName);

    Iterable<Buyer> getBuyerFromInputWay(InputWay pInputWay);

    Iterable<Buyer> getBuyers(List<String> pIds);

    Buyer getOne();

    void updateAddditionalInfosFromValidationBean(Buyer pBuyer);

    int deleteAssociatedTemplate(String buyerID, String templateID);

    int removeDocTypes(String docType);

    int removeLedgersFromType(String docType);

    int removeInactive();

    int countSharedBuyerTemplate(String templateID);

    Iterable<Buyer> getSharedBuyerTemplate(String templateID);

    int updateAccountingImportTemplate(String accountCode, String[] pAttributes);

    int updateAccountingExportTemplate(String accountCode, String[] pAttributes);
}
