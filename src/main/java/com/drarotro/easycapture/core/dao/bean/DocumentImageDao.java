/*
 * Contract for storing document page images on top of the GridFS DAO base. An image is saved
 * against a parent file id and a page number, read back by id and page, and removed for one file
 * id or a list of them.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoGridFSDAO;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.InputStream;
import java.util.List;

public interface DocumentImageDao extends IGenericMongoGridFSDAO {
    DocumentFile getById(String id, int page) throws DaoDatabaseException;
    String save(DocumentFileInfo fileInfo, InputStream inputStream, String idFile, int page) throws DaoDatabaseException;
    int removeByFileID(String idFile);
    int removeByFileIDs(List<String> idFiles);
    @Override
    int removeOrphan(DocumentBeanDao pDocumentBeanDao);
}
