/*
 * Covers four ways a document arrives, each in its own host context so their stored beans stay
 * apart: a watched local folder, a DMS folder, a direct upload and a retry from the error folder.
 * The watched-folder and DMS tests send RefreshInputCommand and wait a fixed time, then check that
 * nothing was taken while no licence exists; the DMS test then calls the absorption service
 * directly. awaitOneBean polls for the single expected DocumentBean and readStored reads its
 * stored file, so its bytes can be compared with PDF.
 */
package com.drarotro.easycapture.core.input;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.input.RefreshInputCommand;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSConnectionType;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.document.IDocumentErrorServiceFactory;
import com.drarotro.easycapture.core.services.input.dms.IDMSAbsorptionServiceFactory;
import com.drarotro.easycapture.core.services.input.manual.IDirectUploadAbsorptionServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.google.common.collect.Lists;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.dms.DMSStandIn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Documents coming in: the watched folder of a buyer (behind the licence check of its watcher, and
 * no licence can be had here), the DMS folder (its watcher refuses as well; past the check the
 * absorption service it hands on to), the direct upload, which stores the file and its DocumentBean
 * and hands it to the preprocessing, and the retry of a file left in the error folder.
 */
class DocumentInputTest {

    /**
     * A minimal text of a PDF header and end marker, encoded as US-ASCII; every stored copy is
     * compared with these bytes.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    /**
     * JUnit gives each test a new directory, removed afterwards, for the watched folders and the
     * upload.
     */
    @TempDir
    Path dir;

    @Test
    void watchedFolderAbsorbsNothingWithoutLicence() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("cio-watched");
            // Precondition for the rest of this test: the context holds no licence information.
            assertNull(hostContext.getAuthenticationContext().getLicencesInfo());
            Path watched = dir.resolve("scans");
            Buyer buyer = new Buyer();
            buyer.setName("Buyer");
            // The input way is saved before its folder exists; the folder and file are made
            // afterwards.
            buyer.setInputWays(new ArrayList<>(List.of(new LocalFolderInputWay(watched.toString()))));
            app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);
            Files.createDirectories(watched);
            Files.write(watched.resolve("invoice.pdf"), PDF);

            ActorRef<OBCommand> capture = app.instanceOf(Injector.class).getInstance(Key.get(new TypeLiteral<ActorRef<OBCommand>>() {}));
            // tell expects no reply, so the result can only be seen by waiting.
            capture.tell(new RefreshInputCommand(hostContext));
            Thread.sleep(12_000); // more than two polls of the watcher (5 s)

            // After the wait the file is still in place and no DocumentBean exists, so nothing was
            // absorbed.
            assertTrue(Files.exists(watched.resolve("invoice.pdf")));
            assertEquals(0, Lists.newArrayList(app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext).getAll()).size());
        }
    }

    @Test
    void uploadedFileBecomesAStoredDocumentSentToPreprocess() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("cio-upload");
            Buyer buyer = new Buyer();
            buyer.setName("Buyer");
            // The buyer has no input ways; the upload names it through DirectUploadInputWay
            // instead.
            buyer.setInputWays(new ArrayList<>());
            app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);
            Path upload = dir.resolve("upload-123.pdf");
            Files.write(upload, PDF);

            // The file on disk is upload-123.pdf while invoice.pdf is passed as the name.
            app.instanceOf(IDirectUploadAbsorptionServiceFactory.class).create(hostContext)
                    .processFile(upload.toFile(), new DirectUploadInputWay(buyer.getIdString(), buyer.getName()), "invoice.pdf", false, OBUser.getSystemUser());

            // Read right after processFile returns, with no waiting, so exactly one bean must
            // already exist.
            List<DocumentBean> beans = Lists.newArrayList(app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext).getAll());
            assertEquals(1, beans.size());
            DocumentBean bean = beans.get(0);
            assertNotNull(bean.getFileId());
            // The stored file must hold the uploaded bytes unchanged.
            assertArrayEquals(PDF, readStored(app, hostContext, bean.getFileId()));
            // handed to the preprocessing: the file is registered as processing until it calls back
            assertTrue(hostContext.getFileProcessingContext().getNbProcessingFile() > 0
                    || app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext).getById(bean.getIdString()).getState() != bean.getState());
        }
    }

    @Test
    void dmsFolderIsWatchedBehindTheLicenceAndItsDocumentsAbsorbed() throws Exception {
        try (TestApplication app = TestApplication.start();
             DMSStandIn dms = new DMSStandIn(0, "capture", "secret", "key").start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("cio-dms");
            // Same DMS settings as in the DMS login test except the first boolean, which is true
            // here.
            DMSConfig dmsConfig = new DMSConfig(new ObjectId(), "127.0.0.1", "http://", String.valueOf(dms.getPort()), "capture", "secret",
                    "DMS", true, false, false, null, false, DMSConnectionType.Basic_Authentification, null, null);
            app.instanceOf(DMSConfigDAOFactory.class).create(hostContext).save(dmsConfig);
            DMSStandIn.Item scans = dms.addFolder(DMSStandIn.ROOT_FOLDER_ID, "Scans");
            // The document is created inside Scans; its parent field is read later to see where it
            // went.
            DMSStandIn.Item document = dms.addDocument(scans.id, "invoice", "pdf", PDF);
            // The way refers to the folder by its DMS id and to the config by its id.
            DMSFolderInputWay way = new DMSFolderInputWay(new DMSFolder(scans.id, "Scans", dmsConfig.getIdString()), null);
            Buyer buyer = new Buyer();
            buyer.setName("Buyer");
            buyer.setInputWays(new ArrayList<>(List.of(way)));
            app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);

            // the watcher of the DMS config (auto scan) refuses to watch without a licence
            ActorRef<OBCommand> capture = app.instanceOf(Injector.class).getInstance(Key.get(new TypeLiteral<ActorRef<OBCommand>>() {}));
            capture.tell(new RefreshInputCommand(hostContext));
            // After six seconds the document's parent must still be Scans and no bean may exist.
            Thread.sleep(6_000);
            assertEquals(scans.id, document.parent);
            assertEquals(0, Lists.newArrayList(app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext).getAll()).size());

            // past the check the watcher hands the ways to the absorption service
            app.instanceOf(IDMSAbsorptionServiceFactory.class).create(hostContext).wathDMSFolders(List.of(way)).toCompletableFuture().get(30, TimeUnit.SECONDS);

            // Waits for the single bean made from the DMS document.
            DocumentBean bean = awaitOneBean(app, hostContext);
            assertArrayEquals(PDF, readStored(app, hostContext, bean.getFileId()));
            // moved out of the watched folder into its process (or processed) sub-folder
            assertEquals(scans.id, dms.items.get(document.parent).parent);
        }
    }

    @Test
    void fileInTheErrorFolderIsRetriedAndAbsorbed() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("cio-retry");
            Path watched = dir.resolve("scans");
            Buyer buyer = new Buyer();
            buyer.setName("Buyer");
            buyer.setInputWays(new ArrayList<>(List.of(new LocalFolderInputWay(watched.toString()))));
            app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);
            // The error folder name is the folder.error message of this context, so the path
            // follows the context's messages.
            Path errorFolder = watched.resolve(app.instanceOf(IMessagesI18nFactory.class).create(hostContext).getMessage("folder.error"));
            Files.createDirectories(errorFolder);
            Files.write(errorFolder.resolve("invoice.pdf"), PDF);
            ActorRef<OBCommand> capture = app.instanceOf(Injector.class).getInstance(Key.get(new TypeLiteral<ActorRef<OBCommand>>() {}));
            capture.tell(new RefreshInputCommand(hostContext));
            Thread.sleep(1_000);

            var errorService = app.instanceOf(IDocumentErrorServiceFactory.class).create(hostContext);
            // The stream is collected into a list, which must hold exactly one document, the file
            // written above.
            List<DocumentInformation> inError = errorService.getDocumentInError().toCompletableFuture().get(30, TimeUnit.SECONDS).collect(Collectors.toList());
            assertEquals(1, inError.size());
            // The same list is handed back to be retried as the system user.
            errorService.retryToHandleErrorDocument(inError, OBUser.getSystemUser());

            DocumentBean bean = awaitOneBean(app, hostContext);
            assertEquals("invoice.pdf", bean.getFilename());
            assertArrayEquals(PDF, readStored(app, hostContext, bean.getFileId()));
            // The file must have left the error folder.
            assertFalse(Files.exists(errorFolder.resolve("invoice.pdf")));
        }
    }

    /**
     * Reads all beans up to 100 times, 200 ms apart, about 20 s, stopping at the first non-empty
     * read; it then requires exactly one bean, so two beans fail as well as none.
     */
    private static DocumentBean awaitOneBean(TestApplication app, HostContext hostContext) throws InterruptedException {
        List<DocumentBean> beans = List.of();
        for (int i = 0; i < 100 && beans.isEmpty(); i++) {
            Thread.sleep(200);
            beans = Lists.newArrayList(app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext).getAll());
        }
        assertEquals(1, beans.size());
        return beans.get(0);
    }

    /**
     * Looks the stored file up by id through the DocumentFileDao and returns all its bytes; an
     * IOException from reading passes to the caller.
     */
    private static byte[] readStored(TestApplication app, HostContext hostContext, String fileId) throws IOException {
        return Files.readAllBytes(app.instanceOf(DocumentFileDaoFactory.class).create(hostContext).getTempFileById(fileId).toPath());
    }
}
