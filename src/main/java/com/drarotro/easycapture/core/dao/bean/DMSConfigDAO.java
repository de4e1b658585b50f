package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

/**
 * Adds a cleanup step, to run when a document type is deleted, to the generic DMSConfig store.
 */
public interface DMSConfigDAO extends IGenericMongoDAO<DMSConfig> {

    /**
     * Remove all documents type link (dmsType documentType) for the docType
     * @param pDocTypeID The id of the deleted docType.
     */
    void cleanDocType(String pDocTypeID);
}
