/*
 * Drives FTPService against a real Apache FtpServer that each test starts in a fresh temporary
 * folder and stops afterwards. The tests open a connexion, build a folder chain with
 * createBreadcrumb, upload with uploadFile and close, then check that the bytes landed under the
 * server's home. The failure cases expect OBFTPException both from a blocked folder chain and from
 * a rejected login.
 */
package com.drarotro.common.services.ftp;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.core.model.output.ftp.FTPOption;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The FTP export step of the document output (AOutputDoc.sendByFTP: createBreadcrumb then
 * uploadFile) against a real FTP server (Apache FtpServer) on 127.0.0.1.
 */
class FTPServiceTest {

    @TempDir
    Path root;
    private FtpServer server;
    private int port;

    @BeforeEach
    void startServer() throws Exception {
        server = TestApplication.startFtpServer(root);
        // The listener was set to port 0, so the port the system actually chose is read back from
        // it after the start.
        port = ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    @Test
    void exportCreatesTheFolderChainAndUploadsTheFile() throws Exception {
        byte[] content = "id;amount\n1;12.50\n".getBytes(StandardCharsets.UTF_8);
        // Connects as the user that startFtpServer creates, with an empty remote folder, so paths
        // start at the login root.
        FTPService ftp = new FTPService(new FTPOption("capture", "secret", "127.0.0.1", "", port, false, false));
        ftp.openConnexion();
        ftp.createBreadcrumb("out/2024/", true);
        assertTrue(ftp.uploadFile(new ByteArrayInputStream(content), "a.csv"));
        // a second export into an existing chain goes back to the root first
        ftp.createBreadcrumb("out/2025", true);
        assertTrue(ftp.uploadFile(new ByteArrayInputStream(content), "b.csv"));
        ftp.closeConnexion();

        // The server's home is root, so "out/2024/a.csv" on the server is root/out/2024/a.csv
        // here; the trailing slash of the first chain made no difference.
        assertArrayEquals(content, Files.readAllBytes(root.resolve("out/2024/a.csv")));
        assertArrayEquals(content, Files.readAllBytes(root.resolve("out/2025/b.csv")));
    }

    @Test
    void aReopenedConnexionListsTheLoginRootWithAnEmptyBreadcrumb() throws Exception {
        FTPService ftp = new FTPService(new FTPOption("capture", "secret", "127.0.0.1", "", port, false, false));
        ftp.openConnexion();
        ftp.createBreadcrumb("out/2024", true);
        ftp.closeConnexion();
        ftp.openConnexion();
        // the server lists the login root again: "out" is at "/out"
        assertEquals("/out", ftp.listChildren().get(0).getNameWithBreadCrumb());
        ftp.closeConnexion();
    }

    @Test
    void createBreadcrumbFailsWhenAFileStandsWhereAFolderIsExpected() throws Exception {
        // A plain file named "out" in the home makes it impossible to create the "out" folder of
        // the chain.
        Files.writeString(root.resolve("out"), "not a folder");
        FTPService ftp = new FTPService(new FTPOption("capture", "secret", "127.0.0.1", "", port, false, false));
        ftp.openConnexion();
        assertThrows(OBFTPException.class, () -> ftp.createBreadcrumb("out/2024", true));
        ftp.closeConnexion();
    }

    @Test
    void openConnexionFailsWhenTheServerRejectsTheLogin() {
        // Only the password "secret" is registered, so this login is refused before any transfer.
        FTPService ftp = new FTPService(new FTPOption("capture", "wrong", "127.0.0.1", "", port, false, false));
        assertThrows(OBFTPException.class, ftp::openConnexion);
    }
}
