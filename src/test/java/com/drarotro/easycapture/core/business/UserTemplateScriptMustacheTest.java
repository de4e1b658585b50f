/*
 * Drives user authentication, index templates, local scripts and Mustache rendering through the
 * service factories of a running application, each test opening and closing its own
 * TestApplication in the business host context. Asynchronous results are turned into
 * CompletableFutures and awaited with a bounded get, so a service that never answers ends in a
 * TimeoutException. invoiceTypeId picks an existing document type for the template and Mustache
 * tests.
 */
package com.drarotro.easycapture.core.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariable;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariableModel.CONTEXT_VARIABLE;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSConnectionType;
import com.drarotro.easycapture.core.model.scripts.OBScriptedObj;
import com.drarotro.easycapture.core.model.scripts.ScriptIndexParameters;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.mustache.IMustacheServiceFactory;
import com.drarotro.easycapture.core.services.scripting.IScriptServiceFactory;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;
import com.drarotro.easycapture.core.services.user.IUserService;
import com.drarotro.easycapture.core.services.user.IUserServiceFactory;
import com.drarotro.easycapture.core.services.user.UserService;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ITemplateLoader;
import com.drarotro.easycapture.core.template.ITemplateLoaderFactory;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.StreamSupport;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import stubs.dms.DMSStandIn;

/**
 * Users, templates, user scripts and Mustache models through the program's own services.
 */
class UserTemplateScriptMustacheTest {

    @Test
    void userCreatedWithHashedPasswordIsAuthenticated() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("business");
            IUserService userService = app.instanceOf(IUserServiceFactory.class).create(hostContext);
            // The user is saved with the clear password, yet the password of the user read back
            // below differs from it, so what is stored is a transformed form.
            userService.save(new CaptureUser("anna", "s3cret-pass", false));

            OBUser user = userService.checkUserAuthentication("anna", "s3cret-pass", UserService.CAPTURE_CONNECTION_SOURCE)
                    .toCompletableFuture().get(30, TimeUnit.SECONDS);
            assertNotNull(user);
            assertEquals("anna", user.getLogin());
            assertNotEquals("s3cret-pass", user.getPassword());
            // A wrong password completes the future with null rather than failing it.
            assertNull(userService.checkUserAuthentication("anna", "wrong", UserService.CAPTURE_CONNECTION_SOURCE)
                    .toCompletableFuture().get(30, TimeUnit.SECONDS));
        }
    }

    /** A DMS user's first login (no API key stored yet) stores its password and API key as the DMS service reads them. */
    @Test
    void dmsUserFirstLoginStoresItsApiKeyForTheDMSService() throws Exception {
        // The DMS server is started with port 0 and the values capture, secret and key; the port
        // in use is read back with getPort.
        try (TestApplication app = TestApplication.start();
             DMSStandIn dms = new DMSStandIn(0, "capture", "secret", "key").start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("business");
            DMSConfig dmsConfig = new DMSConfig(new ObjectId(), "127.0.0.1", "http://", String.valueOf(dms.getPort()), "capture", "secret",
                    "DMS", false, false, false, null, false, DMSConnectionType.Basic_Authentification, null, null);
            app.instanceOf(DMSConfigDAOFactory.class).create(hostContext).save(dmsConfig);
            IUserService userService = app.instanceOf(IUserServiceFactory.class).create(hostContext);
            userService.save(new DMSUser("1", "capture", null, dmsConfig.getIdString()));

            // The config id is passed where the first test passes CAPTURE_CONNECTION_SOURCE, and
            // the user was saved tied to that same id.
            DMSUser user = (DMSUser) userService.checkUserAuthentication("capture", "secret", dmsConfig.getIdString())
                    .toCompletableFuture().get(30, TimeUnit.SECONDS);
            // Decryption uses the DMS service's own data crypto, so both values must have been
            // stored encrypted with it.
            OBCrypto dmsCrypto = app.instanceOf(IDMSServiceFactory.class).create(hostContext).getDataCrypto();
            assertEquals("secret", user.unCryptPassword(dmsCrypto));
            assertEquals("key", user.unCryptAPIKey(dmsCrypto));
        }
    }

    @Test
    void templateCreatedForTheInvoiceTypeIsFoundAgain() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("business");
            String invoiceType = invoiceTypeId(app, hostContext);
            ITemplateLoader templateLoader = app.instanceOf(ITemplateLoaderFactory.class).create(hostContext);
            // The generic template of the invoice type already resolves AMOUNT_INCLUDING_VAT_INDEX
            // before any template is created.
            Template generic = templateLoader.loadDefaultIndexesGenericTemplateByType(invoiceType);
            assertNotNull(generic.getExtractorOrParentExtractorByID("AMOUNT_INCLUDING_VAT_INDEX"));

            // The new template is given an empty list; its id, compared in the filter below, is
            // read after createIndexTemplate.
            Template created = new Template(new ArrayList<>(), invoiceType, "Supplier invoices", CustomType.BUYER, false, false, null, 10);
            templateLoader.createIndexTemplate(created);

            // A second loader from the factory lists the generic templates, and orElseThrow fails
            // the test if none has the created id.
            Template found = StreamSupport.stream(app.instanceOf(ITemplateLoaderFactory.class).create(hostContext).getGenericTemplates().spliterator(), false)
                    .filter(t -> created.getId().equals(t.getId())).findFirst().orElseThrow();
            assertEquals("Supplier invoices", found.getName());
            assertEquals(invoiceType, found.getDocumentType());
            // The created template still answers for AMOUNT_INCLUDING_VAT_INDEX although it was
            // given an empty list.
            assertNotNull(found.getExtractorOrParentExtractorByID("AMOUNT_INCLUDING_VAT_INDEX"));
        }
    }

    @Test
    void localScriptResultIsReadBack() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("business");
            // The source returns a JSE_Result whose value is String(100 + 20), the text 120, and
            // runs on the LOCAL engine.
            OBScriptedObj script = new OBScriptedObj("total", "return new JSE_Result(String(100 + 20), null);", 10000, Collections.emptyList(), OBJSEngine.LOCAL);

            AJSE_Result result = app.instanceOf(IScriptServiceFactory.class).create(hostContext)
                    .evaluateSourceCode(script, new ScriptIndexParameters(), HeavyTaskPriority.HIGH, "")
                    .toCompletableFuture().get(1, TimeUnit.MINUTES);
            // The exception is also the assertion message, so a failing script shows its error.
            assertNull(result.getException(), result.getException());
            // The cast to JSE_Result gives access to getCalculatedValue.
            assertEquals("120", ((JSE_Result) result).getCalculatedValue());
        }
    }

    @Test
    void mustacheModelIsRenderedOverADocument() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("business");
            // The bean is not saved; it is passed straight to generateDocument.
            DocumentBean bean = new DocumentBean("scan-42.pdf", null, DocumentState.WORKFLOW_DONE);
            bean.setDocumentType(invoiceTypeId(app, hostContext));
            // Each ExportVariable binds a Mustache name to a document value: file to
            // FILENAME_DOCUMENT and type to DOCUMENT_TYPE.
            List<ExportVariable> variables = List.of(
                    new ExportVariable("file", "file", "FILENAME_DOCUMENT", null, null, false, 0, CONTEXT_VARIABLE.DOCUMENT),
                    new ExportVariable("type", "type", "DOCUMENT_TYPE", null, null, false, 0, CONTEXT_VARIABLE.DOCUMENT));

            // The section repeats for each bean in documentBeans, and triple braces insert the
            // values without HTML escaping; with the one bean the text is scan-42.pdf followed by
            // the type name in brackets.
            String text = app.instanceOf(IMustacheServiceFactory.class).create(hostContext)
                    .generateDocument(List.of(bean), "{{#documentBeans}}{{{file}}} ({{{type}}}){{/documentBeans}}", variables);
            // The expected text uses the type's name looked up by id, so DOCUMENT_TYPE renders the
            // name, not the id.
            assertEquals("scan-42.pdf (" + app.instanceOf(DocumentTypeDAOFactory.class).create(hostContext).getByID(bean.getDocumentType()).getName() + ")", text);
        }
    }

    /**
     * Returns the id of the first stored document type whose third-part type id is set, in the
     * order getAll yields; with none, orElseThrow throws NoSuchElementException.
     */
    private static String invoiceTypeId(TestApplication app, HostContext hostContext) {
        Iterable<DocumentType> types = app.instanceOf(DocumentTypeDAOFactory.class).create(hostContext).getAll();
        return StreamSupport.stream(types.spliterator(), false).filter(t -> t.getThirdPartTypeID() != null)
                .findFirst().orElseThrow().getIdString();
    }
}
