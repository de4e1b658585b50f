/*
 * Stores and reads files in a GridFS bucket named by collectionName and returns them as
 * DocumentFile objects or temporary files. save uploads a stream and requires metadata that
 * carries the content type. getById reads that content type back for the caller. Lookups,
 * temp-file copies and removals all convert the string id to an ObjectId first. The two read
 * methods wrap every failure, including a malformed id, in DaoDatabaseException.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.bean.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;

public abstract class GenericMongoGridFSDAO implements IGenericMongoGridFSDAO {

	public static final String CONTENT_TYPE_FIELD = "contentType";

	private final GridFSBucket gridFSFilesBucket;

	protected GenericMongoGridFSDAO(HostContext hostContext, String collectionName) {

		// With no database the bucket stays null and no file operation can run.
		gridFSFilesBucket = hostContext.getMongoDataBase() != null
			? GridFSBuckets.create(hostContext.getMongoDataBase(), collectionName)
			: null;
	}

	@Override
	public void initCollection() {
	}

	public GridFSBucket getGridFSFilesBucket() {
		return gridFSFilesBucket;
	}

	@Override
	public DocumentFile getById(String id) throws DaoDatabaseException {
		try {
			// Returns null from buildDocumentFile when no file has this id.
			GridFSFile gFSFile = gridFSFilesBucket.find(Filters.eq("_id", new ObjectId(id))).first();
			return buildDocumentFile(gFSFile);
		} catch (Exception e) {
			throw new DaoDatabaseException(e);
		}
	}

	protected DocumentFile buildDocumentFile(GridFSFile gFSFile) throws IOException {
		if (gFSFile == null) {
			return null;
		}

		// The content type comes from the upload metadata and is null when the file has no
		// metadata. The returned object holds a download stream that is already open.
		return new DocumentFile(gFSFile.getId().toString(), gFSFile.getFilename(), gFSFile.getLength(),
			gFSFile.getMetadata() != null ? gFSFile.getMetadata().getString(CONTENT_TYPE_FIELD) : null,
			gridFSFilesBucket.openDownloadStream(gFSFile.getObjectId()));
	}

	@Override
	public File getTempFileById(String id) throws DaoDatabaseException {
		File tempFile = null;
		try {
			ObjectId objectIdentifier = new ObjectId(id);
			GridFSFile gFSFile = gridFSFilesBucket.find(Filters.eq("_id", objectIdentifier)).first();

			if (gFSFile == null) {
				return null;
			}

			// The temp file is named from the id with a .pdf suffix.
			tempFile = OBFileUtil.createFileInTempFolder(id, ".pdf");
			try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile); ) {
				gridFSFilesBucket.downloadToStream(objectIdentifier, fileOutputStream);
				fileOutputStream.flush();
			}
			return tempFile;
		} catch (Exception e) {
			// Removes a partly written copy before rethrowing. If the failure came before the file
			// was created, tempFile is still null and nothing is deleted.
			if (tempFile != null) {
				tempFile.delete();
			}
			throw new DaoDatabaseException(e);
		}
	}

	protected ObjectId save(String fileName, InputStream input, Document metadata) {

		// Returns null and uploads nothing unless the name, the stream and metadata containing
		// contentType are all present.
		if (fileName == null || fileName.isEmpty() || input == null || metadata == null
			|| !metadata.containsKey(CONTENT_TYPE_FIELD)) {
			return null;
		}

		GridFSUploadOptions options = new GridFSUploadOptions().metadata(metadata);
		ObjectId objectId = gridFSFilesBucket.uploadFromStream(fileName, input, options);
		try {
			// The input stream is closed after the upload, and errors while closing are ignored.
			input.close();
		} catch (IOException e) {
			// Do nothing
		}
		return objectId;
	}

	@Override
	public void remove(String id) {
		if (id == null || id.isEmpty()) {
			return;
		}
		gridFSFilesBucket.find(Filters.eq("_id", new ObjectId(id)))
			.forEach(f -> gridFSFilesBucket.delete(f.getObjectId()));
	}

	@Override
	public int removeFiles(List<String> fileID) {
		if (fileID == null || fileID.isEmpty()) {
			return 0;
		}
		fileID.stream().filter(i -> i != null && !i.isEmpty()).forEach(this::remove);
		// The count is the size of the list, so it includes any null or empty entries that were
		// skipped.
		return fileID.size();
	}
}
