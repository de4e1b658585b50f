/*
 * Holds a document's content stream with its ID and file metadata so the content can be read again
 * from the start. setContent wraps the stream in a BufferedInputStream and marks it with an
 * Integer.MAX_VALUE read limit. getContent resets to that mark before returning, so each caller
 * begins at the marked position, with everything read so far kept in the buffer.
 */
package com.drarotro.easycapture.core.model.bean;

import com.drarotro.common.utils.DataUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DocumentFile extends DocumentFileInfo {

	private String		id;
	private InputStream	content;

	public DocumentFile(String id, String filename, long fileSize, String contentType, InputStream content) throws IOException {
		super(filename, fileSize);
		this.setContentType(contentType);
		this.id = id;
		this.setContent(content);
	}

	public DocumentFile(String id, InputStream content, DocumentFileInfo docFileInfo) throws IOException {
		super(docFileInfo.getFilename(), docFileInfo.getFileSize());
		this.setContentType(docFileInfo.getContentType());
		this.id = id;
		this.setContent(content);
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the content
	 * @throws IOException
	 */
	public InputStream getContent() throws IOException {
		// Rewinds to the mark set in setContent; every caller shares this one stream, so reads by
		// one caller move the position for the next until it calls getContent again.
		this.content.reset();
		return this.content;
	}

	/**
	 * @param content the content to set
	 * @throws IOException
	 */
	public void setContent(InputStream content) throws IOException {
		// An existing BufferedInputStream is kept as is so the mark is placed on it directly.
		if (content instanceof BufferedInputStream) {
			this.content = content;
		} else {
			this.content = new BufferedInputStream(content);
		}
		// The Integer.MAX_VALUE limit lets the buffer grow to hold all bytes read, so reset stays
		// valid for content up to that size.
		this.content.mark(Integer.MAX_VALUE);
		this.content.reset();
	}

	public void normalizeFilename() {
		String filename = this.getFilename();

		if (filename != null && !filename.isEmpty()) {
			// Replaces with "_" through DataUtil; null or empty filenames are left as they are.
			this.setFilename(DataUtil.replaceAllNonAlphanum(filename, "_"));
		}
	}

}
