/*
 * Implements the file service with the Apache Commons Net FTP client. openConnexion builds the
 * client through the overridable createClient, connects, picks active or passive mode and logs in,
 * and every later call works through that one client. When no client is open, most operations
 * return false, and listing returns an empty list. changeDirectory turns a move from the root into
 * a relative path that climbs one "../" per breadcrumb entry, and it records the move in the
 * breadcrumb only after the server accepts it.
 */
package com.drarotro.common.services.ftp;

import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.ftp.FTPDocument;
import com.drarotro.easycapture.core.model.ftp.FTPFolder;
import com.drarotro.easycapture.core.model.ftp.FTPItem;
import com.drarotro.easycapture.core.model.output.ftp.FTPOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPService extends AFTPService {

    private final FTPOption ftpOption;
    protected FTPClient ftpClient = null;

    public FTPService(final FTPOption ftpOption) {
        this.ftpOption = ftpOption;
    }

    @Override
    public void openConnexion() throws OBFTPException {
        // A second open while a client exists does nothing, even if that client's connection has
        // since dropped.
        if (this.ftpClient != null)
            return;

        // Subclasses swap in their own client here, as FTPSService does.
        this.ftpClient = this.createClient();

        try {
            this.ftpClient.connect(this.ftpOption.getHostName(), this.ftpOption.getPort());

            if (this.ftpOption.getActiveMode())
                this.ftpClient.enterLocalActiveMode();
            else
                this.ftpClient.enterLocalPassiveMode();

            // Login is skipped for an empty login, and a rejected login fails the open.
            if (this.ftpOption.getLogin() != null && !this.ftpOption.getLogin().isEmpty()
                    && !this.ftpClient.login(this.ftpOption.getLogin(), this.ftpOption.getPassword()))
                throw new IOException("Login rejected by server");
        } catch (final IOException e) {
            // On any failure the half-open client is disconnected and dropped, so a later open
            // starts from scratch.
            try {
                if (this.ftpClient.isConnected())
                    this.ftpClient.disconnect();
            } catch (final IOException ignored) {
            }
            this.ftpClient = null;
            throw new OBFTPException("Can not open ftp connexion", e);
        }
    }

    protected FTPClient createClient() {

        return new FTPClient();
    }

    @Override
    public void closeConnexion() throws OBFTPException {
        if (this.ftpClient == null)
            return;

        try {
            this.ftpClient.disconnect();
            // Cleared only after a successful disconnect, so a failed disconnect leaves the client
            // set. A new session starts at the login root, so the breadcrumb is emptied too.
            this.ftpClient = null;
            this.breadCrumb = new ArrayList<>();
        } catch (final IOException e) {
            throw new OBFTPException("Can not open ftp connexion", e);
        }
    }

    @Override
    public boolean testConnexion() {
        if (this.ftpClient == null)
            return false;

        // Only the last reply code received is checked; no new request is sent to the server.
        return FTPReply.isPositiveCompletion(this.ftpClient.getReplyCode());
    }

    @Override
    public boolean changeDirectory(final String path, final boolean pfromRoot) throws OBFTPException {
        try {
            // For example, with breadcrumb [a, b] and path "/c" from the root, "c" becomes
            // "../../c", which climbs to the root and then goes down. Path "/" becomes "../../".
            final StringBuilder pathBuilder = new StringBuilder(handlePathStart(path));
            if (pfromRoot)
                for (final String ignored : this.getBreadcrumb())
                    pathBuilder.insert(0, "../");

            // Short-circuiting means a missing client or a refused move returns false and leaves
            // the breadcrumb untouched.
            return this.ftpClient != null
                    && this.ftpClient.changeWorkingDirectory(pathBuilder.toString())
                    && super.changeDirectory(path, pfromRoot);
        } catch (final IOException e) {
            throw new OBFTPException("Can not change directory to : " + path, e);
        }
    }

    private static String handlePathStart(String path) {
        // Only one leading slash is removed, so "/a" becomes "a" and resolves against the working
        // directory, while "//a" becomes "/a".
        if (path != null && path.indexOf("/") == 0) path = path.substring(1);
        return path;
    }

    @Override
    public boolean createDirectory(final String path) throws OBFTPException {
        try {
            return this.ftpClient != null && this.ftpClient.makeDirectory(path);
        } catch (final IOException e) {
            throw new OBFTPException("Can not create directory to : " + path, e);
        }
    }

    /**
     * Each item takes its name and timestamp from the listing entry and the current breadcrumb as
     * its location.
     */
    public FTPItem createFTPItem(final FTPFile pFTPObject) {
        if (pFTPObject == null)
            return null;

        if (pFTPObject.isDirectory())
            return new FTPFolder(pFTPObject.getName(), pFTPObject.getTimestamp().getTime(), this.getBreadcrumb());

        return new FTPDocument(pFTPObject.getName(), pFTPObject.getTimestamp().getTime(), this.getBreadcrumb());
    }

    @Override
    public List<FTPItem> listChildren() throws OBFTPException {
        try {
            if (this.ftpClient == null)
                return Collections.emptyList();

            // Lists the server's current working directory. A null entry maps to null and is
            // filtered out.
            return Arrays.stream(this.ftpClient.listFiles())
                    .map(this::createFTPItem)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

        } catch (final IOException e) {
            throw new OBFTPException("Can not list files", e);
        }
    }

    @Override
    public boolean deleteFile(final String path) throws OBFTPException {
        try {
            return this.ftpClient != null && this.ftpClient.deleteFile(path);
        } catch (final IOException e) {
            throw new OBFTPException("Can not list delete file : " + path, e);
        }
    }

    @Override
    public boolean deleteDirectory(final String path) throws OBFTPException {
        try {
            return this.ftpClient != null && this.ftpClient.removeDirectory(path);
        } catch (final IOException e) {
            throw new OBFTPException("Can not list delete directory : " + path, e);
        }
    }

    @Override
    public boolean uploadFile(final InputStream fileInputStream, final String outputFileName) throws OBException {
        // The caller hands over the stream: it is closed here in every case, and any upload error
        // is thrown only after that close.
        boolean success = false;

        OBException exception = null;

        try {
            // Binary mode sends the bytes as they are, with no line-ending conversion.
            this.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            success = this.ftpClient.storeFile(handlePathStart(outputFileName), fileInputStream);
        } catch (final IOException e) {
            exception = new OBFTPException("Can not upload file to ftp", e);
        } finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (final IOException ignored) {
            }
        }

        if (exception != null)
            throw exception;

        return success;
    }

    @Override
    public boolean downloadFile(final File tempFile, final String remoteFilePath) throws OBException {
        // A null local file gives false without contacting the server.
        if (tempFile == null)
            return false;

        boolean success = false;
        FileOutputStream out = null;
        OBException exception = null;

        try {
            this.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            // Opening the stream creates or truncates the local file before the transfer, so a
            // failed download can leave it empty or partial.
            out = new FileOutputStream(tempFile);
            success = this.ftpClient.retrieveFile(handlePathStart(remoteFilePath), out);
        } catch (final IOException e) {
            exception = new OBFTPException("Can not download file from ftp : " + remoteFilePath, e);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (final IOException ignored) {
            }
        }

        // The error is held until the stream is closed, then rethrown.
        if (exception != null)
            throw exception;

        return success;
    }
}
