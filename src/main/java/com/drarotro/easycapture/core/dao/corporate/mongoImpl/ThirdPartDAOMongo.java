/*
 * Stores and queries third-party records in one Mongo collection, mostly filtering on buyerID,
 * partType and a status string, by building lists of Bson filters that are combined with
 * Filters.and. Name searches use either case-insensitive regexes or the text index created in
 * initCollection, which the text-score aggregation in getAllSharableThirdPartsBySimilarName
 * depends on. Removing a record by id only sets its status to STANDBY, and removeInactive later
 * deletes every STANDBY document for good. Bulk account changes load matching records, change them
 * in memory and write them back one at a time through the overridden save, which calls
 * createTemplateIDIfNecessary before handing off to the generic DAO.
 */
package com.drarotro.easycapture.core.dao.corporate.mongoImpl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.Updates;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

public class ThirdPartDAOMongo extends GenericMongoDAO<ThirdPart> implements ThirdPartDAO {

   private static final String COLLECTION_NAME = "THIRDPART_COLLECTION";

   /**
    * Assisted injection: the HostContext is given by whoever creates the DAO, and the fixed
    * collection name and entity class are passed to the generic DAO.
    */
   @Inject
   public ThirdPartDAOMongo(@Assisted HostContext pHostContext) {
      super(pHostContext, ThirdPart.class, COLLECTION_NAME);

   }

   @Override
   public void initCollection() {
      // Creates single-field indexes on name, status and detailsTemplates.id, the fields used by
      // the exact-name, status and template lookups below.
      createCollectionIndex("name", 1, "OnlyName");
      createCollectionIndex("status", 1, "OnlyStatus");
      createCollectionIndex("detailsTemplates.id", 1, "DetailsTemplates");
      IndexOptions optionsBuyerIDCorporateName = new IndexOptions();
      optionsBuyerIDCorporateName.name("BuyerIDCorporateName");
      mongoDatabaseCollection.createIndex(
            Indexes.compoundIndex(Indexes.ascending("buyerID"),
                  Indexes.ascending("corporateNumber")), optionsBuyerIDCorporateName);
      IndexOptions optionIndexNameText = new IndexOptions();
      optionIndexNameText.name("OnlyNameText");
      // This text index on name is what Filters.text in getAllSharableThirdPartsBySimilarName
      // searches, so that query fails on a collection where this method has not run.
      mongoDatabaseCollection.createIndex(Indexes.text("name"), optionIndexNameText);
      IndexOptions optionIndexSharedSearch = new IndexOptions();
      optionIndexSharedSearch.name("SharedSearch_2");
      // The field order matches the value lookup in getThirdPartByValues: partType, then status,
      // then the values id and value pair, then sharable.
      mongoDatabaseCollection.createIndex(
            Indexes.compoundIndex(Indexes.ascending("partType"),
                  Indexes.ascending("status"),
                  Indexes.ascending("values.id"),
                  Indexes.ascending("values.value"),
                  Indexes.ascending("sharable")), optionIndexSharedSearch);
      //Voir si on doit détruire quelque chose
      mongoDatabaseCollection.listIndexes().forEach(idx -> {
         //Supprimer index SharedSearch
         if (idx.containsKey("name") && "SharedSearch".equals(idx.getString("name"))) {
            // Only an index named exactly "SharedSearch" is dropped; the "SharedSearch_2" index
            // created just above has a different name and is kept.
            mongoDatabaseCollection.dropIndex("SharedSearch");
         }
      });

   }

   @Override
   public long countThirdPartsByBuyerIDAndType(String buyerID, String thirdpartType) {
      return mongoDatabaseCollection.countDocuments(
            Filters.and(
                  Filters.eq("buyerID", buyerID),
                  Filters.eq("partType", thirdpartType)));
   }

   @Override
   public long countThirdPartsByType(final String idThirdPartType) {
      return mongoDatabaseCollection.countDocuments(Filters.eq("partType", idThirdPartType));
   }

   @Override
   public long countThirdPartsByBuyerID(final String buyerID) {
      return mongoDatabaseCollection.countDocuments(Filters.eq("buyerID", buyerID));
   }

   /**
    * Matches records of one buyer whose template account entries hold the given account,
    * optionally only ACTIVE ones.
    */
   @Override
   public Iterable<ThirdPart> getThirdpartsFromAccount(final String buyerID, final Account account, boolean getOnlyActive) {
      List<Bson> filters = new ArrayList<>();
      filters.add(Filters.eq("buyerID", buyerID));
      if (getOnlyActive) {
         filters.add(Filters.eq("status", STATUS_CORPORATE.ACTIVE.name()));
      }
      // Personal accounts are matched on personalAccountNumber and all other accounts on
      // accountNumber, both inside the nested listAccountOrdered path.
      if (account instanceof PersonalAccount) {
         filters.add(Filters.eq("templateAccountEntry.templateAEParts.listAccountOrdered.account.personalAccountNumber", ((PersonalAccount) account).getPersonalAccountNumber()));

      } else {
         filters.add(Filters.eq("templateAccountEntry.templateAEParts.listAccountOrdered.account.accountNumber", account.getAccountNumber()));
      }
      return mongoDatabaseCollection.find(Filters.and(filters));
   }

   @Override
   public int updateAccountTemplate(final Account oldAccount, final Account newAccount) {
      if (oldAccount == null || newAccount == null) {
         return 0;
      }
      // Uses the old account's buyerID and passes false so inactive records are updated too; the
      // list is copied first so the cursor is not iterated while saving.
      List<ThirdPart> thirdParts = Lists.newArrayList(getThirdpartsFromAccount(oldAccount.getBuyerID(), oldAccount, false));

      thirdParts.forEach(thirdPart -> {
         thirdPart.updateTemplateAccountEntryAccount(oldAccount, newAccount);
         this.save(thirdPart);
      });
      // Returns how many records matched and were saved, whether or not
      // updateTemplateAccountEntryAccount actually changed each one.
      return thirdParts.size();
   }

   @Override
   public int updateThirdPartSharable(final String buyerID, final boolean isSharable) {
      // getModifiedCount leaves out documents whose sharable flag already had the requested value.
      return (int) mongoDatabaseCollection.updateMany(Filters.eq("buyerID", buyerID),
            Updates.set("sharable", isSharable))
            .getModifiedCount();
   }

   @Override
   public long removeInactive() {
      // Deletes the STANDBY records, which is the status removeThirdPart sets, so a removed record
      // is only gone for good after this runs.
      return mongoDatabaseCollection.deleteMany(Filters.eq("status", STATUS_CORPORATE.STANDBY.name()))
            .getDeletedCount();
   }

   @Override
   public long removeOrphan(final List<String> pBuyersID) {
      // The guard is needed because $nin with an empty list matches every document, so without it
      // the whole collection would be deleted.
      if (pBuyersID == null || pBuyersID.isEmpty()) {
         return 0;
      }
      return mongoDatabaseCollection.deleteMany(Filters.nin("buyerID", pBuyersID)).getDeletedCount();
   }

   @Override
   public int deleteAssociatedTemplate(final String buyerID, final String associatedTemplateID) {
      if (buyerID == null) {
         return 0;
      }
      Bson filter;
      // This buyerID constant widens the filter to every document, since every stored document has
      // an _id.
      if (buyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
         filter = Filters.exists("_id");
      } else {
         filter = Filters.eq("buyerID", buyerID);
      }
      // Pulls from detailsTemplates every element whose parentID equals the given template id, and
      // returns the number of records changed.
      return (int) mongoDatabaseCollection.updateMany(filter,
            Updates.pull("detailsTemplates", Filters.eq("parentID", associatedTemplateID)))
            .getModifiedCount();
   }

   @Override
   public Iterable<ThirdPart> getThirdPartAssociatedToTemplate(String templateID) {
      return getFindSharedThirdPart(templateID);
   }


   /**
    * Active records whose detailsTemplates array has an element with the given id; shared by the
    * lookup and the sharing test below.
    */
   private FindIterable<ThirdPart> getFindSharedThirdPart(String templateID) {
      return mongoDatabaseCollection.find(Filters.and(Filters.eq("detailsTemplates.id", templateID),
            Filters.eq("status", STATUS_CORPORATE.ACTIVE.name())));
   }

   @Override
   public boolean isSharedAssociatedTemplate(String idTemplate) {
      int i = 0;
      // Reading at most two results is enough to know whether more than one record uses the
      // template.
      MongoCursor<ThirdPart> cShared = getFindSharedThirdPart(idTemplate).limit(2).iterator();
      while (cShared.hasNext()) {
         final ThirdPart ignored = cShared.next();
         //On vient juste de sortir la deuxième ligne donc oui c'est partagé
         if (i >= 1) {
            return true;
         }
         i++;
      }
      return false;
   }

   @Override
   public Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName(final String thirdPartName, final String parentID, final String templateID, final String buyerID) {

      // A minimum rate of 0 turns off the score threshold in the overload below, so every text
      // match is returned.
      return getAllSharableThirdPartsBySimilarName(thirdPartName, parentID, templateID, buyerID, 0);
   }

   @Override
   public Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName(final String thirdPartName, final String parentID, final String templateID, final String buyerID, final double minSimilarityRate) {
      List<Bson> filters = new ArrayList<>();
      // A $text filter must sit in the first $match stage of the pipeline, which is why it opens
      // the filter list.
      filters.add(Filters.text(thirdPartName));
      filters.add((Filters.eq("sharable", true)));
      filters.add((Filters.eq("detailsTemplates.parentID", parentID)));
      filters.add((Filters.eq("status", STATUS_CORPORATE.ACTIVE.name())));
      if (templateID != null && !templateID.isEmpty()) {
         // $ne on an array path excludes a record if any of its detailsTemplates elements has this
         // id.
         filters.add((Filters.ne("detailsTemplates.id", templateID)));
      }
      if (buyerID != null && !buyerID.isEmpty()) {
         filters.add((Filters.eq("buyerID", buyerID)));
      }
      List<Bson> aggregation = new ArrayList<>();
      aggregation.add(Aggregates.match(Filters.and(filters)));
      // The projection adds the text score as "score" and keeps only name, detailsTemplates,
      // values and buyerID besides _id, so other ThirdPart fields come back unset.
      aggregation.add(Aggregates.project(Projections.fields(Projections.metaTextScore("score"),
            Projections.include("name", "detailsTemplates", "values", "buyerID"))));
      if (minSimilarityRate > 0) {
         // This second match runs after the projection because "score" exists only once
         // metaTextScore has added it; the comparison is strict, so a score equal to the rate is
         // dropped.
         aggregation.add(Aggregates.match(Filters.gt("score", minSimilarityRate)));
      }
      aggregation.add(Aggregates.sort(Sorts.descending("score")));
      return mongoDatabaseCollection.aggregate(aggregation);
   }

   @Override
   public void deleteAccountFromTemplate(final String buyerID, final String idAccount) {
      // Null type list, "_" text and sort, and -1 for size and page mean every active record of
      // the buyer, with no type filter, paging or sorting.
      Iterable<ThirdPart> thirdParts = getThirdParts(buyerID, "_", -1, null, null, -1, "_");
      thirdParts.forEach(t -> this.deleteAccountFromThirdPart(idAccount, t));
   }

   /**
    * Saves only when at least one template entry reports that it removed the account, so untouched
    * records are not rewritten.
    */
   private void deleteAccountFromThirdPart(final String idAccount, final ThirdPart thirdPart) {
      if (thirdPart.getTemplateAccountEntry() == null) {
         return;
      }
      boolean saveT = false;
      for (TemplateAccountEntry templateAccountEntry : thirdPart.getTemplateAccountEntry()) {
         if (templateAccountEntry.removeAccount(idAccount)) {
            saveT = true;
         }
      }
      if (saveT) {
         this.save(thirdPart);
      }
   }

   @Override
   public void updateDiscountRateGeneration(List<String> pBuyerID, boolean pValue) {
      final UpdateOptions updateOptions = new UpdateOptions();
      // The identifier tAE matches entries that have templateAEParts, and tAEP matches parts that
      // already hold applyDiscountRate, so only existing flags in every nested part are
      // overwritten.
      updateOptions.arrayFilters(Arrays.asList(Filters.exists("tAE.templateAEParts"), Filters.exists("tAEP.applyDiscountRate")));
      mongoDatabaseCollection.updateMany(
            Filters.and(Filters.in("buyerID", pBuyerID), Filters.exists("templateAccountEntry")),
            Updates.set("templateAccountEntry.$[tAE].templateAEParts.$[tAEP].applyDiscountRate", pValue),
            updateOptions
      );
   }


   @Override
   public long countThirdParts(String buyerId, String pTextToSearch, Autocomplete.SearchMode searchMode, List<String> pThirdPartType) {
      return mongoDatabaseCollection.countDocuments(Filters.and(getFiltersFromParameters(buyerId, pTextToSearch, searchMode, pThirdPartType)));
   }

   /**
    * Shared by count and search so that both apply the same filters and the count agrees with the
    * paged results.
    */
   private List<Bson> getFiltersFromParameters(String buyerId, String pTextToSearch, Autocomplete.SearchMode searchMode, List<String> pThirdPartType) {
      List<Bson> filters = new ArrayList<>();
      // A null buyer or "_" means records of every buyer.
      if (buyerId != null && !buyerId.equals("_")) {
         filters.add(Filters.eq("buyerID", buyerId));
      }
      // A non-empty type list matches any of those types; a non-null empty list with a buyer
      // matches only records with a null or missing partType; a null list adds no type filter.
      if (pThirdPartType != null && pThirdPartType.size() > 0) {
         filters.add(Filters.in("partType", pThirdPartType));
      } else if (buyerId != null && pThirdPartType != null) {
         // on veut que les tiers qui n'ont pas de type
         filters.add(Filters.eq("partType", null));
      }
      // Count and search only ever see ACTIVE records, unlike getByID, which also accepts a
      // missing status.
      filters.add(Filters.eq("status", STATUS_CORPORATE.ACTIVE.name()));
      String textToSearch = pTextToSearch;
      if (textToSearch != null && !textToSearch.equals("_")) {
         // Escaping keeps regex characters in the user text literal before it is put into the
         // patterns below.
         textToSearch = DataUtil.escapeForQuery(textToSearch);

         // Any mode other than CONTAIN, null included, is a prefix search: "Acme" gives
         // "((?i)^Acme.*)" in prefix mode and "((?i).*Acme.*)" in CONTAIN mode.
         String operatorSearch = searchMode != Autocomplete.SearchMode.CONTAIN ? "^" : ".*";


         // The name follows the chosen mode, while the personal account number is always matched
         // as a prefix.
         filters.add(
               Filters.or(
                     Filters.regex("name", "((?i)" + operatorSearch + textToSearch + ".*)", "i"),
                     Filters.and(Filters.exists("templateAccountEntry"),
                           Filters.elemMatch("templateAccountEntry.templateAEParts.listAccountOrdered",
                                 Filters.regex("account.personalAccountNumber",
                                       "((?i)^" + textToSearch + ".*)", "i"))
                     )));

      }
      return filters;
   }


   @Override
   public Iterable<ThirdPart> getThirdParts(String buyerId, String pTextToSearch, int nbMax, Autocomplete.SearchMode searchMode,
                                            List<String> pThirdPartType, int page, String pSortField) {
      FindIterable<ThirdPart> thirdPartFindIterable = mongoDatabaseCollection.find(Filters.and(getFiltersFromParameters(buyerId, pTextToSearch, searchMode, pThirdPartType)));
      // A null or "_" sort field keeps the server's natural order.
      if (pSortField != null && !"_".equals(pSortField)) {
         thirdPartFindIterable.sort(Sorts.ascending(pSortField));
      }
      // Pages start at zero: page 2 with nbMax 20 skips 40 records; no skip happens when nbMax is
      // zero or less, because the offset would be meaningless.
      if (page > 0 && nbMax > 0) {
         thirdPartFindIterable.skip(page * nbMax);
      }
      if (nbMax > 0) {
         thirdPartFindIterable.limit(nbMax);
      }
      return thirdPartFindIterable;
   }

   @Override
   public Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue(String buyerId, List<DetectedValueInfo> pValues,
                                                                    String parType) {
      return getThirdPartByValues(pValues, parType, Collections.singletonList(Filters.eq("buyerID",
            buyerId)));
   }

   /**
    * Builds one elemMatch per distinct id and value pair, so a record matches if any one of its
    * values has both that id and that formatted value.
    */
   private Iterable<ThirdPart> getThirdPartByValues(List<DetectedValueInfo> pValues, String parType, List<Bson> facultativeInformationAnd) {
      List<Bson> queryOr = new ArrayList<>();
      List<String> valueList = new ArrayList<>();
      // A null list, or a list with no usable entries, returns an empty list without querying.
      if (pValues == null) {
         return new ArrayList<>();
      }
      pValues.forEach(value -> {
         if (value != null && value.getId() != null && value.getValue() != null) {
            // The key joins the id and the formatted value, so an entry repeated in the input adds
            // only one condition.
            String valueCond = value.getId() + DataUtil.formatJsonValue(value.getValue());
            if (!valueList.contains(valueCond)) {
               queryOr.add(Filters.elemMatch("values", Filters.and(Filters.eq(
                     "id", value.getId()),
                     Filters.eq("value", DataUtil.formatJsonValue(value.getValue())))));
               valueList.add(valueCond);
            }
         }
      });
      if (queryOr.isEmpty()) {
         return new ArrayList<>();
      }
      List<Bson> queryAnd = new ArrayList<>();
      queryAnd.add(Filters.eq("partType", parType));
      // Records without a status field are treated as active here.
      queryAnd.add(Filters.or(Filters.eq("status", STATUS_CORPORATE.ACTIVE.name()), Filters.exists("status", false)));
      queryAnd.add(Filters.or(queryOr));
      if (facultativeInformationAnd != null && !facultativeInformationAnd.isEmpty()) {
         queryAnd.addAll(facultativeInformationAnd);
      }
      return mongoDatabaseCollection.find(Filters.and(queryAnd));
   }

   @Override
   public Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue(List<DetectedValueInfo> pValues,
                                                                            String parType) {
      return getThirdPartByValues(pValues, parType, Collections.singletonList(Filters.eq("sharable",
            true)));
   }

   @Override
   public ThirdPart getByID(String pThirdPartID) {
      if (pThirdPartID == null || pThirdPartID.isEmpty()) {
         return null;
      }
      // The ObjectId constructor throws IllegalArgumentException for a string that is not a valid
      // hex id.
      ObjectId id = new ObjectId(pThirdPartID);
      return getByID(id);
   }

   @Override
   public ThirdPart getByID(ObjectId pID) {
      // By default only active records, or records without a status, are returned.
      return getByID(pID, true);
   }

   @Override
   public ThirdPart getByID(ObjectId pID, boolean getOnlyActive) {
      if (pID == null) {
         return null;
      }
      Bson filter = Filters.eq("_id", pID);
      if (getOnlyActive) {
         filter = Filters.and(filter, Filters.or(Filters.eq("status", STATUS_CORPORATE.ACTIVE.name()), Filters.exists("status", false)));
      }
      return mongoDatabaseCollection.find(filter).first();
   }

   /**
    * Retournera le tier qui correspond au nom passé en paramètre
    *
    * @param pName   le nom exact, insensible à la casse
    * @param buyerID l'acheteur pour lequel on cherche le tier
    * @return le tier s'il est trouvé null sinon
    */
   @Override
   public ThirdPart getThirdPartByNameByType(String pName, String buyerID, String pPartType) {
      // Escaping and the ^ and $ anchors make this a whole-name, case-insensitive literal match;
      // if several records match, first() returns just one.
      return mongoDatabaseCollection.find(Filters.and(Filters.regex("name",
            "(?i)^" + DataUtil.escapeForQuery(pName) + "$", "i"),
            Filters.eq("buyerID", buyerID),
            Filters.eq("partType", pPartType))).first();
   }

   @Override
   public Iterable<ThirdPart> getThirdPartsByPersonalAccountNumber(String personalAccountNumber,
                                                                   String buyerID) {
      // No status filter is applied, so inactive records are returned too.
      return mongoDatabaseCollection.find(Filters.and(Filters.eq("buyerID", buyerID),
            Filters.exists("templateAccountEntry"),
            Filters.elemMatch("templateAccountEntry.templateAEParts.listAccountOrdered",
                  Filters.eq("account.personalAccountNumber", personalAccountNumber))));
   }

   @Override
   public boolean removeThirdPart(String pThirdPartID) {
      // Soft delete: the record stays in the collection as STANDBY until removeInactive runs.
      return updateThirdPartStatus(pThirdPartID, STATUS_CORPORATE.STANDBY);
   }

   private boolean updateThirdPartStatus(String id, STATUS_CORPORATE status_corporate) {
      // Returns false when the id matches nothing or the record already has that status, because
      // nothing is modified in either case.
      return mongoDatabaseCollection.updateMany(Filters.eq("_id", new ObjectId(id)),
            Updates.set("status", status_corporate.name())).getModifiedCount() > 0;
   }

   @Override
   public int updateThirdPartStatusByBuyer(String buyerID, STATUS_CORPORATE status_corporate) {
      // Returns the number of records whose status actually changed.
      return (int) mongoDatabaseCollection
            .updateMany(Filters.eq("buyerID", buyerID),
                  Updates.set("status", status_corporate.name()))
            .getModifiedCount();
   }

   @Override
   public int updateThirdPartStatusByBuyerAndType(String buyerID, String thirdPartTypeID,
                                                  STATUS_CORPORATE status_corporate) {
      return (int) mongoDatabaseCollection
            .updateMany(Filters.and(Filters.eq("buyerID", buyerID),
                  Filters.eq("partType", thirdPartTypeID)),
                  Updates.set("status", status_corporate.name()))
            .getModifiedCount();
   }

   @Override
   public long save(final ThirdPart pThirdPart) {
      // Runs before the generic save so that whatever it sets on the record is written in the same
      // save.
      pThirdPart.createTemplateIDIfNecessary();
      return super.save(pThirdPart);
   }
}
