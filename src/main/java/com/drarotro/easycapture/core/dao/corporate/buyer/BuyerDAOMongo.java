/*
 * Keeps buyer documents in one MongoDB collection and exposes lookups and bulk updates on them. A
 * buyer is soft-deleted by setting its status to STANDBY and is later purged by removeInactive.
 * Most reads treat a buyer as active when its status is ACTIVE or the field is missing, but
 * getBuyerByName and the template lookups require ACTIVE exactly. Updates aimed at chosen buyers
 * go through the private getUpdateRequestFromBuyerID helpers, where a special constant ID widens
 * the filter to every document. Buyer IDs arrive as strings and are turned into ObjectIds, so they
 * must be valid 24-character hex values.
 */
package com.drarotro.easycapture.core.dao.corporate.buyer;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.input.DirectUploadInputWay;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.input.OBProductInputWay;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

public class BuyerDAOMongo extends GenericMongoDAO<Buyer> implements BuyerDAO
{

    private static final String COLLECTION_NAME = "BUYERS_COLLECTION";

    /**
     * Constructor.
     */
    @Inject
    public BuyerDAOMongo( @Assisted final HostContext pContext )
    {
        // Guice assisted injection supplies pContext when the factory is called; the base class is
        // bound to Buyer as the decoded type and to the buyers collection.
        super( pContext, Buyer.class, COLLECTION_NAME );
    }

    /**
     * Returns active buyers sorted by name ascending, minus those whose ID is in pForbiddenBuyers;
     * a null or empty exclusion list adds no exclusion filter, and each forbidden ID must parse as
     * an ObjectId.
     */
    @Override
    public Iterable<Buyer> getAllBuyers( final List<String> pForbiddenBuyers )
    {
        final List<Bson> andRequest = new ArrayList<>();

        // Documents with no status field count as active.
        andRequest.add( Filters.or( Filters.eq( "status", STATUS_CORPORATE.ACTIVE.name() ),
                                    Filters.exists( "status", false ) ) );
        if ( ( pForbiddenBuyers != null ) && ( !pForbiddenBuyers.isEmpty() ) )
        {
            andRequest.add( Filters.nin( "_id",
                                         pForbiddenBuyers.stream().map( ObjectId::new ).collect(
                                                 Collectors.toList() ) ) );
        }
        return mongoDatabaseCollection.find( Filters.and( andRequest ) ).sort( Sorts.ascending( "name" ) );
    }

    @Override
    public Iterable<Buyer> getShareableBuyers()
    {
        // Uses the same active rule as getAllBuyers and also requires thirdPartSharable to be
        // true, so buyers whose flag is false or missing are left out.
        return mongoDatabaseCollection.find( Filters.and( Filters.eq( "thirdPartSharable", true ),
                                                          Filters.or( Filters.eq( "status",
                                                                                  STATUS_CORPORATE.ACTIVE.name() ),
                                                                      Filters.exists( "status", false ) ) ) ).sort(
                Sorts.ascending( "name" ) );
    }

    /**
     * This is a soft delete: the document stays, with status STANDBY, until removeInactive deletes
     * it. A null buyer, or one without an ID, is ignored.
     */
    @Override
    public void removeBuyer( final Buyer pBuyer )
    {
        if ( ( pBuyer == null ) || ( pBuyer.getId() == null ) )
        {
            return;
        }

        //Removes the Buyer
        updateBuyerStatus( pBuyer.getIdString(), STATUS_CORPORATE.STANDBY );
    }

    /**
     * Returns true only when a document actually changed, so a buyer that already holds pStatus
     * yields false; the filter is on _id, so at most one document matches.
     */
    private boolean updateBuyerStatus( final String pBuyerId, final STATUS_CORPORATE pStatus )
    {
        return mongoDatabaseCollection.updateMany( Filters.eq( "_id", new ObjectId( pBuyerId ) ),
                                                   Updates.set( "status", pStatus.name() ) ).getModifiedCount() > 0;
    }

    @Override
    public long save( final Buyer pBuyer )
    {
        // The buyer's input ways are cleaned before the base save runs, so the stored document
        // reflects the cleaned state; pBuyer must not be null.
        pBuyer.cleanInputWay();

        return super.save( pBuyer );
    }

    @Override
    public Buyer getBuyerByName( final String pBuyerName )
    {
        // Unlike getAllBuyers, this requires status to be exactly ACTIVE, so a buyer with no
        // status field is not found; returns null when nothing matches.
        return mongoDatabaseCollection.find(
                Filters.and( Filters.eq( "name", pBuyerName ), Filters.eq( "status", STATUS_CORPORATE.ACTIVE.name() ) ) )
                               .first();
    }

    @Override
    @Deprecated
    public Iterable<Buyer> getBuyerFromInputWay( final InputWay pInputWay )
    {
        // A direct upload carries a single buyer ID and is resolved through getByID.
        if ( pInputWay instanceof DirectUploadInputWay )
        {
            return Collections.singletonList( getByID( ( (DirectUploadInputWay) pInputWay ).getBuyerID() ) );
        }

        if ( pInputWay instanceof OBProductInputWay )
        {
            final List<String> buyerIDs = ( (OBProductInputWay) pInputWay ).getBuyerIDs();

            // A null or empty ID list yields an empty result instead of calling getBuyers, whose
            // stream over the list would fail on null.
            if ( ( buyerIDs == null ) || ( buyerIDs.isEmpty() ) )
            {
                return Collections.emptyList();
            }

            return getBuyers( buyerIDs );
        }

        // Any other input way matches buyers that have at least one inputWays element whose path
        // equals the given path, limited to active or status-less buyers.
        return mongoDatabaseCollection.find( Filters.and( Filters.elemMatch( "inputWays",
                                                                             Filters.eq( "path",
                                                                                         pInputWay.getPath() ) ),
                                                          Filters.or( Filters.eq( "status",
                                                                                  STATUS_CORPORATE.ACTIVE.name() ),
                                                                      Filters.exists( "status", false ) ) ) );
    }

    @Override
    public Iterable<Buyer> getBuyers( final List<String> pBuyerIDs )
    {
        // pBuyerIDs must be non-null, and each entry must be a valid ObjectId hex string; IDs with
        // no matching document are simply absent from the result.
        return mongoDatabaseCollection.find( Filters.and( Filters.in( "_id",
                                                                      pBuyerIDs.stream().map( ObjectId::new ).collect(
                                                                              Collectors.toList() ) ),
                                                          Filters.or( Filters.eq( "status",
                                                                                  STATUS_CORPORATE.ACTIVE.name() ),
                                                                      Filters.exists( "status", false ) ) ) );
    }

    @Override
    public void updateAddditionalInfosFromValidationBean( final Buyer pBuyer )
    {
        // Any one buyer other than pBuyer is read as the reference for the previously shared set
        // of additional information; this is null when pBuyer is the only buyer.
        final Buyer otherBuyer = mongoDatabaseCollection.find( Filters.ne( "_id", pBuyer.getId() ) ).first();

        //Adds all Informations
        for ( final AdditionalInformation info : pBuyer.getAdditionalInformations() )
        {
            // Each value is blanked before it is copied, so other buyers receive the definition
            // without pBuyer's value; this also changes the objects held by pBuyer.
            info.setValue( "" );

            // The ne filter on the array path matches documents where no element has this id, so
            // each buyer lacking it gets one copy and buyers already holding it are skipped. For
            // example, if pBuyer holds ids a and b, a buyer holding only a gets b added.
            mongoDatabaseCollection.updateMany( Filters.ne( "additionalInformations.id", info.getId() ),
                                                Updates.addToSet( "additionalInformations", info ) );
        }

        if ( ( otherBuyer != null ) && ( otherBuyer.getAdditionalInformations() != null ) )
        {
            //Removes all Informations (if any) that have been removed
            for ( final AdditionalInformation infoOther : otherBuyer.getAdditionalInformations() )
            {
                // An id that the reference buyer holds but pBuyer no longer lists counts as
                // removed. For example, if the reference holds a and c and pBuyer holds a and b,
                // then c is pulled from every buyer.
                if ( pBuyer.getAdditionalInformations()
                           .stream()
                           .noneMatch( e -> e.getId().equals( infoOther.getId() ) ) )
                {
                    // A pull with a document removes array elements whose id field equals that
                    // value, and the exists filter on _id selects every buyer.
                    mongoDatabaseCollection.updateMany( Filters.exists( "_id" ),
                                                        Updates.pull( "additionalInformations",
                                                                      new Document( "id", infoOther.getId() ) ) );
                }
            }
        }
    }

    @Override
    public int deleteAssociatedTemplate( final String pBuyerID, final String pTemplateID )
    {
        // A null buyer ID returns 0 before reaching the helper, which would otherwise widen the
        // filter to all buyers; the special constant still selects every buyer.
        if ( pBuyerID == null )
        {
            return 0;
        }

        // Removes every detailsTemplates element whose parentID equals pTemplateID; the modified
        // count is narrowed to int.
        return (int) mongoDatabaseCollection.updateMany( getUpdateRequestFromBuyerID( pBuyerID ),
                                                         Updates.pull( "detailsTemplates",
                                                                       new Document( "parentID",
                                                                                     pTemplateID ) ) )
                                    .getModifiedCount();
    }

    @Override
    public int removeDocTypes( final String pDocTypeID )
    {
        // Pulls the doc type ID from the docTypes array of every buyer; the returned count covers
        // only the buyers that held it.
        return (int) mongoDatabaseCollection.updateMany( Filters.exists( "_id" ),
                                                         Updates.pull( "docTypes", pDocTypeID ) )
                                    .getModifiedCount();
    }

    @Override
    public int removeLedgersFromType( final String pLedgerTypeID )
    {
        // Removes every ledgers element whose ledgerType equals the given ID, across all buyers.
        return (int) mongoDatabaseCollection.updateMany( Filters.exists( "_id" ),
                                                         Updates.pull( "ledgers",
                                                                       new Document( "ledgerType", pLedgerTypeID ) ) )
                                    .getModifiedCount();
    }

    @Override
    public long removeInactive()
    {
        // Permanently deletes buyers that removeBuyer marked STANDBY; buyers with no status field
        // are kept.
        return mongoDatabaseCollection.deleteMany( Filters.eq( "status", STATUS_CORPORATE.STANDBY.name() ) )
                                      .getDeletedCount();
    }

    @Override
    public int countSharedBuyerTemplate( final String pTemplateId )
    {
        // A null or empty template ID returns 0 without running a query.
        if ( ( pTemplateId == null ) || ( pTemplateId.isEmpty() ) )
        {
            return 0;
        }

        // detailsTemplates.id matches when any element of the array has that id; only buyers whose
        // status is exactly ACTIVE are counted.
        return (int) mongoDatabaseCollection.countDocuments( Filters.and( Filters.eq( "status",
                                                                                      STATUS_CORPORATE.ACTIVE.name() ),
                                                                          Filters.eq( "detailsTemplates.id",
                                                                                      pTemplateId ) ) );
    }

    @Override
    public Iterable<Buyer> getSharedBuyerTemplate( final String pTemplateId )
    {
        return mongoDatabaseCollection.find( Filters.and( Filters.eq( "status", STATUS_CORPORATE.ACTIVE.name() ),
                                                          Filters.eq( "detailsTemplates.id", pTemplateId ) ) );
    }

    @Override
    public int updateAccountingImportTemplate( final String pTemplateImportID, final String[] pBuyerID )
    {
        // A null template or a null buyer array returns 0; a null filter from the helper means no
        // usable buyer IDs were given.
        if ( ( pTemplateImportID == null ) || ( pBuyerID == null ) )
        {
            return 0;
        }

        final Bson filter = getUpdateRequestFromBuyerID( pBuyerID );
        if ( filter == null )
        {
            return 0;
        }

        return (int) mongoDatabaseCollection.updateMany( filter,
                                                         Updates.set( "accountingImportTemplate",
                                                                      pTemplateImportID ) )
                                    .getModifiedCount();
    }

    @Override
    public int updateAccountingExportTemplate( final String pTemplateExportID, final String[] pBuyerID )
    {
        // Follows the same guards as updateAccountingImportTemplate, applied to the export field.
        if ( ( pTemplateExportID == null ) || ( pBuyerID == null ) )
        {
            return 0;
        }

        final Bson filter = getUpdateRequestFromBuyerID( pBuyerID );
        if ( filter == null )
        {
            return 0;
        }

        return (int) mongoDatabaseCollection.updateMany( filter,
                                                         Updates.set( "accountingExportTemplate",
                                                                      pTemplateExportID ) )
                                    .getModifiedCount();
    }

    @Override
    public long deleteAccountingImportTemplate( final String pAccountingImportTemplate )
    {
        // Clears the field on every buyer currently pointing at this import template and returns
        // how many buyers changed.
        return mongoDatabaseCollection.updateMany( Filters.eq( "accountingImportTemplate",
                                                                     pAccountingImportTemplate ),
                                                         Updates.unset( "accountingImportTemplate" ) ).getModifiedCount();
    }

    @Override
    public long deleteAccountingExportTemplate( final String pAccountingExportTemplate )
    {
        return mongoDatabaseCollection.updateMany( Filters.eq( "accountingExportTemplate",
                                                               pAccountingExportTemplate ),
                                                         Updates.unset( "accountingExportTemplate" ) ).getModifiedCount();
    }

    /**
     * A null ID or the literal CAPTURE_GENERIC_CONSTANT selects every buyer; any other value must
     * parse as an ObjectId and selects that one buyer.
     */
    private Bson getUpdateRequestFromBuyerID( final String pBuyerID )
    {
        if ( ( pBuyerID == null )
                || ( pBuyerID.equals( "CAPTURE_GENERIC_CONSTANT" ) ) )
        {
            return Filters.exists( "_id" );
        }
        else
        {
            return Filters.eq( "_id", new ObjectId( pBuyerID ) );
        }
    }

    private Bson getUpdateRequestFromBuyerID( final String[] pBuyerID )
    {
        // Copy and remove null values from array.
        List<String> pBuyerList = new ArrayList<>();
        if ( ( pBuyerID != null ) )
        {
            // Null entries are dropped before matching.
            pBuyerList = Arrays.stream( pBuyerID )
                               .filter( Objects::nonNull )
                               .collect( Collectors.toList() );
        }

        // Returning null tells callers there is nothing to update, so they return 0 instead of
        // running an unrestricted update.
        if ( pBuyerList.isEmpty() )
        {
            return null;
        }

        // A single constant entry widens the filter to every buyer, whatever the other entries
        // are; for example, {null, constant, id} gives the exists filter on _id.
        if ( pBuyerList.stream()
                       .anyMatch( id -> id.equals( "CAPTURE_GENERIC_CONSTANT" ) ) )
        {
            return Filters.exists( "_id" );
        }
        // Each remaining entry must parse as an ObjectId.
        return Filters.in( "_id",
                           pBuyerList.stream()
                                     .map( ObjectId::new )
                                     .collect( Collectors.toList() ) );
    }

    @Override
    public Iterable<Buyer> getByAccountingImportTemplate( final String pTemplateImport, final boolean pDefault )
    {
        return getByAccountingTemplate( "accountingImportTemplate", pTemplateImport, pDefault );
    }

    @Override
    public Iterable<Buyer> getByAccountingExportTemplate( final String pTemplateExport, final boolean pDefault )
    {
        return getByAccountingTemplate( "accountingExportTemplate", pTemplateExport, pDefault );
    }

    /**
     * With pDefault false, only buyers pointing at pTemplateID match. With pDefault true, buyers
     * whose field is empty or absent also match; for example, for t1, buyers holding t1, holding
     * "" or lacking the field are all returned.
     */
    private Iterable<Buyer> getByAccountingTemplate( final String pTemplateField, final String pTemplateID, final boolean pDefault )
    {
        final List<Bson> filters = new ArrayList<>();
        filters.add( Filters.eq( pTemplateField, pTemplateID ) );
        if ( pDefault )
        {
            filters.add( Filters.eq( pTemplateField, "" ) );
            filters.add( Filters.exists( pTemplateField, false ) );
        }

        // The field alternatives are ORed together, and the result is limited to buyers whose
        // status is exactly ACTIVE.
        return mongoDatabaseCollection.find( Filters.and( Filters.eq( "status", STATUS_CORPORATE.ACTIVE.name() ),
                                                          Filters.or( filters ) ) );
    }
}
