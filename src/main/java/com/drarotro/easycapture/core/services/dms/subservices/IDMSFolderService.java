/*
 * Declares folder operations against a DMS: reading folder details and contents, moving documents
 * to error, processed or process folders, creating folders, and moving or renaming items. Every
 * method returns a CompletionStage.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletionStage;

public interface IDMSFolderService {
    CompletionStage<DMSFolder> getDMSFolderInfos(DMSConfig pDMSConfig, String pFolderPath);

    /**
     * Only this single-folder overload declares a checked Exception; the collection overload below
     * does not.
     */
    CompletionStage<List<DMSItem>> getContentOfDMSFolder(DMSFolder pFolder, boolean recursive) throws Exception;

    CompletionStage<List<DMSItem>> getContentOfDMSFolder(Collection<DMSFolder> pFolder, boolean extendToSubFolder);

    /**
     * Moving one document answers with a DMSFolder stage, whereas moveFiles and
     * moveFilesToProcessFolder answer with a Boolean.
     */
    CompletionStage<DMSFolder> moveFileToErrorFolder(DMSDocument pDocument, DMSFolder pFolder);

    CompletionStage<DMSFolder> moveFileToProcessedFolder(DMSDocument pDocument, DMSFolder pFolder);

    CompletionStage<DMSFolder> getDocumentErrorFolder(DMSFolder folder);

    CompletionStage<DMSFolder> getDocumentProcessedFolder(DMSFolder folder);

    CompletionStage<DMSFolder> getDocumentProcessFolder(DMSFolder folder);

    CompletionStage<DMSFolder> createFolder(DMSFolder pFolder, String pFolderName, OBUser pUser);


    CompletionStage<Boolean> moveFilesToProcessFolder(DMSFolderInputWay pInputWay, List<DMSItem> pItemList);

    CompletionStage<Boolean> moveFiles(DMSFolder pNewFolder, List<DMSItem> pItemList);

    CompletionStage<DMSItem> renameDMSItem(DMSItem pDMSItem, String pNewName, OBUser pOBUser);
}
