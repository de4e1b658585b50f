/*
 * Declares the document operations of a DMS connector: sending files and manual uploads, fetching
 * files, page images and documents, and deleting by ID. It also covers rebuilding flat document
 * indexes from DMS outputs, and reading, adding, editing and deleting comments. Most lookups
 * return a CompletionStage, while sending a file and changing comments answer synchronously.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.drarotro.common.utils.IOBFunction;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSConnector;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataValue;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;

public interface IDMSDocumentService {

    /**
     * Returns the output record directly rather than as a stage.
     */
    DocumentOutputDMS sendFileToDMS(final File pFile, final DocumentBean pDocumentBean, DMSConnector dmsConnector, final Map<String, String> pInfos);

    CompletionStage<DocumentFile> getPageImg(final DocumentBean pDocumentBean, final String pIdFichier);

    CompletionStage<File> getFileFromDMS(String pIdDMS, final String pIdDocument, final String pIdFichier);

    CompletionStage<Boolean> deleteFromID(String pIdDMS, final String pID, final boolean pRemoveCloud);


    /**
     * Returns nothing; the IOBFunction passed in is the only hook the caller supplies.
     */
    void sendManually(String pDMSConfigId, String pFolderId, String pFileName, List<DMSMetadataValue> pMetadataValue, OBUser pUser, IOBFunction pFunction);

    CompletionStage<DMSDocument>  getDocumentFromID(DMSConfig pDMSConfig, String pDocumentID, boolean pWithFilePath);

    CompletionStage<FlatDocumentIndexes> refreshFlatDocumentIndexes(DocumentBean pDocumentBean, List<DocumentOutputDMS> pOutputDMS, Template pTemplate);

    CompletionStage<List<DMSComment>> getDMSCommentsFromDocument(DocumentBean pDocumentBean, String pDMSConfigId);

    /**
     * The comment changes report their outcome directly: a boolean for delete and edit, and an int
     * for a new comment.
     */
    boolean deleteDMSComments(DMSConfig pDMSConfig, List<String> pCommentsId, DMSUser pUser);

    boolean editComment(DMSConfig pDMSConfig, DMSComment pComment, DMSUser pUser);

    int addNewComment(DMSConfig pDMSConfig, String pDcoumentName, DMSComment pReplyTo, DMSUser pUser, String pText);
}
