/*
 * Persists document beans in a MongoDB collection named "DocumentBean" and turns each lookup,
 * count, lock, unlock and cleanup request into BSON filters and updates on the collection
 * inherited from GenericMongoDAO. Filtered and waiting-document listings share one private filter
 * builder, getFindRequest, whose null result callers turn into an empty result or zero.
 * Reinterpretation works in two steps: it selects ids, then locks those documents and switches
 * their state, then reads them again by id. Saving strips template lists from the buyer and third
 * party, saves, and puts them back. Deleting clears detections and duplicate links before removing
 * the bean.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDaoFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.Rights.Right;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

public class DocumentBeanDaoMongo extends GenericMongoDAO<DocumentBean> implements DocumentBeanDao {

    /**
     * Collection name passed to the parent constructor, which binds mongoDatabaseCollection to it.
     */
    private final static String DOCUMENT_BEAN_NAME = "DocumentBean";
    /**
     * Built once per host context; delete uses it to remove a bean's detections, and
     * addRPageDAOToRDocument hands it to a bean's rdocument.
     */
    private final DocumentDetectionDao documentDetectionDao;
    private final OBLogger logger;

    /**
     * Guice assisted injection: the factory is injected, and the host context is given by whoever
     * creates this DAO, so each context gets its own detection DAO and logger.
     */
    @Inject
    public DocumentBeanDaoMongo(DocumentDetectionDaoFactory pDocumentDetectionDaoFactory, @Assisted HostContext pHostContext) {
        super(pHostContext, DocumentBean.class, DOCUMENT_BEAN_NAME);
        this.logger = new OBLogger(DocumentBeanDaoMongo.class, pHostContext);
        documentDetectionDao = pDocumentDetectionDaoFactory.create(pHostContext);
    }

    /**
     * Index directions are 1 for ascending and -1 for descending (newest creation first). The two
     * compound indexes match the element-wise lookups below: id with value.text for duplicate
     * detection, and DMS config id with DMS document id for DMS lookups.
     */
    @Override
    public void initCollection() {
        createCollectionIndex("state", 1, "OnlyBeanState");
        createCollectionIndex("buyer._id", 1, "OnlyBuyerIdIndex");
        createCollectionIndex("thirdPart._id", 1, "OnlyThirdPartIdIndex");
        createCollectionIndex("creation", -1, "OnlyBeanCreation");
        createCollectionIndex("documentNumber", 1, "OnlyBeanDocumentNumber");
        createCollectionIndex(Arrays.asList(
                        new OBPairValue<>("flatDocumentIndexes.indexInfos.id", 1),
                        new OBPairValue<>("flatDocumentIndexes.indexInfos.value.text", 1)),
                "FlatDocIdValueText");
        createCollectionIndex(Arrays.asList(
                new OBPairValue<>("documentOutputs.outputs.idDMSConfig", 1),
                new OBPairValue<>("documentOutputs.outputs.idDMSDocument", 1)),
                "OnlyIDDMS");
    }

    /**
     * Returns documents whose buyer id is not in the list. A null or empty list returns nothing,
     * because $nin over an empty list would match every document. Each id must be a valid ObjectId
     * hex string, or the ObjectId constructor throws.
     */
    @Override public Iterable<DocumentBean> getOrphan(List<String> buyersID) {
        if(buyersID != null && !buyersID.isEmpty()) {
            return mongoDatabaseCollection.find(Filters.nin("buyer._id",
                    buyersID.stream()
                            .map(ObjectId::new)
                            .collect(Collectors.toList())));
        }
        return Collections.emptyList();
    }

    @Override public int removeMultiple(List<String> docIDs){
        if(docIDs != null && !docIDs.isEmpty()) {
            // deleteMany reports a long, which is cast to int for the interface.
            return (int)(mongoDatabaseCollection.deleteMany(Filters.in("_id", docIDs.stream().map(ObjectId::new).collect(Collectors.toList())))).getDeletedCount();
        }

        return 0;
    }

    /**
     * This method will remove the third part from all the document linked to that third part
     * @param idThirdPart the third ID to remove
     */
    @Override public void removeThirdPart(String idThirdPart){
        // Only documents in these four states lose the link; a third party on a document in any
        // other state stays. Updates.unset removes the whole embedded thirdPart field rather than
        // setting it to null.
        long nb = mongoDatabaseCollection.updateMany(
                Filters.and(
                        Filters.eq("thirdPart._id", new ObjectId(idThirdPart)),
                        Filters.or(
                            Filters.eq("state", DocumentState.REINTERPRETATION.name()),
                            Filters.eq("state", DocumentState.WORKFLOW_DONE.name()),
                            Filters.eq("state", DocumentState.SEND_IN_PROGRESS.name()),
                            Filters.eq("state", DocumentState.WORKFLOW_PROCESS.name())
                        )
                    ),
                Updates.unset("thirdPart")).getModifiedCount();
        logger.debug("removeThirdPart -- Nb record updated : " + nb);
    }

    @Override public int removeDocumentsByBuyer(String idBuyer){
        // Deletes every document of the buyer whatever its state, and returns the deleted count
        // cast to int.
        return (int)mongoDatabaseCollection.deleteMany(Filters.eq("buyer._id", new ObjectId(idBuyer))).getDeletedCount();
    }

    @Override
    public Iterable<DocumentBean> getFiltredInvoices(OBUser user, int limit, int page,  String buyer, String pDocumentType, List<DocumentState> pStates) {
        // A null filter (user without groups, forbidden buyer, or no criteria at all) returns an
        // empty list instead of querying.
        Bson findRequest = getFindRequest(user, buyer, pDocumentType, pStates, null);

        if(findRequest == null) return new ArrayList<>();

        FindIterable<DocumentBean> mc = mongoDatabaseCollection.find(findRequest);

        // A limit of -1 turns paging off. Otherwise page is zero-based: limit 20, page 2 skips 40
        // and returns documents 41 to 60 in documentNumber order.
        if(limit != -1) mc.skip(limit * page).limit(limit);
        return mc.sort(Sorts.ascending("documentNumber"));
    }

    @Override
    public Iterable<DocumentBean> getFiltredInvoices(OBUser user, List<OBPairValue<String, String>> idDMSWithConfig, String buyer, String pDocumentType, List<DocumentState> pStates) {
        if(idDMSWithConfig != null && !idDMSWithConfig.isEmpty()) {
            // Each (config id, DMS document id) pair becomes an $elemMatch, so both values must
            // sit on the same output entry. The pairs are ORed, and the whole clause joins the
            // user filters through getFindRequest. No paging is applied.
            List<Bson> dmsQuery = Collections.singletonList(
                    Filters.or(
                    idDMSWithConfig.stream()
                            .map(id -> Filters.elemMatch("documentOutputs.outputs",
                                    Filters.and(Filters.eq("idDMSConfig", id.getKey()), Filters.eq("idDMSDocument", id.getValue()))))
                            .collect(Collectors.toList())
                    )
            );

            Bson findRequest = getFindRequest(user, buyer, pDocumentType, pStates, dmsQuery);
            if(findRequest == null) return Collections.emptyList();

            return  mongoDatabaseCollection.find(findRequest).sort(Sorts.ascending("documentNumber"));
        }

        return Collections.emptyList();
    }


    @Override public Iterable<DocumentBean> getDocumentsInTrash() {
        // Trash means any state returned by DocumentState.getAllDeletStatus, compared by enum name
        // as states are stored as strings.
        return mongoDatabaseCollection.find(Filters.in("state",
                DocumentState.getAllDeletStatus().stream()
                        .map(Enum::name)
                        .collect(Collectors.toList())
        ));
    }

    @Override
    public long countFiltredInvoices(OBUser user, String buyer, String pDocumentType, List<DocumentState> pStates) {
        // Uses the same filter as the paged listing, so the count matches the pages it returns.
        Bson findRequest = getFindRequest(user, buyer, pDocumentType, pStates, null);
        if(findRequest == null) return 0;
        return mongoDatabaseCollection.countDocuments(findRequest);
    }

    @Override public boolean updateBuyerNameInDocument(Buyer buyer){
        if(buyer != null){
            try {
                // Updates the buyer name copied into each document that references this buyer id.
                // A failure is logged and reported as false. A null buyer also returns false.
                mongoDatabaseCollection.updateMany(Filters.eq("buyer._id", buyer.getId()),
                                                Updates.set("buyer.name", buyer.getName())
                                                );
                return true;
            } catch (Exception e){
                logger.error("Can't update documents with buyer: " + buyer.getId(), e);
            }
        }
        return false;
    }

    /**
     * Combines document type, states, buyer access and extra clauses into one $and. Returns null
     * when the user has no groups, when a specific buyer is among the user's non-accessible buyer
     * rights, or when no clause was added. Example: type "_", states [WORKFLOW_DONE, ENTRY_DONE],
     * buyer "_", forbidden [a] gives and(or(state=WORKFLOW_DONE, state=ENTRY_DONE),
     * nor(buyer._id=a)).
     */
    private Bson getFindRequest(OBUser user, String buyer, String pDocumentType, List<DocumentState> pStates, List<Bson> andQuery) {
        if(user == null || user.getGroups() == null || user.getGroups().isEmpty()) {
           return null;
        }

        List<Bson> requests = new LinkedList<>();

        // documentType
        if(pDocumentType != null && !pDocumentType.isEmpty() && !"_".equals(pDocumentType)) {
            // "_" acts as a wildcard, so no documentType clause is added for it or for an empty
            // value.
            requests.add(Filters.eq("documentType", pDocumentType));
        }

        // State
        if(pStates != null && !pStates.isEmpty()) {
            requests.add(Filters.or(pStates.stream()
                    .map(s -> Filters.eq("state", s.name()))
                    .collect(Collectors.toList())));
        }

        // Collects the identifiers of the user's non-accessible buyer rights; they are compared
        // with buyer ids as strings and converted to ObjectId for the query.
        List<String> forbiddenBuyersId = user.getNotAccessibleBuyerRights().stream().map(Right::getIdentifier).collect(Collectors.toList());

        // buyer
        if(!"_".equals(buyer)) {
            // Asking for a buyer the user may not see yields null, which callers treat as no
            // results rather than an error.
            if(forbiddenBuyersId.contains(buyer)) return null;
            requests.add(Filters.eq("buyer._id", new ObjectId(buyer)));
        } else if (!forbiddenBuyersId.isEmpty()){
            // With the wildcard buyer, $nor excludes every forbidden buyer. With no forbidden
            // buyers, no buyer clause is added at all.
            requests.add( Filters.nor(forbiddenBuyersId.stream()
                    .map(fb -> Filters.eq("buyer._id", new ObjectId(fb)))
                    .collect(Collectors.toList()) ));
        }

        if(andQuery != null) {
            requests.addAll(andQuery);
        }

        // Returning null when nothing was added means a request with no type, no states, wildcard
        // buyer and no restrictions returns nothing, not the whole collection.
        if(!requests.isEmpty()) {
            return Filters.and(requests);
        }

        return null;
    }

    @Override
    public DocumentBean getById(String id) {
        // Loads the bean, then attaches the detection DAO so its rdocument is tied to this bean's
        // id.
        DocumentBean bean = getByIdWithoutRPages(id);
        if(bean != null) {
            addRPageDAOToRDocument(bean);
        }
        return bean;
    }

    @Override
    public DocumentBean getByFileId(String id) {
        // Returns the first match for the file id, or null when none exists.
        return mongoDatabaseCollection.find(Filters.eq("fileId", id)).first();
    }

    /**
     * Return a document bean with m_rPages attribute = null. In most cases you should not use this method. Use getById
     * instead or event better use the rDocument loadRPage() or loadRDocumentWithRPages()
     * @param id the id of the document
     * @return the document ...
     */
    @Override
    public DocumentBean getByIdWithoutRPages(String id) {
        return getByID(id);
    }

    /**
     * Adds the DAO in the RDocument
     *
     * @param bean document bean to add the dao
     */
    @Override
    public void addRPageDAOToRDocument(DocumentBean bean) {
        // Skipped when the bean has no rdocument or no detection DAO was built.
        if (bean.getRdocument() != null && documentDetectionDao != null) {
            bean.getRdocument().setDocumentDetectionDao(documentDetectionDao, bean.getIdString());
        }
    }

    @Override
    public Iterable<DocumentBean> getDocumentsToReinterpret(Iterable<Buyer> pBuyers, Iterable<ThirdPart> thirdParts, boolean reinterpretAllThirdParts, boolean reinterpretEmptyThirdPart, String pTypeID) {
        // Selects documents eligible for reinterpretation, then claims them. A null buyer iterable
        // means any buyer; an empty one adds an $in with no values, which matches nothing.
        List<Bson> objectQuery = new ArrayList<>();

        // the document is note used bye another user
        objectQuery.add(Filters.eq("locked", false));

        // the state should be DocumentState.WORKFLOW_DONE
        objectQuery.add(Filters.eq("state", DocumentState.WORKFLOW_DONE.name()));

        // the document is not saved (exported to connector
        objectQuery.add(Filters.eq("saved", false));

        if (pBuyers != null) {
            List<ObjectId> inBuyer = new ArrayList<>();
            pBuyers.forEach(buyer -> inBuyer.add(buyer.getId()));
            objectQuery.add(Filters.in("buyer._id", inBuyer));
        }

        if (pTypeID != null && !pTypeID.isEmpty() && !"_".equals(pTypeID)) {
            objectQuery.add(Filters.eq("documentType", pTypeID));
        }

        // the document should be in one of the selected thirdParts (or have an empty thirdpart)
        if ((!reinterpretAllThirdParts)) {
            List<Bson> orThirdPart = new ArrayList<>();
            if (thirdParts != null && thirdParts.iterator().hasNext()) {
                List<ObjectId> inThirdParts = new ArrayList<>();
                thirdParts.forEach(thirdpart -> inThirdParts.add(thirdpart.getId()));
                orThirdPart.add(Filters.in("thirdPart._id", inThirdParts));
            }

            // or the document doesn't have a thirdpart
            if (reinterpretEmptyThirdPart) {
                orThirdPart.add(Filters.exists("thirdPart._id", false));
            }

            /*Add the third part conditions*/
            objectQuery.add(Filters.or(orThirdPart));
        }

        ArrayList<ObjectId> idList = new ArrayList<>();
        // Only ids are collected in this first pass; the later update and read work on exactly
        // this id list.
        mongoDatabaseCollection.find(Filters.and(objectQuery)).forEach(b-> idList.add((b).getId()));

        // Nothing matched, so no update is issued.
        if (idList.isEmpty()) return Collections.emptyList();

        Bson docIdFilter = Filters.in("_id", idList);
        // Marks the selected documents as locked by SYSTEM_CAPTURE_SERVER and in REINTERPRETATION.
        // The unlock methods skip that state, so these locks survive a user unlock.
        long nbUpdate = mongoDatabaseCollection.updateMany(docIdFilter, Updates.combine(
                Updates.set("locked", true),
                Updates.set("userEditingID", "SYSTEM_CAPTURE_SERVER"),
                Updates.set("state", DocumentState.REINTERPRETATION.name()))).getModifiedCount();

        logger.debug("updated document to interpret: " + nbUpdate);
        // Reads again by id so the returned beans carry the new lock and state values.
        return mongoDatabaseCollection.find(docIdFilter);
    }

    @Override
    public Iterable<DocumentBean> getDocumentOnReinterpretation() {
        // Returns every document currently in REINTERPRETATION, including those claimed by
        // getDocumentsToReinterpret.
        return mongoDatabaseCollection.find(Filters.eq("state", DocumentState.REINTERPRETATION.name()));
    }

    /**
     *
     * @param bean document to save
     */
    @Override
    public long save(DocumentBean bean) {
        // Delegates to saveWithoutRpage, so both paths store the same thing.
        return saveWithoutRpage(bean);
    }

    /**
     * Do the save of the bean without the RPage. Don't used that metod by default. Use the save(bean) instead.
     */
    @Override
    public long saveWithoutRpage(DocumentBean bean) {
        /*Free ressources*/
        List<DetailTemplate> buyerTemplates = null;
        List<TemplateAccountEntry> thirdPartTemplateAccountEntry = null;
        List<DetailTemplate> thirdPartTemplates = null;

        ThirdPart thirdPart = bean.getThirdPart();
        Buyer buyer = bean.getBuyer();
        if(thirdPart != null){
            thirdPartTemplateAccountEntry = thirdPart.getTemplateAccountEntry();
            thirdPartTemplates = thirdPart.getDetailsTemplates();
            thirdPart.setDetailsTemplates(null);
            thirdPart.setTemplateAccountEntry(null);
        }
        if(buyer != null){
            buyerTemplates = buyer.getDetailsTemplates();
            buyer.setDetailsTemplates(null);
        }

        long result = super.save(bean);

        // Only non-null lists are restored, so a list that was null before saving stays null.
        if(thirdPart != null && thirdPartTemplateAccountEntry != null){
            thirdPart.setTemplateAccountEntry(thirdPartTemplateAccountEntry);
        }
        if(thirdPart != null && thirdPartTemplates != null){
            thirdPart.setDetailsTemplates(thirdPartTemplates);
        }
        if(buyer != null && buyerTemplates != null){
            buyer.setDetailsTemplates(buyerTemplates);
        }

        return result;
    }

    @Override public boolean delete(DocumentBean bean) {
        // Null bean or null id is rejected with DaoDatabaseException before anything is removed.
        if(bean == null || bean.getId() == null)
            throw new DaoDatabaseException("Can't suppr a null id");

        // Detections and duplicate references are removed before the bean itself, so no other
        // document keeps pointing to the deleted id.
        documentDetectionDao.removeByBeanID(bean.getIdString());
        removeFromDuplicateId(Collections.singletonList(bean.getIdString()));
        return super.delete(bean.getId());
    }

    /*
     * @param beanId the beamID to removeFromDuplicateId from the duplicate index list
     */
    private void removeFromDuplicateId(List<String> beanId) {
        /*Remove all the document in the duplicate list*/
        Bson filterDuplicatedId = Filters.in("duplicatedId", beanId);
        // Order matters: first clear the duplicated flag where this id is the only entry, then
        // pull it. Example: [X] is unflagged, then becomes []; [X, Y] stays flagged and becomes
        // [Y]. Pulling first would leave size 0, and the size-1 test would no longer match.
        mongoDatabaseCollection.updateMany(Filters.and(filterDuplicatedId, Filters.size("duplicatedId", 1)), Updates.set("duplicated", false));
        mongoDatabaseCollection.updateMany(filterDuplicatedId, Updates.pullAll("duplicatedId", beanId));
    }

    @Override
    public Iterable<DocumentBean> getSimilarDocument(Template template, FlatDocumentIndexes flatDocumentDetections, List<DocIndexExtractor> indexes, ThirdPart thirdPart, Buyer buyer) {

        // Duplicate search: each control index enabled on the template adds a required match. If
        // the value that index needs is missing, the search returns empty instead of dropping the
        // condition.
        if (template == null) return new ArrayList<>();

        List<Bson> queries = new ArrayList<>();

        if (template.isControlDuplicateIndex("THIRDPART_INDEX")) {
            if (thirdPart != null && thirdPart.getId() != null) {
                queries.add(Filters.eq("thirdPart._id", thirdPart.getId()));
            } else {
                return new ArrayList<>();
            }
        }

        if (template.isControlDuplicateIndex("BUYER_INDEX")) {
            if (buyer != null && buyer.getIdString() != null) {
                queries.add(Filters.eq("buyer._id", buyer.getId()));
            } else {
                return new ArrayList<>();
            }
        }

        if (template.isControlDuplicateIndex("BEAN_DOCUMENTTYPE")) {
            if (template.getDocumentType() != null) {
                queries.add(Filters.eq("documentType", template.getDocumentType()));
            } else {
                return new ArrayList<>();
            }
        }

        if (template.isControlDuplicateIndex("BEAN_TEMPLATE_NAME")) {
            if (template.getParentID() != null) {
                queries.add(Filters.eq("templateID", template.getParentID()));
            } else {
                return new ArrayList<>();
            }
        }

        if(flatDocumentDetections != null) {
            // Each extractor adds an $elemMatch for detection infos with the same id, requiring id
            // and trimmed text on one entry. Example: extractor "num" with detected text " 123 "
            // matches indexInfos {id: "num", value.text: "123"}.
            for (DocIndexExtractor index : indexes) {
                queries.addAll(flatDocumentDetections.getIndexInfosFilter().stream()
                        .filter(i -> i.getId().equals(index.getId()))
                        .map(i -> Filters.elemMatch("flatDocumentIndexes.indexInfos",
                                Filters.and(Filters.eq("id", index.getId()), Filters.eq("value.text", i.getValue().getText().trim())))
                        )
                        .collect(Collectors.toList()));
            }
        }

        // With no condition at all, nothing counts as similar, rather than every document in those
        // states.
        if (queries.isEmpty()) return new ArrayList<>();

        // Only documents that reached one of these later states are compared against.
        List<DocumentState> docStates = Arrays.asList(DocumentState.WORKFLOW_DONE,
                DocumentState.ENTRY_DONE,
                DocumentState.DOCUMENT_FINAL,
                DocumentState.VIDEOCODAGE_DONE,
                DocumentState.REINTERPRETATION,
                DocumentState.SEND_IN_PROGRESS,
                DocumentState.ANALYTICAL_BREAKDOWN_DONE,
                DocumentState.DELETE_END_OF_PROCESS);

        queries.add(Filters.in("state", docStates.stream().map(Enum::name).collect(Collectors.toList())));

        return mongoDatabaseCollection.find(Filters.and(queries));
    }

    @Override public void removeDocumentBeanIDFromDuplicateList(String pBeanID) {
        // A null or empty id is ignored.
        if(pBeanID == null || pBeanID.isEmpty()) return;
        // Pulls the id from documents flagged as duplicates, then clears the flag on any document
        // whose list is now empty. That second update covers the whole collection, not only the
        // documents just changed.
        mongoDatabaseCollection.updateMany(Filters.and(Filters.eq("duplicated", true), Filters.eq("duplicatedId", pBeanID)), Updates.pull("duplicatedId", pBeanID));
        mongoDatabaseCollection.updateMany(Filters.size("duplicatedId", 0), Updates.set("duplicated", false)).getModifiedCount();
    }

    /**
     * Unlocks only documents held by this login and client id. REINTERPRETATION is excluded so the
     * system's reinterpretation locks are kept.
     */
    @Override public int unlockDocumentsFromUserAndClientID(String login, String clientID) {
        return (int) mongoDatabaseCollection.updateMany(Filters.and(
                Filters.ne("state", DocumentState.REINTERPRETATION.name()),
                Filters.eq("locked", true),
                Filters.eq("userEditingID", clientID),
                Filters.eq("userEditingName", login)
        ), getUnlockUpdate())
        .getModifiedCount();
    }

    /**
     * Unlocks any document that is locked or has any editing field not empty, except in
     * REINTERPRETATION. In MongoDB, $ne also matches documents where the field is absent, so those
     * get the empty-string fields too.
     */
    @Override public int unlockDocuments() {
        return (int) mongoDatabaseCollection.updateMany(Filters.and(
                Filters.ne("state", DocumentState.REINTERPRETATION.name()),
                Filters.or(
                        Filters.eq("locked", true),
                        Filters.ne("userEditingID", ""),
                        Filters.ne("userEditingName", ""),
                        Filters.ne("userEditingIDUser", "")
                )
        ), getUnlockUpdate())
        .getModifiedCount();
    }

    /**
     * Shared by both unlock methods: lock off and all three editor fields reset to empty strings.
     */
    private Bson getUnlockUpdate(){
        return Updates.combine(
                Updates.set("locked", false),
                Updates.set("userEditingID", ""),
                Updates.set("userEditingName", ""),
                Updates.set("userEditingIDUser", ""));
    }

    @Override
    public Iterable<DocumentBean> getDocumentOlderThan(GregorianCalendar pDate, List<String> buyerID) {
        List<Bson> queries = new ArrayList<>();
        // A null date means now. The given calendar is changed in place, so the caller's calendar
        // moves forward one day.
        if(pDate == null) pDate = new GregorianCalendar();

        // The cutoff is one day past the given moment, inclusive: a calendar at noon selects
        // documents created up to noon the next day.
        pDate.add(GregorianCalendar.DAY_OF_MONTH,1);

        if(buyerID != null && !buyerID.isEmpty()) {
            queries.add(Filters.in("buyer._id", buyerID.stream().map(ObjectId::new).collect(Collectors.toList())));
        }

        queries.add(Filters.lte("creation",pDate.getTime()));
        return mongoDatabaseCollection.find(Filters.and(queries));
    }

    @Override public Iterable<DocumentBean> getWaitingDocumentsByBuyer(String pBuyerID, String pConnectorID){
        // Null or empty buyer id returns nothing rather than all waiting documents; a malformed id
        // makes ObjectId throw.
        if(pBuyerID != null && !pBuyerID.isEmpty()) {
            return getWaitingDocuments(Collections.singletonList(Filters.eq("buyer._id", new ObjectId(pBuyerID))), pConnectorID);
        }
        return Collections.emptyList();
    }

    @Override public Iterable<DocumentBean> getWaitingDocumentsByThirdPart(String pThirdPartID, String pConnectorID){
        // Same guard as the buyer variant, applied to the third-party id.
        if(pThirdPartID != null && !pThirdPartID.isEmpty()) {
            return getWaitingDocuments(Collections.singletonList(Filters.eq("thirdPart._id", new ObjectId(pThirdPartID))), pConnectorID);
        }
        return Collections.emptyList();
    }

    @Override public Iterable<DocumentBean> getWaitingDocumentsByDocumentType(String pDocumentType, String pConnectorID){

        // Same guard for the document type, which is matched as a plain string.
        if(pDocumentType != null && !pDocumentType.isEmpty()) {
            return getWaitingDocuments(Collections.singletonList(Filters.eq("documentType", pDocumentType)), pConnectorID);
        }
        return Collections.emptyList();
    }

    @Override public Iterable<DocumentBean> getWaitingDocuments(String pConnectorID){
        // No extra condition: every document with a WAITING output for the connector.
        return getWaitingDocuments(Collections.emptyList(), pConnectorID);
    }

    @Override public Iterable<DocumentBean> getWaitingDocuments(OBUser user, int limit, int page, String buyer, String pDocumentType, String pConnectorID){
        // Same paging rules as getFiltredInvoices: -1 disables paging, page is zero-based, sorted
        // by documentNumber.
        Bson findRequest = getRequestWaitingDocs(user, buyer, pDocumentType, pConnectorID);
        if(findRequest == null) return Collections.emptyList();

        FindIterable<DocumentBean> mc = mongoDatabaseCollection.find(findRequest);
        if(limit != -1) mc.skip(limit * page).limit(limit);

        return mc.sort(Sorts.ascending("documentNumber"));
    }

    @Override public long countWaitingDocuments(OBUser user, String buyer, String pDocumentType, String pConnectorID) {
        // Counts with the same filter as the paged listing above.
        Bson findRequest = getRequestWaitingDocs(user, buyer, pDocumentType, pConnectorID);
        if(findRequest == null) return 0L;

        return mongoDatabaseCollection.countDocuments(findRequest);
    }

    private Bson getRequestWaitingDocs(OBUser user, String buyer, String pDocumentType, String pConnectorID) {
        List<Bson> andQuery = new ArrayList<>();


        // Manually deleted documents never count as waiting.
        andQuery.add(Filters.ne("state", DocumentState.DELETE_MANUAL.name()));


        // A null or "_" connector id means any connector. Otherwise one output entry must belong
        // to the connector and be WAITING, FAILED or IN_PROGRESS.
        if(pConnectorID != null && !"_".equals(pConnectorID)) {
            andQuery.add(Filters.elemMatch("documentOutputs.outputs", Filters.and(
                    Filters.eq("connectorOutputID", pConnectorID),
                    Filters.or(
                                Filters.eq("state", DocumentOutput.STATE.WAITING.name()),
                                Filters.eq("state", DocumentOutput.STATE.FAILED.name()),
                                Filters.eq("state", DocumentOutput.STATE.IN_PROGRESS.name())
                            )
                    )
                ));
        }

        // States are passed as null because the output state clause above replaces them. andQuery
        // always holds the DELETE_MANUAL clause, so null comes back only for a user without groups
        // or a forbidden buyer.
        return getFindRequest(user, buyer, pDocumentType, null, andQuery);
    }

    private Iterable<DocumentBean> getWaitingDocuments(List<Bson> pCondition, String pConnectorID) {

        // Copied because callers pass the immutable lists from singletonList or emptyList, which
        // would throw on add.
        List<Bson> conditions = new ArrayList<>(pCondition);
        // Stricter than getRequestWaitingDocs: only WAITING outputs count, and the connector id is
        // always compared, even when null.
        conditions.add(Filters.elemMatch("documentOutputs.outputs", Filters.and(
                Filters.eq("connectorOutputID", pConnectorID),
                Filters.eq("state", DocumentOutput.STATE.WAITING.name()))));

        return mongoDatabaseCollection.find(Filters.and(conditions));
    }

    @Override public Iterable<DocumentBean> getById(String[] idBeansToExport) {
        // Array form of the list lookup below.
        return getById(Arrays.asList(idBeansToExport));
    }

    @Override public Iterable<DocumentBean> getById(List<String> idBeansToExport) {
        if(idBeansToExport != null && !idBeansToExport.isEmpty()) {

            // One _id equality per id, ORed. A malformed hex id makes ObjectId throw before any
            // query runs.
            List<Bson> request = idBeansToExport.stream().map(i -> Filters.eq("_id", new ObjectId(i))).collect(Collectors.toList());

            return mongoDatabaseCollection.find(Filters.or(request));
        }

        return Collections.emptyList();
    }

    @Override
    public Iterable<DocumentBean> getByInputDMSID(List<String> pIdDMS, String dmsInputFolderID, String pIDDMSConfig) {

        // All four conditions must hold: the document came from a DMS folder input, its created
        // DMS id is among pIdDMS, and it matches the given folder and DMS config.
        return mongoDatabaseCollection.find(
                Filters.and(
                        Filters.eq("inputWay.type", "DMSFolderInputWay"),
                        Filters.in("inputWay.createdDocumentIDDMS", pIdDMS),
                        Filters.eq("inputWay.dmsFolder.iDDMS", dmsInputFolderID),
                        Filters.eq("inputWay.dmsFolder.dmsConfigID", pIDDMSConfig)
                ));
    }

    @Override public Iterable<DocumentBean> getNotSentDocumentFromId(String[] idBeans) {
        // An empty array returns nothing instead of building an empty $or.
        if(idBeans.length == 0) return Collections.emptyList();

        List<Bson> idBeansRequest = new ArrayList<>();
        for(String idBean : idBeans){
            idBeansRequest.add(Filters.eq("_id", new ObjectId(idBean)));
        }

        // Keeps only the requested ids that still have at least one output WAITING, FAILED or
        // IN_PROGRESS.
        return mongoDatabaseCollection.find(Filters.and(
                Filters.or(idBeansRequest),
                Filters.elemMatch("documentOutputs.outputs", Filters.in("state", Arrays.asList(
                        DocumentOutput.STATE.WAITING.name(),
                        DocumentOutput.STATE.FAILED.name(),
                        DocumentOutput.STATE.IN_PROGRESS.name()
                ))))
        );
    }

    @Override public Iterable<DocumentBean> getDocumentInError(List<DocumentState> pDocumentStates) {
        List<DocumentState> documentStates = pDocumentStates;
        // Null or empty means every state from DocumentState.getAllErrors.
        if(pDocumentStates == null || pDocumentStates.isEmpty()) {
            documentStates = DocumentState.getAllErrors();
        }

        return mongoDatabaseCollection.find(Filters.or(documentStates.stream().map(d -> Filters.eq("state", d.name())).collect(Collectors.toList())));
    }

    @Override public int pushInvalidDocumentStateInError() {
        // Moves every document in an intermediate processing state to PROCESS_ERROR and returns
        // how many changed.
        return  (int) mongoDatabaseCollection.updateMany(Filters.in("state", Arrays.asList(
                DocumentState.TODO.name(),
                DocumentState.HOCR_DONE.name(),
                DocumentState.DOCUMENT_TYPE_DONE.name(),
                DocumentState.CORP_DONE.name(),
                DocumentState.WORKFLOW_PROCESS.name()
        )), Updates.set("state", DocumentState.PROCESS_ERROR.name())).getModifiedCount();

    }

    @Override public int changeLockState(ObjectId beanObjID, String pClientID, OBUser pUser, boolean pLock) {
        // Sets the lock and all editor fields on one document, whatever its current lock. The
        // result is 0 when the id is unknown or the values were already the same, otherwise 1.
        return (int)mongoDatabaseCollection.updateOne(Filters.eq( "_id", beanObjID),
                Updates.combine(Updates.set("locked", pLock),
                        Updates.set("userEditingID", pClientID),
                        Updates.set("userEditingIDUser", pUser.getIdString()),
                        Updates.set("userEditingName", pUser.getLogin()))
        ).getModifiedCount();
    }
}
