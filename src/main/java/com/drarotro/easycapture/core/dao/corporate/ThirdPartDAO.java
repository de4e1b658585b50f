package com.drarotro.easycapture.core.dao.corporate;

import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;

import java.util.List;

import org.bson.types.ObjectId;

/**
 * Interface for ThirdParts.
 */
public interface ThirdPartDAO extends IGenericMongoDAO<ThirdPart>
{

    /**
     * Get a part by ID
     */
    ThirdPart getByID( final ObjectId pObjectId, final boolean pWithDetails );

    /**
     * Returns part matching a Buyer and an account.
     * @param pBuyerID ID of the buyer.
     * @param pAccount Account to match.
     * @return Part.
     */
    Iterable<ThirdPart> getThirdpartsFromAccount( final String pBuyerID, final Account pAccount,
                                                  final boolean pWithDetails );

    /**
     * Update the third part whether it can be shared or not
     */
    int updateThirdPartSharable( final String pThirdPartID, final boolean pSharable );

    /**
     * Counts parts for a given buyer and part type.
     */
    long countThirdPartsByBuyerIDAndType( final String pBuyerID, final String pPartType );

    /**
     * Counts parts for all buyers and given a part type.
     */
    long countThirdPartsByType( final String pPartType );

    /**
     * Counts parts for given buyer.
     */
    long countThirdPartsByBuyerID( final String pBuyer );

    /**
     * @param pBuyerID
     * @param pName
     * @param pSearchMode
     * @param pAuthorizedBuyers
     */
    long countThirdParts( final String pBuyerID, final String pName, final Autocomplete.SearchMode pSearchMode, final List<String> pAuthorizedBuyers );

    /**
     * @param pBuyerID
     * @param pName
     * @param pOffset
     * @param pSearchMode
     * @param pAuthorizedBuyers
     * @param pBatchSize
     */
    Iterable<ThirdPart> getThirdParts( final String pBuyerID, final String pName, final int pOffset, final Autocomplete.SearchMode pSearchMode,
                                       final List<String> pAuthorizedBuyers, final int pBatchSize, final String pThirdPartType );

    /**
     * Gets thirdParts by buyer and match on value of {@link DetectedValueInfo}.
     * @param pBuyerID ID of the buyer.
     * @param pInformation List of information to match.
     */
    Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue( final String pBuyerID,
                                                            final List<DetectedValueInfo> pInformation,
                                                            final String pThirdPartType );

    /**
     * Gets thirdParts by buyers and match on value of {@link DetectedValueInfo}.
     *
     * @param pInformation List of information to match.
     */
    Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue( final List<DetectedValueInfo> pInformation, final String pExternalBuyerID );

    /**
     * Gets a thirdPart by name and Business ID.
     * @param pName Third Part Name.
     * @param pBusinessID Business ID.
     */
    ThirdPart getThirdPartByNameByType( final String pName,
                                     final String pBusinessID, final String pThirdPartType );

    /**
     * Retrieves any parts from business ID and match on account.
     * @param pBusinessNumber Bussiness ID.
     * @param pAccounting Accounting information with account for which parts are asked.
     */
    Iterable<ThirdPart> getThirdPartsByPersonalAccountNumber( final String pBusinessNumber,
                                                           final String pAccounting );

    /**
     * Removes a ThirdPart and returns true if one record was deleted
     *
     * @param pThirdPartID ID of the ThirdPart to remove.
     * @return true if a ThirdPart was deleted
     */
    boolean removeThirdPart( final String pThirdPartID );

    /**
     * @param pBuyerID
     * @param pStatus
     */
    int updateThirdPartStatusByBuyer( final String pBuyerID, final STATUS_CORPORATE pStatus );

    /**
     * @param pBuyerID
     * @param pThirdPartType
     * @param pStatus
     */
    int updateThirdPartStatusByBuyerAndType( final String pBuyerID, final String pThirdPartType, final STATUS_CORPORATE pStatus );

    /**
     * @param pAnAccount
     * @param pToAccount
     */
    int updateAccountTemplate( final Account pAnAccount, final Account pToAccount );

    /**
     * @param pID
     */
    long removeOrphan( final List<String> pID );

    long removeInactive();

    /**
     * Deletes a detailsTemplate of a ThirdPart.
     *
     * @param pBusinessID Business ID.
     * @param pTemplateID Template ID.
     * @return Number of documents matching the account.
     */
    int deleteAssociatedTemplate( final String pBusinessID, final String pTemplateID );

    /**
     * Retrieves any third parts that have a reference to the selected template
     *
     * @param pTemplateID id of the template we want to check
     * @return Iterable of matching third parts
     */
    Iterable<ThirdPart> getThirdPartAssociatedToTemplate( final String pTemplateID );

    /**
     * Outputs true if the template is used by a third part that doesn't belong to the current buyer AND is marked as
     * sharable.
     *
     * @param pTemplateID id of the template we want to check
     * @return true if a third part sharing the template is found elsewhere and is sharable
     */
    boolean isSharedAssociatedTemplate( final String pTemplateID );

    /**
     * Retrieves any sharable third parts having a similar name compared to the provided one.
     * <br><br>
     * Results are ordered by matching percentage.
     *
     * @param pName     name of the third part we are checking
     * @param pBusiness business ID of the third part we are checking for exclusion
     * @return Iterable of matching third parts
     */
    Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName( final String pName,
                                                            final String pBusiness,
                                                            final String pThirdPartType,
                                                            final String pContext );

    /**
     * Retrieves any sharable third parts having the same name as the provided one.
     *
     * @param pName     name of the third part we are checking
     * @param pBusiness business ID of the third part we are checking for exclusion
     * @return Iterable of matching third parts
     */
    Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName( final String pName,
                                                               final String pBusiness,
                                                               final String pThirdPartType,
                                                               final String pContext,
                                                               final double pThreshold);

    /**
     * Removes an Account from a Template and sets the value 'default' to true.
     *
     * @param pAnAccount Account
     * @param pForPart   Business ID of the part with the template
     */
    void deleteAccountFromTemplate( final String pForPart, final String pAnAccount );

    /**
     * Nothing is returned, so callers cannot tell how many parts were updated.
     */
    void updateDiscountRateGeneration( final List<String> pThirdPartID, final boolean pDiscountRateGeneration );
}
