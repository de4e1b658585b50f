/*
 * Declares the document bean operations other services depend on: removal and trash handling,
 * cleanup of orphaned or old documents, lookups by id or DMS input, storage of files and page
 * images, completeness and duplicate checks, and selection of documents to reinterpret.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService.DMS_DELETE_OPTION;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.GregorianCalendar;
import java.util.List;

public interface IDocumentBeanService {

	/**
	 * Removal by bean or by id, with flags for deleting the stored files and the DMS copy.
	 */
	boolean remove(DocumentBean doc, boolean deleteFiles, boolean deleteInDMS, DMS_DELETE_OPTION options);
	boolean remove(String docId, boolean deleteFiles, boolean deleteInDMS, DMS_DELETE_OPTION options);

	void deleteDocument(String beanID, OBUser user);
	void flushTrash(OBUser user);
	void deleteWastedDocumentsInTrash();

	void removeDocBeanFiles(String docId);

	/**
	 * The state passed in is the one kept while in the trash; DocumentOutputService passes
	 * DELETE_END_OF_PROCESS after a successful send.
	 */
	boolean putInTrash(String beanID, DocumentState keptDocStateInTrash, OBUser user);
	boolean putInTrash(DocumentBean bean, DocumentState keptDocStateInTrash, OBUser user);
	boolean putInTrash(List<DocumentBean> beans, DocumentState keptDocStateInTrash, OBUser user);

	void restoreDocumentsFromTrash(List<String> beansIdString, OBUser user);

	/**
	 * Both cleanups are restricted to the given buyer ids and declare UnknownHostException.
	 */
	long removeOrphan(List<String> buyerIDs) throws UnknownHostException;
	long removeOlderDocument(GregorianCalendar cal, List<String> buyerIDs) throws UnknownHostException;

	boolean checkIsComplete(DocumentBean bean, Template template);

	/**
	 * DocumentOutputService treats a null result as not found and skips the update.
	 */
	DocumentBean getDocById(String beanID);

	DocumentFile getImgByID(String pID, int pPageIndex);
	File getFileById(String pID);

	String saveFile(DocumentFileInfo fileInfo, InputStream fileIS);

	String saveImage(DocumentFileInfo fileInfo, InputStream fileIS, String imageFormat, int size);

	/**
	 * DocumentOutputService relies on this call to persist lock, state and output changes.
	 */
	void saveDocumentBean(DocumentBean bean);

	Iterable<DocumentBean> getDocumentInError(List<DocumentState> state);
	Iterable<DocumentBean> getDocByInputDMSID(List<String> inputIDs, String inputWayId, String folderID);

	/**
	 * Duplicates can be looked up from full objects with a template or from plain ids and a
	 * document type.
	 */
	List<String> getDuplicatedDocuments(String beanID, Template template, Buyer buyer, ThirdPart thirdParth, FlatDocumentIndexes flatDocumentIndexes);
	List<String> getDuplicatedDocuments(String beanID, String buyerID, String thirdPartID, String documentType, FlatDocumentIndexes flatDocumentIndexes);

	DocumentBean refreshBuyerAndThirdPart(DocumentBean bean);

	void checkDuplicate(DocumentBean documentBean, Template template);
	void addRPageDAOToRDocument(DocumentBean documentBean);
	
    /**
     * Returning all Document who needs reinterpreting
     *
     * @param buyers
     * @param thirpparts
     * @return Iterable<DocumentBean>
     */
    public Iterable<DocumentBean> getDocumentsToReinterpret(Iterable<Buyer> buyers, Iterable<ThirdPart> thirpparts, boolean forExistingTemplate, boolean force, String templateId);
}
