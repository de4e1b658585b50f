package com.drarotro.easycapture.core.input;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.input.RefreshInputCommand;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.input.manual.IDirectUploadAbsorptionServiceFactory;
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

import org.apache.pekko.actor.typed.ActorRef;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Documents coming in: the watched folder of a buyer (behind the licence check of its watcher, and
 * no licence can be had here) and the direct upload, which stores the file and its DocumentBean
 * and hands it to the preprocessing.
 */
class DocumentInputTest {

    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    @TempDir
    Path dir;

    @Test
    void watchedFolderAbsorbsNothingWithoutLicence() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("cio-watched");
            assertNull(hostContext.getAuthenticationContext().getLicencesInfo());
            Path watched = dir.resolve("scans");
            Buyer buyer = new Buyer();
            buyer.setName("Buyer");
            buyer.setInputWays(new ArrayList<>(List.of(new LocalFolderInputWay(watched.toString()))));
            app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);
            Files.createDirectories(watched);
            Files.write(watched.resolve("invoice.pdf"), PDF);

            ActorRef<OBCommand> capture = app.instanceOf(Injector.class).getInstance(Key.get(new TypeLiteral<ActorRef<OBCommand>>() {}));
            capture.tell(new RefreshInputCommand(hostContext));
            Thread.sleep(12_000); // more than two polls of the watcher (5 s)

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
            buyer.setInputWays(new ArrayList<>());
            app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);
            Path upload = dir.resolve("upload-123.pdf");
            Files.write(upload, PDF);

            app.instanceOf(IDirectUploadAbsorptionServiceFactory.class).create(hostContext)
                    .processFile(upload.toFile(), new DirectUploadInputWay(buyer.getIdString(), buyer.getName()), "invoice.pdf", false, OBUser.getSystemUser());

            List<DocumentBean> beans = Lists.newArrayList(app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext).getAll());
            assertEquals(1, beans.size());
            DocumentBean bean = beans.get(0);
            assertNotNull(bean.getFileId());
            assertArrayEquals(PDF, readStored(app, hostContext, bean.getFileId()));
            // handed to the preprocessing: the file is registered as processing until it calls back
            assertTrue(hostContext.getFileProcessingContext().getNbProcessingFile() > 0
                    || app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext).getById(bean.getIdString()).getState() != bean.getState());
        }
    }

    private static byte[] readStored(TestApplication app, HostContext hostContext, String fileId) throws IOException {
        return Files.readAllBytes(app.instanceOf(DocumentFileDaoFactory.class).create(hostContext).getTempFileById(fileId).toPath());
    }
}
