package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoGridFSDAO;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.InputStream;

/**
 * GridFS-backed store for document file content; orphans are judged against the given bean DAO.
 */
public interface DocumentFileDao extends IGenericMongoGridFSDAO {
    /**
     * Save file
     * @param file
     * @param inputStream
     * @return ID new document
     */
    String save(DocumentFileInfo file, InputStream inputStream);
    @Override
    int removeOrphan(DocumentBeanDao pDocumentBeanDao);
}
