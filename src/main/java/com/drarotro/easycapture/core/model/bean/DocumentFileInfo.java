/*
 * Describes a stored file; name and size come from the constructor, while content type starts
 * null.
 */
package com.drarotro.easycapture.core.model.bean;

/**
 * Name, size and content type of a stored file.
 */
public class DocumentFileInfo {

	private String	filename;
	/**
	 * Has no setter, so the size is fixed once the object is built.
	 */
	private long	fileSize;
	/**
	 * Not set by the constructor; null until setContentType is called.
	 */
	private String	contentType;

	public DocumentFileInfo(String filename, long fileSize) {
		this.filename = filename;
		this.fileSize = fileSize;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
