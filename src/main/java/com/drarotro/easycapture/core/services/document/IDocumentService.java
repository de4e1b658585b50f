/*
 * Declares the main document operations. These cover loading and saving DocumentBean records,
 * unlocking, converting beans to DocumentInformation, reading text from a page zone or by pattern,
 * filtered listing, lookup by ids and counting, export and accounting export checks, automatic
 * sending, one-click validation, and refreshing buyer and third-party data. Filtered listing and
 * accounting export checks complete asynchronously; the others return directly.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.easycapture.core.accounting.entries.ExportStatusResume;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentInfoContainer;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.USER_DISPLAY;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;
import java.util.concurrent.CompletionStage;

public interface IDocumentService {

	DocumentBean getDocument(String documentId);

	void save(DocumentBean documentBean);

	int unlockFromUser(String documentId, String offset);

	List<DocumentInformation> documentsBeanToDocumentInformation(Iterable<DocumentBean> docs, OBUser user, String lang, boolean preview, long pageSize, long pageIdx);

	String getTextFromZone(String documentId, int page, Rectangle zone);
	List<DetectionUnitPaginated> searchTextOnDocument(String searchPattern, String documentId);

	CompletionStage<DocumentInfoContainer> getFilteredInvoiceDocs(OBUser user, int offset, int limit, String searchText, String sortField, String sortOrder, USER_DISPLAY userDisplay, String lang, String scope, String filters, boolean fullInformation, boolean manual);
	DocumentInfoContainer getByIDs(OBUser user, String[] ids);
	/**
	 * The states in the given list are excluded from the count.
	 */
	long countFiltredInvoiceDocs(OBUser user, String lang, String scope, List<DocumentState> documentStatesToExclude);
	DocumentInfoContainer getDocumentToExport(OBUser user, int offset, int limit, String filtersArrayStr, String sortField, String sortOrder);
	void exportDocuments(String[] ids, String lang, OBUser user);
	CompletionStage<List<ExportStatusResume>> checkAccountingExport(String[] ids);

	Iterable<DocumentBean> getDocumentExportNotSend(String[] ids);

	/**
	 * Takes the same arguments as sendAutomatically, so a caller can check first and then send
	 * with identical inputs.
	 */
	boolean canSendAutomatically(DocumentBean documentBean, Template template, OBUser user, boolean force);
	DocumentState sendAutomatically(DocumentBean documentBean, Template template, OBUser user, boolean force);

	/**
	 * Results come back as pairs of a DocumentState and a String.
	 */
	List<OBPairValue<DocumentState, String>> validateOneClicDocuments(String[] documentIds, OBUser user);

	DocumentBean refreshBuyerAndThirdPart(String id);
}
