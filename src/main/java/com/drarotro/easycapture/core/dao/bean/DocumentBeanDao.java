package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.util.GregorianCalendar;
import java.util.List;

import org.bson.types.ObjectId;

/**
 * The Interface DocumentBeanDao.
 */
public interface DocumentBeanDao extends IGenericMongoDAO<DocumentBean> {

    /**
     * Removes the third part.
     *
     * @param id the id
     */
    void removeThirdPart(String id);

    /**
     * Removes the documents by buyer.
     *
     * @param buyerId the buyer id
     */
    int removeDocumentsByBuyer(String buyerId);

    /**
     * Gets the by id.
     *
     * @param id the id
     * @return the by id
     */
    DocumentBean getById(String id);

    /**
     * Gets the by file id.
     *
     * @param idFile the id file
     * @return the by file id
     */
    DocumentBean getByFileId(String idFile);

    /**
     * Gets the by id without r pages.
     *
     * @param idDocument the id document
     * @return the by id without r pages
     */
    DocumentBean getByIdWithoutRPages(String idDocument);

    /**
     * Adds the r page DAO to r document.
     *
     * @param document the document
     */
    void addRPageDAOToRDocument(DocumentBean document);

    /**
     * Saves the document without its r pages.
     *
     * @param document the document
     * @return the long
     */
    long saveWithoutRpage(DocumentBean document);

    /**
     * Gets the document to reinterpret.
     *
     * @return the document to reinterpret
     */
    Iterable<DocumentBean> getDocumentsToReinterpret(Iterable<Buyer> buyers, Iterable<ThirdPart> thirdParts, boolean keepNote, boolean keepThirdPart, String idTemplate);

    /**
     * Gets the document on reinterpretation.
     *
     * @return the document on reinterpretation
     */
    Iterable<DocumentBean> getDocumentOnReinterpretation();

    /**
     * Deletes the document.
     *
     * @param document the document
     */
    boolean delete(DocumentBean document);

    /**
     * Gets a page of the filtred invoices.
     */
    Iterable<DocumentBean> getFiltredInvoices(final OBUser user, final int start, final int count, final String sortField, final String sortOrder,
            final List<DocumentState> states);

    /**
     * Gets the filtred invoices.
     *
     * @param user the user
     * @param parts the parts
     * @param sortField the sort field
     * @param sortOrder the sort order
     * @return the filtred invoices
     */
    Iterable<DocumentBean> getFiltredInvoices(OBUser user, List<OBPairValue<String, String>> parts, String sortField, String sortOrder,
            List<DocumentState> states);

    /**
     * Gets the documents in trash.
     *
     * @return the documents in trash
     */
    Iterable<DocumentBean> getDocumentsInTrash();

    /**
     * Gets the total number of documents matching the filters.
     *
     * @param user
     * @param searchString the search string
     * @param templateName the template name
     * @return the number of matching documents
     */
    long countFiltredInvoices(final OBUser user, final String searchString, final String templateName, List<DocumentState> states);

    /**
     * Update buyer name in document.
     *
     * @param buyer the buyer
     */
    boolean updateBuyerNameInDocument(Buyer buyer);

    /**
     * Gets the similar document.
     *
     * @param template the template
     * @param docIndexesList the doc indexes list
     */
    Iterable<DocumentBean> getSimilarDocument(
            Template template,
            FlatDocumentIndexes docIndexesList,
            List<DocIndexExtractor> details,
            ThirdPart recipient,
            Buyer buyer
    );

    /**
     * Remove document bean ID from duplicate list.
     *
     * @param docBeanId the doc bean id
     */
    void removeDocumentBeanIDFromDuplicateList(String docBeanId);

    /**
     * Unlocks the documents locked by the given user and client ID.
     */
    int unlockDocumentsFromUserAndClientID(final String user, final String clientUid);

    /**
     * Unlocks the locked documents.
     */
    int unlockDocuments();

    /**
     * Returns documents that are orphans, skipping those whose id is in the given exclusion list.
     */
    Iterable<DocumentBean> getOrphan(List<String> exceptThese);

    /**
     * Removes every document whose id is in the list and returns how many were removed.
     */
    int removeMultiple(List<String> beanID);

    /**
     * Gets the document older than.
     *
     * @param date the date
     * @return the document older than
     */
    Iterable<DocumentBean> getDocumentOlderThan(GregorianCalendar date, List<String> except);

    /**
     * Gets the waiting documents by buyer.
     *
     * @param uuid the uuid
     * @param globalSearch the global search
     * @return the waiting documents by buyer
     */
    Iterable<DocumentBean> getWaitingDocumentsByBuyer(String uuid, String globalSearch);

    /**
     * Gets the waiting documents by third part.
     *
     * @param uuid the uuid
     * @param globalSearch the global search
     * @return the waiting documents by third part
     */
    Iterable<DocumentBean> getWaitingDocumentsByThirdPart(String uuid, String globalSearch);

    /**
     * Gets the waiting documents by document type.
     *
     * @param uuid the uuid
     * @param globalSearch the global search
     * @return the waiting documents by document type
     */
    Iterable<DocumentBean> getWaitingDocumentsByDocumentType(String uuid, String globalSearch);

    /**
     * Gets the waiting documents.
     *
     * @param globalSearch the global search
     * @return the waiting documents
     */
    Iterable<DocumentBean> getWaitingDocuments(String globalSearch);

    /**
     * Gets one page of waiting documents for the user, sorted by the given field and order, with
     * defaultState used as the state filter.
     */
    Iterable<DocumentBean> getWaitingDocuments(OBUser user, int start, int count, String sortField, String sortOrder, String defaultState);

    /**
     * Counts the waiting documents that match the same filters as the paged lookup, so both should
     * use the same state.
     */
    long countWaitingDocuments(OBUser user, String searchString, String templateName, String defaultState);

    /**
     * Gets the by ID.
     *
     * @param idBeans the id beans
     * @return the by ID
     */
    Iterable<DocumentBean> getById(String[] idBeans);

    /**
     * List form of the lookup by several ids.
     */
    Iterable<DocumentBean> getById(List<String> idBeans);

    /**
     * Return documents with input DMS id as requested. Sort objects by sortField and sortOrder.
     */
    Iterable<DocumentBean> getByInputDMSID(List<String> ids, String sortField, String sortOrder);

    /**
     * Gets the not sent document.
     *
     * @return the not sent document
     */
    Iterable<DocumentBean> getNotSentDocumentFromId(final String[] documentBeanIds);

    /**
     * Gets the documents in error.
     *
     * @return the documents in error
     */
    public Iterable<DocumentBean> getDocumentInError(List<DocumentState> states);

    /**
     * change state of invalid document from validated to error.
     *
     */
    int pushInvalidDocumentStateInError();

    /**
     * Change the lockedByUserID of a DocumentBean
     *
     * @return the number of modified documents
     */
    int changeLockState(ObjectId id, String userID, OBUser obUser, boolean locked);

}
