package com.drarotro.easycapture.core.dao.corporate.buyer;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;

import java.util.List;

/**
 * Interface for buyers DAO.
 *
 */
public interface BuyerDAO extends IGenericMongoDAO<Buyer>
{

    /**
     * @return Iterable buyers
     */
    Iterable<Buyer> getAllBuyers( final List<String> pForbiddenBuyer );

    /**
     * Outputs any buyer that have their <code>thirdPartSharable</code> status set to <code>true</code>.
     *
     * @return Iterable of buyers
     */
    Iterable<Buyer> getShareableBuyers();

    /**
     * Removes a buyer by marking it as standby.
     *
     * @param pBuyer : Buyer.
     */
    void removeBuyer( final Buyer pBuyer );

    /**
     * Retrieves a buyer by its name.
     *
     * @param pBuyerName Name of the buyer.
     */
    Buyer getBuyerByName( final String pBuyerName );

    /**
     * Retrieves activated buyers for an {@link InputWay}.
     *
     * {@link DirectUploadInputWay} is managed by search the buyer associated with it.
     * {@link OBProductInputWay} is managed by search the buyers associated with it.
     * Other input ways are managed by searching for an activated input with the same path matching a buyer.
     *
     * @param pInputWay Inputs.
     */
    @Deprecated
    Iterable<Buyer> getBuyerFromInputWay( final InputWay pInputWay );

    /**
     * Retrieves buyers by list of IDs.
     *
     * @param pBuyerIDs : List of IDs.
     */
    Iterable<Buyer> getBuyers( final List<String> pBuyerIDs );

    /**
     * Return first buyer to populate default value of a BuyerConfiguration
     *
     * @return Buyer
     */
    @Override
    Buyer getOne();

    /**
     * Updates other buyers additionalInformation from the Buyer updated in the validation bean
     *
     * @param pBuyer : Buyer updated
     */
    void updateAddditionalInfosFromValidationBean( final Buyer pBuyer );

    /**
     * Deletes a detailsTemplate of a buyer.
     *
     * @param pBuyerID    Buyer ID.
     * @param pTemplateID Template ID.
     * @return Number of modified buyers.
     */
    int deleteAssociatedTemplate( final String pBuyerID, final String pTemplateID );

    /**
     * Deletes the docType within the buyers document types.
     *
     * @param pDocTypeID docType ID.
     * @return Number of impacted buyers.
     */
    int removeDocTypes( final String pDocTypeID );

    /**
     * Deletes the ledgers of the given ledgerType within the buyers.
     *
     * @param pLedgerTypeID ledgerType ID.
     * @return Number of impacted buyers.
     */
    int removeLedgersFromType( final String pLedgerTypeID );

    /**
     * Removes all inactive (i.e. buyers marked as standby) buyers.
     *
     * @return Long : Number of buyers removed.
     */
    long removeInactive();

    /**
     * Counts all active (not standby) buyer sharing the templateID.
     *
     * @param pTemplateId String.
     * @return int
     */
    int countSharedBuyerTemplate( final String pTemplateId );

    /**
     * Gets all active (not standby) buyer sharing the templateID.
     *
     * @param pTemplateId String.
     * @return Iterable
     */
    Iterable<Buyer> getSharedBuyerTemplate( final String pTemplateId );

    /**
     * Updates buyer accounting import template.
     * Users can create a configuration for one a subsets of buyers.
     *
     * @param pTemplateImportID String : Accounting import template used.
     * @param pBuyerID          String[] : List of buyers to update.
     * @return int : Number of modified elements.
     */
    int updateAccountingImportTemplate( final String pTemplateImportID, final String[] pBuyerID );

    /**
     * Updates buyer accounting export template.
     * Users can create a configuration for one a subsets of buyers.
     *
     * @param pTemplateExportID String : Accounting export template used.
     * @param pBuyerID          String[] : List of buyers to update.
     * @return int : Number of modified elements.
     */
    int updateAccountingExportTemplate( final String pTemplateExportID, final String[] pBuyerID );

    /**
     * Removes accounting import template from buyer.
     *
     * @param pAccountingImportTemplate String
     * @return long
     */
    long deleteAccountingImportTemplate( final String pAccountingImportTemplate );

    /**
     * Removes accounting export template from buyer.
     *
     * @param pAccountingExportTemplate String
     * @return long
     */
    long deleteAccountingExportTemplate( final String pAccountingExportTemplate );

    /**
     * Return buyers associated with a specific template
     *
     * @param pTemplateImport String
     * @param pDefault        boolean
     * @return Iterable of buyers
     */
    Iterable<Buyer> getByAccountingImportTemplate( final String pTemplateImport, final boolean pDefault );

    /**
     * Return buyers associated with a specific template
     *
     * @param pTemplateExport String
     * @param pDefault        boolean
     * @return Iterable of buyers
     */
    Iterable<Buyer> getByAccountingExportTemplate( final String pTemplateExport, final boolean pDefault );
}
