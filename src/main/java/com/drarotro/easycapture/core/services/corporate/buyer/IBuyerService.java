/*
 * Contract for buyer management: saving and editing buyers, attaching and reading their templates,
 * looking buyers up singly or in groups, removing them with their dependent data, and adding
 * financial periods.
 */
package com.drarotro.easycapture.core.services.corporate.buyer;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.model.exceptions.OBSimilarObjectException;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.net.UnknownHostException;
import java.util.List;

public interface IBuyerService {


    void updateAdditionalInfosFromValidationBean(Buyer buyer);

    String editBuyer(Buyer buyer);

    boolean completeTemplatesBuyer(Buyer buyer);

    void addTemplateToBuyer(Buyer buyer, Template template, boolean pIsCreation);

    Iterable<Template> getTemplatesFromDocType(Buyer buyer, String type);

    List<Template> getTemplates(Buyer buyer, boolean withAllIndexInfos);

    Template getTemplate(Buyer buyer, String parentID);

    /**
     * Throws OBSimilarObjectException when another buyer already has the same name.
     */
    String addEditBuyer(Buyer pBuyer, OBUser pUser, String pSessionID) throws OBSimilarObjectException;

    Buyer getOneBuyer();

    Buyer getBuyerByID(String id);

    void removeBuyer(Buyer buyer) throws UnknownHostException;

    Iterable<Buyer> getAllBuyers();

    Iterable<Buyer> getAllBuyers(List<String> buyerIDs);

    Iterable<Buyer> getAllBuyers(OBUser pUser);

    Iterable<Buyer> getShareableBuyers();

    /**
     * True when the template's shared count is above one.
     */
    boolean checkIfBuyerTemplateIsShared(String pTemplateID);

    boolean addFinancialPeriod(String pBuyerID, FinancialPeriod pFinancialPeriod);
}
