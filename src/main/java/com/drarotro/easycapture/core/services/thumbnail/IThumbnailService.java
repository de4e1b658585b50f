package com.drarotro.easycapture.core.services.thumbnail;

import java.io.File;

/**
 * The object with this interface save the thumbnails of the docs
 *
 */
public interface IThumbnailService
{
	/**
	 * Save the file img as thumbnail of a page of the source file
	 * @param pImgFile
	 * @param pNumPage
	 * @param pDocID
	 * @return true if the saving worked
	 */
	public boolean saveThumbnail(File pImgFile, int pNumPage, String pDocID);
}
