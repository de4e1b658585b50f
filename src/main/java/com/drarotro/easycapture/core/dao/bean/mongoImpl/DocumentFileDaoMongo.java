/*
 * Stores original document files in the GridFS bucket "DocumentFile" and hands back their ids as
 * hex strings, the form DocumentBeanDao.getByFileId looks up. Orphan cleanup walks every stored
 * file, asks that DAO for the owning bean, and deletes files no bean refers to.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.BasicDBObject;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoGridFSDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.InputStream;

import org.bson.Document;
import org.bson.types.ObjectId;

/**
 * The Class DocumentFileDaoMongo.
 */
public class DocumentFileDaoMongo extends GenericMongoGridFSDAO implements DocumentFileDao {

    private static final String DOCUMENT_BEAN_NAME = "DocumentFile";

    /**
     * Instantiates a new document file dao mongo.
     *
     * @param host the host
     */
    @Inject
    public DocumentFileDaoMongo(@Assisted final HostContext host) {
        super(host, DOCUMENT_BEAN_NAME);
    }

    @Override
    public String save(final DocumentFileInfo fileInfo, final InputStream input) {
        // A null file info stores nothing and returns null. Otherwise the content type is written
        // into the GridFS metadata.
        if (fileInfo == null) {
            return null;
        }
        final ObjectId id = super.save(fileInfo.getFilename(), input, new Document("contentType", fileInfo.getContentType()));
        // A null id from the parent save gives a null result instead of a hex string.
        return id != null ? id.toHexString() : null;
    }

    @Override
    public int removeOrphan(final DocumentBeanDao pDocumentBeanDao) {
        int i = 0;
        // The empty BasicDBObject filter matches every file in the bucket. Each file without an
        // owning bean is deleted, and the count of deletions is returned.
        final GridFSFindIterable fsdbFiles = getGridFSFilesBucket().find(new BasicDBObject());
        for (final GridFSFile gridFSDBFile : fsdbFiles) {
            final String idFile = gridFSDBFile.getObjectId().toHexString();

            final DocumentBean bean = pDocumentBeanDao.getByFileId(idFile);
            if (bean == null) {
                getGridFSFilesBucket().delete(gridFSDBFile.getObjectId());
                i++;
            }
        }
        return i;
    }

}
