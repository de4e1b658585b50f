/*
 * Sets the operations for working with a remote file server: opening and closing a session, moving
 * between and creating folders, listing, deleting, and uploading or downloading files. Most
 * operations report success as a boolean and wrap transport errors in OBFTPException.
 */
package com.drarotro.common.services.ftp;

import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.ftp.FTPItem;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public interface IFTPService {

    void openConnexion() throws OBFTPException;

    void closeConnexion() throws OBFTPException;

    boolean testConnexion();

    /**
     * In AFTPService this one-argument form always moves from the root.
     */
    boolean changeDirectory(String path) throws OBFTPException;

    boolean changeDirectory(String path, boolean fromRoot) throws OBFTPException;

    boolean createDirectory(String path) throws OBFTPException;

    void createBreadcrumb(String breadcrumb, boolean fromRoot) throws OBFTPException;

    List<FTPItem> listChildren() throws OBFTPException;

    List<FTPItem> listChildren(boolean sortElements) throws OBFTPException;

    boolean deleteFile(String path) throws OBFTPException;

    boolean deleteDirectory(String path) throws OBFTPException;

    boolean uploadFile(InputStream fileInputStream, String outputFileName) throws OBException;

    boolean downloadFile(File tempFile, String remoteFilePath) throws OBException;
}
