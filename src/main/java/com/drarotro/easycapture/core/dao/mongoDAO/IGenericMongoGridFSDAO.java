package com.drarotro.easycapture.core.dao.mongoDAO;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.model.bean.DocumentFile;

import java.io.File;
import java.util.List;

public interface IGenericMongoGridFSDAO extends IOBDAO {

    DocumentFile getById(String id) throws DaoDatabaseException;

    File getTempFileById(String id) throws DaoDatabaseException;

    /**
     * Does nothing for a null or empty id.
     */
    void remove(String id);

    int removeFiles(List<String> fileID);

    /**
     * Deletes the stored files no document bean refers to.
     *
     * @return the number of files deleted
     */
    int removeOrphan(DocumentBeanDao pDocumentBeanDao);
}
