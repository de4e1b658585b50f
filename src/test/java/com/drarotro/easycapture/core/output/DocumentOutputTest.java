package com.drarotro.easycapture.core.output;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.input.DirectUploadInputWay;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.connectors.output.WindowsFolderConnector;
import com.drarotro.easycapture.core.model.output.ftp.FTPOption;
import com.drarotro.easycapture.core.model.output.gateway.ADocumentConnector;
import com.drarotro.easycapture.core.model.output.gateway.FileConnector;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSConnectionType;
import com.drarotro.easycapture.core.model.output.dms.DMSConnector;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentEditionServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentService;
import com.drarotro.easycapture.core.services.document.IDocumentServiceFactory;
import com.drarotro.easycapture.core.services.output.document.IOutputFileFactory;
import com.drarotro.easycapture.core.services.output.dms.IOutputDMSFactory;
import com.drarotro.easycapture.core.services.output.folder.IOutputFolderFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.dms.DMSStandIn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A processed document output through its connector: to a folder (paths from the XSL files of
 * conf/OutputFolder) and to the DMS stand-in (upload with the bound metadata).
 */
class DocumentOutputTest {

    /**
     * A minimal PDF header and end-of-file marker encoded as US-ASCII; every output assertion
     * compares the delivered bytes with this array, so each output path must pass the file through
     * unchanged.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    /**
     * JUnit gives each test a fresh directory: storedBean writes invoice.pdf here, and the folder
     * and FTP tests put their destinations under it too.
     */
    @TempDir
    Path dir;

    @Test
    void documentIsWrittenToTheFolderAndSentToTheDMS() throws Exception {
        try (TestApplication app = TestApplication.start();
             DMSStandIn dms = new DMSStandIn(0, "capture", "secret", "key").start()) {
            // the folder XSLs write under their "folder" parameter: point it at the test folder
            Path out = dir.resolve("out");
            for (String xsl : List.of("PdfFileName.xsl", "XmlFileName.xsl")) {
                Path file = app.home().resolve("conf/OutputFolder/" + xsl);
                // Replaces the quoted literal 'export' with the quoted absolute path of out,
                // rewriting the XSL in the application home; this must run before the folder
                // output, which reads these XSLs to build its paths.
                Files.writeString(file, Files.readString(file).replace("'export'", "'" + out + "'"));
            }
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("cio");
            DMSConfig dmsConfig = new DMSConfig(new ObjectId(), "127.0.0.1", "http://", String.valueOf(dms.getPort()), "capture", "secret",
                    "DMS", false, false, false, null, false, DMSConnectionType.Basic_Authentification, null, null);
            app.instanceOf(DMSConfigDAOFactory.class).create(hostContext).save(dmsConfig);
            DocumentBean bean = storedBean(app, hostContext);

            WindowsFolderConnector folder = new WindowsFolderConnector();
            folder.setId(new ObjectId());
            // The folder connector carries only a fresh id; the written files are named after the
            // bean id, as the next assertions check for the .pdf and .xml outputs.
            DocumentOutputFolder folderOutput = (DocumentOutputFolder) app.instanceOf(IOutputFolderFactory.class).create(hostContext).apply(bean, OBUser.getSystemUser(), folder);

            assertEquals(DocumentOutput.STATE.SENT, folderOutput.getState());
            assertArrayEquals(PDF, Files.readAllBytes(out.resolve(bean.getIdString() + ".pdf")));
            // The XML output must carry an Id attribute equal to the bean id, which shows the XSL
            // was applied to this document.
            assertTrue(Files.readString(out.resolve(bean.getIdString() + ".xml")).contains("Id=\"" + bean.getIdString() + "\""));

            DMSConnector connector = new DMSConnector();
            connector.setId(new ObjectId());
            connector.setDmsConfigID(dmsConfig.getIdString());
            List<DMSMetadataBind> bindings = new ArrayList<>();
            // Each binding maps a DMS metadata id to a document index; the assertions below expect
            // the buyer name "Buyer" under m-buyer and the document number as a decimal string
            // under m-number.
            bindings.add(new DMSMetadataBind("m-buyer", "Buyer", DocIndexType.VARCHAR, false, "BUYER_INDEX"));
            bindings.add(new DMSMetadataBind("m-number", "Number", DocIndexType.VARCHAR, false, "DOCUMENT_NUMBER"));
            connector.setDmsTypeBind(new DMSTypeBind("T-invoice", "Invoice", null, bindings, false, null, null, null, null));
            DocumentOutputDMS dmsOutput = app.instanceOf(IOutputDMSFactory.class).create(hostContext).apply(bean, OBUser.getSystemUser(), connector);

            assertEquals(DocumentOutput.STATE.SENT, dmsOutput.getState());
            DMSStandIn.Item sent = dms.items.get(dmsOutput.getIdDMSDocument());
            assertArrayEquals(PDF, sent.content);
            assertEquals("T-invoice", sent.typeId);
            assertEquals("Buyer", sent.metadatas.get("m-buyer"));
            assertEquals(Long.toString(bean.getDocumentNumber()), sent.metadatas.get("m-number"));
        }
    }

    @Test
    void documentLockedFromAWindowsClientIsUnlockedForItsUser() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("cio-unlock");
            DocumentBean bean = storedBean(app, hostContext);
            bean.setLocked(true);
            // The Java literal holds a single backslash, giving a domain-style user id;
            // unlockFromUser is later called with this same id and the editing name.
            bean.setUserEditingID("PC\\capture");
            bean.setUserEditingName("anna");
            app.instanceOf(IDocumentBeanServiceFactory.class).create(hostContext).saveDocumentBean(bean);

            IDocumentService documentService = app.instanceOf(IDocumentServiceFactory.class).create(hostContext);
            // One unlocked document is expected because this test's host context differs from the
            // other tests' and holds only the bean saved above.
            assertEquals(1, documentService.unlockFromUser("anna", "PC\\capture"));
            assertFalse(documentService.getDocument(bean.getIdString()).isLocked());
        }
    }

    @Test
    void documentFileIsSentByFTPUnderItsPathWithTheConnectorEncoding() throws Exception {
        // The server starts before the application and outside the try, so the finally block can
        // stop it after the application closes or a step fails.
        FtpServer server = TestApplication.startFtpServer(dir.resolve("ftp"));
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("cio-ftp");
            DocumentBean bean = storedBean(app, hostContext);
            FileConnector connector = new FileConnector();
            connector.setId(new ObjectId());
            connector.setDestinationOutput(ADocumentConnector.DESTINATION_OUTPUT.FTP);
            // The port is read from the server's "default" listener; the credentials must match
            // those that startFtpServer accepts.
            connector.setFtpOption(new FTPOption("capture", "secret", "127.0.0.1", "", ((DefaultFtpServer) server).getListener("default").getPort(), false, false));
            connector.setPathModel("out/invoice.pdf");
            // Although UTF-16 is set, the assertion below expects byte-identical content, so the
            // encoding must not transcode the PDF bytes.
            connector.setEncoding("UTF-16");

            DocumentOutput output = app.instanceOf(IOutputFileFactory.class).create(hostContext).apply(bean, OBUser.getSystemUser(), connector);

            assertEquals(DocumentOutput.STATE.SENT, output.getState());
            // The path model out/invoice.pdf is resolved against the FTP root, which is the ftp
            // folder of the temp directory.
            assertArrayEquals(PDF, Files.readAllBytes(dir.resolve("ftp/out/invoice.pdf")));
        } finally {
            server.stop();
        }
    }

    /**
     * Saves the buyer first so it has an id for the input way, writes PDF to invoice.pdf, and
     * stores the file through the edition service before saving the bean, so the saved bean
     * already carries the returned file id; the empty FlatDocumentIndexes gives the outputs an
     * index set to read.
     */
    private DocumentBean storedBean(TestApplication app, HostContext hostContext) throws Exception {
        Buyer buyer = new Buyer();
        buyer.setName("Buyer");
        app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);
        Path file = dir.resolve("invoice.pdf");
        Files.write(file, PDF);
        DocumentBean bean = new DocumentBean(file.toFile(), new DirectUploadInputWay(buyer.getIdString(), buyer.getName()));
        bean.setBuyer(buyer);
        bean.setFlatDocumentIndexes(new FlatDocumentIndexes());
        bean.setFileId(app.instanceOf(IDocumentEditionServiceFactory.class).create(hostContext).saveDocumentFile(bean, file.toFile(), false));
        app.instanceOf(IDocumentBeanServiceFactory.class).create(hostContext).saveDocumentBean(bean);
        return bean;
    }
}
