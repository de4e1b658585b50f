package com.drarotro.easycapture.core.services.input.dms;

import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;

/**
 * Interface du service d'absorption
 */
public interface IDMSAbsorptionService {

    /**
     * Retourne le nombre de documents à traiter pour un certain client
     * @param buyerID le client
     * @return le nombre de documents à traiter
     */
    CompletionStage<Map<DMSFolderInputWay, Integer>> getNBDocumentsToAbsorb(String buyerID);

    /**
     * Surveille que des documents aient été déposé dans le dossier de surveillance
     * @param pDMSFolderInputWay dossiers de surveillance
     * @return false si aucun dossier de surveillance n'est fourni
     */
    CompletionStage<Boolean> wathDMSFolders(List<DMSFolderInputWay> pDMSFolderInputWay) throws Exception;

    /**
     * Surveille les dossiers d'absorption du DMS et lance les documents à traiter
     * @param pDMSFolderInputWay fichier surveillés du dms
     */
    CompletionStage<Void> watchDocumentInProcessFolder(List<DMSFolderInputWay> pDMSFolderInputWay);

    /**
     * Moves the document referenced by the input way back through processing and tries to absorb
     * it again; the call returns before the retry finishes.
     */
    void retryDMSDocument(DMSFolderInputWay inputWay);

    /**
     * Envoi des documents pour traitement
     * @param pFile le fichier pdf contenant les pages
     * @param pInputWay le type d'entrée du doc
     * @param pDmsDocuments  information sur le document dbs
     */
    void sendDocuments(File pFile, InputWay pInputWay, DMSDocument pDmsDocuments);

    /**
     * Reloads the DMS configuration used by this service.
     */
    void refreshDMSConfig();
}
