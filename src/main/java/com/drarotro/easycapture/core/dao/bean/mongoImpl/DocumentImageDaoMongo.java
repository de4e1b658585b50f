/*
 * Stores page images of document files in the GridFS bucket "DocumentImage" and tags each one with
 * metadata _idFile set to "<fileId>_<page>". Reads and deletes all go through that tag: getById
 * builds the exact key, removeByFileID matches keys by regex, and orphan cleanup splits the key
 * back into a file id. That file id is passed to DocumentBeanDao.getByFileId to check whether a
 * bean still owns the image. Read failures are wrapped in DaoDatabaseException. The delete methods
 * return how many images they removed.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.model.Filters;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoGridFSDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.InputStream;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.types.ObjectId;

public class DocumentImageDaoMongo extends GenericMongoGridFSDAO implements DocumentImageDao {

    private static final String DOCUMENT_BEAN_NAME = "DocumentImage";
    /**
     * Metadata key holding "<fileId>_<page>"; for example, file "ab12" page 3 gives "ab12_3".
     */
    private static final String COLLECTION_KEY_ID_FILE = "_idFile";

    /**
     * Instantiates a new document image dao mongo.
     *
     * @param host the host
     */
    @Inject
    public DocumentImageDaoMongo(@Assisted final HostContext host) {
        super(host, DOCUMENT_BEAN_NAME);
    }

    @Override
    public DocumentFile getById(final String id, final int page) throws DaoDatabaseException {
        try {
            // Exact match on the composed key. Any failure here or in buildDocumentFile is
            // rethrown as DaoDatabaseException.
            final GridFSFile file = getGridFSFilesBucket().find(Filters.eq("metadata." + COLLECTION_KEY_ID_FILE, id + "_" + page)).first();
            return buildDocumentFile(file);
        } catch (final Exception e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public String save(final DocumentFileInfo fileInfo, final InputStream input, final String idBaseFile, final int page) throws DaoDatabaseException {
        // A null info or stream stores nothing and returns null. The stored content type is always
        // image/jpeg, whatever the file info carries.
        if (fileInfo == null || input == null) {
            return null;
        }
        final Document metadata = new Document(COLLECTION_KEY_ID_FILE, idBaseFile + "_" + page).append("contentType", "image/jpeg");
        final ObjectId result = super.save(fileInfo.getFilename(), input, metadata);
        return result != null ? result.toHexString() : null;
    }

    @Override
    public int removeByFileID(final String id) {
        int deletedFiles = 0;
        // Each image whose key the regex matches is deleted and counted as it is iterated.
        final GridFSFindIterable gridFSFiles = getGridFSFilesBucket().find(Filters.regex("metadata." + COLLECTION_KEY_ID_FILE, Pattern.compile(id + "_*")));
        final Consumer<? super GridFSFile> action = f -> getGridFSFilesBucket().delete(f.getObjectId());
        for (final GridFSFile gridFSFile : gridFSFiles) {
            action.accept(gridFSFile);
            deletedFiles++;
        }
        return deletedFiles;
    }

    @Override
    public int removeByFileIDs(final List<String> ids) {
        // A null or empty list returns 0. Null or empty ids inside the list are skipped, and the
        // counts for the rest are summed from removeByFileID.
        if (ids == null || ids.isEmpty()) {
            return 0;
        } else {
            int deletedFiles = 0;
            for (final String id : ids) {
                if (id != null && !id.isEmpty()) {
                    deletedFiles += removeByFileID(id);
                }
            }
            return deletedFiles;
        }
    }

    // The stored id is "<fileId>_<page>"; returns the part before the first underscore
    private String getFileIDFromDocumentImage(final GridFSFile gridFSDBFile) {
        String idFile = null;
        if (gridFSDBFile.getMetadata() != null) {
            idFile = gridFSDBFile.getMetadata().getString(COLLECTION_KEY_ID_FILE);
        }
        // A missing metadata document or missing key gives null. A key that splits into no parts,
        // such as "_", is returned unchanged.
        if (idFile != null) {
            final String[] idFileSplit = idFile.split("_");
            if (idFileSplit.length > 0) {
                idFile = idFileSplit[0];
            }
        }
        return idFile;
    }

    @Override
    public int removeOrphan(final DocumentBeanDao documentBeanDAO) {
        // Images whose file id can't be read are kept. Each image whose file id has no bean is
        // deleted and counted.
        Integer deletedFiles = 0;
        final GridFSFindIterable fsdbFiles = getGridFSFilesBucket().find();
        for (final GridFSFile gridFSDBFile : fsdbFiles) {
            final String idFile = getFileIDFromDocumentImage(gridFSDBFile);

            if (idFile != null) {
                final DocumentBean bean = documentBeanDAO.getByFileId(idFile);
                if (bean == null) {
                    getGridFSFilesBucket().delete(gridFSDBFile.getObjectId());
                    deletedFiles++;
                }
            }
        }
        return deletedFiles;
    }

}
