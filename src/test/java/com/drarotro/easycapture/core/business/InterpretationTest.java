/*
 * Builds interpretation fixtures in a started TestApplication and checks them. The fixtures are a
 * document type that has a third-party type, two buyer templates copied from that type's generic
 * template, a buyer, a supplier, their keywords, and a one-page OCR'd document. The tests cover
 * the interpret workflow, the interpret actor with an in-process OBClusterNode, regex extraction,
 * keyword saving, repeated template reload requests, search filtering and article-line scripts.
 * Each test starts its own application in try-with-resources; only the actor test uses
 * startWithClusterSeed and a node. scannedInvoice sets the four fields that the assertions read,
 * so it must run first. JUnit creates a new instance for each test method, so these values are
 * never shared between tests.
 */
package com.drarotro.easycapture.core.business;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAOFactory;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.ARLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RCArea;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RParagraph;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RWord;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.Group;
import com.drarotro.easycapture.core.model.users.USER_DISPLAY;
import com.drarotro.easycapture.core.services.document.IDocumentService;
import com.drarotro.easycapture.core.services.document.IDocumentServiceFactory;
import com.drarotro.easycapture.core.services.keyword.ITemplateKeywordServiceFactory;
import com.drarotro.easycapture.core.services.keyword.IThirdPartKeywordServiceFactory;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;
import com.drarotro.easycapture.core.services.template.extractor.regex.IRegexServiceFactory;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ITemplateLoaderFactory;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.workflow.interpretation.IInterpretWorkflowFactory;
import com.drarotro.easycapture.core.workflow.interpretation.InterpreterWrapper;
import com.drarotro.easycapture.core.workflow.interpretation.finder.script.IScriptedIndexesFinderFactory;

import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.IInterpretFinishResponse;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretDocumentCommand;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.bson.types.ObjectId;
import org.apache.pekko.actor.ActorSystem;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.Adapter;
import org.apache.pekko.actor.typed.javadsl.AskPattern;
import org.junit.jupiter.api.Test;

import stubs.obcluster.OBClusterNode;

/**
 * Interpretation of an OCR'd document (InterpretWorkflow, then the InterpretActor with the
 * smart-engine worker stand-in of stubs/obcluster in-process): its words hold a keyword of one of
 * the buyer's two templates and a keyword of the buyer's supplier.
 */
class InterpretationTest {

    /**
     * Set by scannedInvoice: the first document type that has a third-party type id.
     */
    private DocumentType invoiceType;
    /**
     * The buyer template that holds the "Delivery of goods" keyword; scannedInvoice also creates a
     * "Services" template but does not keep it in a field.
     */
    private Template goods;
    private Buyer buyer;
    private ThirdPart supplier;

    @Test
    void documentIsInterpretedToItsBuyerTemplateAndSupplier() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("interpretation");
            DocumentBean bean = scannedInvoice(app, hostContext);

            // Pre-interpretation fills the buyer, template, document type and third part into the
            // bean it is given, which is what the assertions below read; the returned wrapper
            // holds the chosen template.
            InterpreterWrapper wrapper = app.instanceOf(IInterpretWorkflowFactory.class).create(hostContext)
                    .preInterpretDocument(bean, false, HeavyTaskPriority.HIGH);

            assertEquals(buyer.getIdString(), bean.getBuyer().getIdString());
            // buyerTemplate sets a template's parent id to its own id, so this checks that the
            // goods template was chosen, the one matched by the document's "Delivery of goods"
            // line.
            assertEquals(goods.getParentID(), bean.getTemplateID());
            assertEquals(invoiceType.getIdString(), bean.getDocumentType());
            // The supplier is matched through its third-party keyword, which is the first words of
            // the document's first line.
            assertEquals(supplier.getIdString(), bean.getThirdPart().getIdString());
            assertNotNull(wrapper.getTemplate());
        }
    }

    /** The InterpretActor's whole path: pre-interpretation, the smart-engine node stand-in, the index list built. */
    @Test
    void interpretedDocumentGetsItsIndexesFromTheSmartEngine() throws Exception {
        // Try-with-resources closes in reverse order, so the node is closed before the
        // application.
        try (TestApplication app = TestApplication.startWithClusterSeed();
             OBClusterNode.Handle node = OBClusterNode.start(OBClusterNode.nodeConfig(app.home().resolve("conf/tools.conf").toFile()))) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("interpretation");
            DocumentBean bean = scannedInvoice(app, hostContext);
            ActorRef<OBCommand> capture = app.instanceOf(Injector.class).getInstance(Key.get(new TypeLiteral<ActorRef<OBCommand>>() {}));

            // The reply is only awaited, never read; the assertions read the bean that was passed
            // into the command.
            AskPattern.<OBCommand, IInterpretFinishResponse>ask(capture, replyTo -> new InterpretDocumentCommand(hostContext, HeavyTaskPriority.HIGH, replyTo,
                    bean.getIdString(), bean, true, false), Duration.ofMinutes(2), Adapter.toTyped(app.instanceOf(ActorSystem.class)).scheduler())
                    .toCompletableFuture().get();

            FlatDocumentIndexes indexes = bean.getFlatDocumentIndexes();
            // Expected values come from the document lines "Invoice 2024-117", "Date 15/03/2024"
            // and "Total 120.00 EUR".
            assertEquals(List.of("2024-117", "15/03/2024", "120.00", "EUR"), Stream.of("INVOICE_NUMBER_INDEX", "DATE_INDEX", "AMOUNT_INCLUDING_VAT_INDEX", "DEVISE_INDEX")
                    .map(indexes::getIndexInfoValueById).collect(Collectors.toList()));
            assertEquals(DocumentState.WORKFLOW_DONE, bean.getState());
        }
    }

    @Test
    void regexWithGroupsReplacementGivesEveryMatchOfALine() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("interpretation");
            // No buyer; one line whose three words are "Orders", "PO-117" and "PO-118".
            DocumentBean bean = scannedDocument(app, hostContext, null, "Orders PO-117 PO-118");
            // The replacement "$1" keeps only the captured digits, so "PO-117" gives "117";
            // "Orders" does not match.
            OBRegexManager regexManager = new OBRegexManager(new ArrayList<>(List.of(new OBRegex("PO-(\\d+)", 0, "$1"))));

            // The zone covers the whole 2480 x 3508 page, so every word of the line is searched.
            List<ValueExtended> values = app.instanceOf(IRegexServiceFactory.class).create(hostContext, new ElementExtractorRegex("ORDER", regexManager, null))
                    .extract(bean.getRdocument().getPage(1), List.of(new Rectangle(0, 0, 2480, 3508)));

            // Both matches of the single line are returned, in line order.
            assertEquals(List.of("117", "118"), values.stream().map(Value::getText).collect(Collectors.toList()));
        }
    }

    @Test
    void savingKeywordsTheBuyerAlreadyHasKeepsOneDocumentForTheBuyer() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("interpretation");
            scannedInvoice(app, hostContext);
            TemplateKeywordDAO keywordDAO = app.instanceOf(TemplateKeywordDAOFactory.class).create(hostContext);
            // Index 1 is the services template, because scannedInvoice lists goods first and
            // services second.
            String servicesID = buyer.getDetailsTemplates().get(1).getId();

            // The goods keyword from scannedInvoice is saved again, this time under the services
            // template id.
            keywordDAO.updateBuyerKeyword(buyer.getIdString(), servicesID,
                    new ArrayList<>(List.of(new TemplateKeyword("Delivery of goods", goods.getIdString(), invoiceType.getIdString(), null, false))));

            // The buyer must still have exactly one keyword document after the second save.
            assertEquals(1, StreamSupport.stream(keywordDAO.getKeywordsByBuyerId(List.of(buyer.getIdString())).spliterator(), false).count());
        }
    }

    @Test
    void updateOfAllTemplatesWithAnUnknownTemplateCanBeRequestedAgain() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("interpretation");
            // A new ObjectId that no saved template has.
            String unknownTemplateID = ObjectId.get().toString();

            app.instanceOf(ITemplateLoaderFactory.class).create(hostContext).sendUpdateAllTemplates(null, "session", unknownTemplateID, null, true);

            // The second identical request with the same unknown id must not throw, so the first
            // request must not leave anything that makes a repeat fail.
            assertDoesNotThrow(() -> app.instanceOf(ITemplateLoaderFactory.class).create(hostContext)
                    .sendUpdateAllTemplates(null, "session", unknownTemplateID, null, true));
        }
    }

    @Test
    void searchWhoseFirstWordIsFoundNowhereFindsNoDocument() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            // Uses its own "search" host context instead of "interpretation".
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("search");
            Buyer globex = new Buyer();
            globex.setName("Globex");
            // The buyer is saved before the document so that its id can be used as the search
            // filter.
            app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(globex);
            scannedDocument(app, hostContext, globex, "Acme Supplies Ltd", "Invoice 2024-117");
            CaptureUser user = new CaptureUser("anna", "s3cret-pass", false);
            // The user is given a group named "all" before any search runs.
            user.addGroup(new Group("all", false));
            IDocumentService documentService = app.instanceOf(IDocumentServiceFactory.class).create(hostContext);

            // "HOCR_DONE" matches the state scannedDocument gives its bean. Both words of "Acme
            // Invoice" occur in the document, so it is found.
            assertEquals(1, documentService.getFilteredInvoiceDocs(user, 10, 0, globex.getIdString(), "_", "HOCR_DONE", USER_DISPLAY.CAPTURE,
                    "Acme Invoice", null, null, true, false).toCompletableFuture().get(30, TimeUnit.SECONDS).getCountDocuments());
            // "Invoice" occurs in the document but "Receipt", the first word, does not, so nothing
            // is found.
            assertEquals(0, documentService.getFilteredInvoiceDocs(user, 10, 0, globex.getIdString(), "_", "HOCR_DONE", USER_DISPLAY.CAPTURE,
                    "Receipt Invoice", null, null, true, false).toCompletableFuture().get(30, TimeUnit.SECONDS).getCountDocuments());
        }
    }

    @Test
    void articleLineScriptFillsTheUnlockedLinesAfterALockedFirstLine() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("interpretation");
            // A script index whose local engine returns the value 'X' for LINE_CODE.
            DocIndexScriptExtractor code = new DocIndexScriptExtractor("LINE_CODE", "Code", true, false, DocIndexType.VARCHAR,
                    "return new JSE_Result('X', null);", null, new ArrayList<>(), null, 10000L, true, new ArrayList<>(), OBJSEngine.LOCAL);
            // A template holding one article-line index, LINES, whose only sub-index is the script
            // above.
            Template template = new Template(new ArrayList<>(List.of(new DocIndexArticleLine("LINES", "Lines", true, false, DocIndexType.ARTICLE_LINE, true,
                    new ArrayList<>(List.of(code)), null, null))), null, "Lines", CustomType.BUYER, false, false, null, 10);
            FlatDocumentIndexes indexes = new FlatDocumentIndexes(new ArrayList<>(List.of(
                    new ArticleLineInfo("LINES", 1, "Lines", 1, DocIndexType.ARTICLE_LINE, true, new ArrayList<>()),
                    new ArticleLineInfo("LINES", 2, "Lines", 1, DocIndexType.ARTICLE_LINE, false, new ArrayList<>()))));

            app.instanceOf(IScriptedIndexesFinderFactory.class).create(hostContext).calculateScriptedIndexes(indexes, template, null, null, HeavyTaskPriority.HIGH);

            // A single "X" means the script filled only one of the two lines.
            assertEquals(List.of("X"), indexes.getIndexInfoValuesById("LINE_CODE", true));
        }
    }

    private DocumentBean scannedInvoice(TestApplication app, HostContext hostContext) {
        // orElseThrow stops the test at once if no document type has a third-party type.
        invoiceType = StreamSupport.stream(app.instanceOf(DocumentTypeDAOFactory.class).create(hostContext).getAll().spliterator(), false)
                .filter(t -> t.getThirdPartTypeID() != null).findFirst().orElseThrow();
        // The generic template of that type supplies the extractors and document type that both
        // buyer templates copy.
        Template generic = app.instanceOf(ITemplateLoaderFactory.class).create(hostContext).loadDefaultIndexesGenericTemplateByType(invoiceType.getIdString());
        Template services = buyerTemplate(app, hostContext, generic, "Services");
        goods = buyerTemplate(app, hostContext, generic, "Goods");

        buyer = new Buyer();
        buyer.setName("Globex");
        buyer.setDocTypes(new ArrayList<>(List.of(invoiceType.getIdString())));
        // the keyword's template first: the default-type fallback takes the buyer's last template
        buyer.setDetailsTemplates(new ArrayList<>(List.of(new DetailTemplate(goods.getIdString(), goods.getIdString(), null),
                new DetailTemplate(services.getIdString(), services.getIdString(), null))));
        buyer.setStatus(STATUS_CORPORATE.ACTIVE);
        app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);
        // The goods keyword is the text of the document's fifth line, which is what leads
        // pre-interpretation to the goods template.
        app.instanceOf(ITemplateKeywordServiceFactory.class).create(hostContext).updateBuyerKeyword(buyer.getIdString(), goods.getIdString(),
                new ArrayList<>(List.of(new TemplateKeyword("Delivery of goods", goods.getIdString(), invoiceType.getIdString(), null, false))));
        // The supplier has the document type's third-party type and belongs to the buyer just
        // saved.
        supplier = new ThirdPart(invoiceType.getThirdPartTypeID(), "Acme Supplies", buyer.getIdString());
        app.instanceOf(ThirdPartDAOFactory.class).create(hostContext).save(supplier);
        app.instanceOf(IThirdPartKeywordServiceFactory.class).create(hostContext).updateKeyword(buyer.getIdString(), supplier.getIdString(),
                new ArrayList<>(List.of(new ThirdPartKeyword("Acme Supplies", supplier.getIdString(), invoiceType.getThirdPartTypeID(), null, false))));

        // Six lines, which supply the supplier keyword, invoice number, date, goods keyword,
        // amount and currency.
        return scannedDocument(app, hostContext, buyer,
                "Acme Supplies Ltd", "12 Harbour Road", "Invoice 2024-117", "Date 15/03/2024", "Delivery of goods", "Total 120.00 EUR");
    }

    /**
     * Copies the generic template's extractors and document type under a new name as a BUYER
     * template. The id is set before saving, and the parent id is set to that same id.
     */
    private static Template buyerTemplate(TestApplication app, HostContext hostContext, Template generic, String name) {
        Template template = new Template(generic.getExtractors(), generic.getDocumentType(), name, CustomType.BUYER, false, false, null, 10);
        template.setId(ObjectId.get());
        template.setParentID(template.getIdString());
        app.instanceOf(AssociatedTemplateDAOFactory.class).create(hostContext).save(template);
        return template;
    }

    /** One page of 2480 x 3508 pixels, one line per text, its words 100 pixels apart. */
    private static DocumentBean scannedDocument(TestApplication app, HostContext hostContext, Buyer buyer, String... lines) {
        // Lines are stacked 100 pixels apart, each 50 pixels high. Each word is 250 pixels wide,
        // and the words of a line start 300 pixels apart.
        DocumentBeanDao beanDao = app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext);
        // Every document built here starts in state HOCR_DONE.
        DocumentBean bean = new DocumentBean("invoice.pdf", null, DocumentState.HOCR_DONE);
        bean.setBuyer(buyer);
        beanDao.save(bean);
        List<ARLine> rLines = new ArrayList<>();
        for (int l = 0; l < lines.length; l++) {
            List<RWord> words = new ArrayList<>();
            String[] texts = lines[l].split(" ");
            for (int w = 0; w < texts.length; w++) {
                words.add(new RWord(new Rectangle(200 + 300 * w, 300 + 100 * l, 450 + 300 * w, 350 + 100 * l), texts[w]));
            }
            // The line box runs from x 200 to 200 + 300 times the word count; for three words that
            // is 200..1100.
            rLines.add(new RLine(new Rectangle(200, 300 + 100 * l, 200 + 300 * texts.length, 350 + 100 * l), words));
        }
        Rectangle pageZone = new Rectangle(0, 0, 2480, 3508);
        // The RDocument is tied to the bean by the bean's id string and has 1 page.
        RDocument rDocument = new RDocument(pageZone, bean.getIdString(), 1);
        bean.setRdocument(rDocument);
        // Called after the RDocument is set on the bean and before the page is added; the bean is
        // saved again at the end with the page in place.
        beanDao.addRPageDAOToRDocument(bean);
        // A single area and paragraph spanning the whole page hold every line, on page number 1.
        rDocument.addNewRPage(new RPage(1, pageZone, List.of(new RCArea(pageZone, List.of(new RParagraph(pageZone, rLines)))), null, 0));
        beanDao.save(bean);
        return bean;
    }
}
