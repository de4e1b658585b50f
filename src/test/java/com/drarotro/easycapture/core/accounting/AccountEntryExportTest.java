/*
 * Runs the accounting chain end to end in the started application. buildAndSaveEntries stores a
 * ledger type, a document type, a buyer with a ledger and a financial period, three accounts, a
 * template and a third part whose entry template binds document indexes to those accounts. It then
 * saves a document bean, builds its entries, checks that one passes validation and saves them. The
 * tests read the resulting waiting bundle, export it to an FTP server and check the file, split an
 * article amount with an analytical grid, and check a formatting case and a division case on their
 * own.
 */
package com.drarotro.easycapture.core.accounting;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.GroupSectionDetails;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.MultipleSectionModel;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.MultipleVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.SectionCombination;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilateGridBySection;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilatedBySection;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;
import com.drarotro.easycapture.core.accounting.entries.GenerationType;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateTxtCSV;
import com.drarotro.easycapture.core.accounting.template.export.AccountsTemplateExportDefault;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariable;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValueVarchar;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.ArticleValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.output.ftp.FTPOption;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.AEBuilderParams;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryBuilderServiceFactory;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryServiceFactory;
import com.drarotro.easycapture.core.services.accounting.bundle.IBundleServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.ExportedBundle;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentTypeServiceFactory;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueService;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueServiceFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Entries built from a document by the third part's entry template (AccountEntryBuilderService),
 * saved (AccountEntryService) and gathered in the buyer's waiting bundle (BundleService); that
 * bundle exported with the built-in "Sage 1000" text template, uploaded to an FTP server on
 * 127.0.0.1.
 */
class AccountEntryExportTest {

    /**
     * A fresh folder for each test; the export test roots its FTP server under it so the uploaded
     * file can be read back from disk.
     */
    @TempDir
    Path dir;

    @Test
    void entriesBuiltFromADocumentAreSavedInAWaitingBundle() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("accounting");
            Buyer buyer = buildAndSaveEntries(app, hostContext);

            // The entry was flagged for export when saved; the first current bundle of this buyer
            // is expected to hold it in the WAITING state.
            List<AccountEntryBundle> bundles = app.instanceOf(IBundleServiceFactory.class).create(hostContext).getCurrentBundles(buyer.getIdString(), null, null);
            AccountEntryBundle bundle = bundles.get(0);
            assertEquals(AccountEntryBundle.STATE.WAITING, bundle.getState());
            assertEquals(1, bundle.getListAccountEntries().size());
            AccountEntry entry = bundle.getListAccountEntries().get(0);
            assertEquals("AC", entry.getLedger().getCode());
            // Each line reads as generic account, slash, account number, meaning and amount. The
            // supplier line carries the third-party code F001 as its account number under generic
            // account 401000. The lines follow binding orders 0, 1 and 2 set in
            // buildAndSaveEntries.
            assertEquals(List.of("607000 DEBIT 100.0", "445660 DEBIT 20.0", "401000/F001 CREDIT 120.0"),
                    entry.getLineAccountEntries().stream().map(l -> (l.getGenericAccountNumber() != null && !l.getGenericAccountNumber().isEmpty() ? l.getGenericAccountNumber() + "/" : "")
                            + l.getAccountNumber() + " " + l.getMeaning() + " " + l.getAmount()).collect(Collectors.toList()));
            // Debits of 100 + 20 equal the credit of 120, within the 0.01 tolerance.
            assertTrue(entry.isBalanced(0.01));
        }
    }

    @Test
    void waitingBundleIsExportedWithTheSage1000TemplateToFTP() throws Exception {
        // Started outside the try so that the finally block stops it whether the application fails
        // to start, the export fails or an assertion throws.
        FtpServer ftp = TestApplication.startFtpServer(dir.resolve("ftp"));
        try (TestApplication app = TestApplication.start()) {
            // The listener was created on port 0; the port it chose is read back for the
            // template's FTP option.
            int port = ((DefaultFtpServer) ftp).getListener("default").getPort();
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("accounting");
            Buyer buyer = buildAndSaveEntries(app, hostContext);
            // The built-in Sage 1000 template is looked up by name among the defaults and cast to
            // the text/CSV subtype so its FTP option can be set.
            AccountingExportTemplateTxtCSV template = (AccountingExportTemplateTxtCSV) AccountsTemplateExportDefault.getDefaultExportTemplates().stream()
                    .filter(t -> "Sage 1000".equals(t.getName())).findFirst().orElseThrow();
            // Same login as startFtpServer creates; with "export" as the remote folder, the file
            // lands in dir/ftp/export, which is read below.
            template.setFtpOption(new FTPOption("capture", "secret", "127.0.0.1", "export", port, false, false));
            // The template is saved with this buyer's id before the export runs.
            app.instanceOf(IAccountingExportTemplateServiceFactory.class).create(hostContext).save(template, new String[]{buyer.getIdString()}, OBUser.getSystemUser());

            AccountEntryBundle bundle = app.instanceOf(IBundleServiceFactory.class).create(hostContext).getCurrentBundles(buyer.getIdString(), null, null).get(0);
            // export returns a CompletionStage; waiting at most one minute turns a hung export
            // into a TimeoutException instead of a stuck test.
            ExportedBundle exported = app.instanceOf(IBundleServiceFactory.class).create(hostContext)
                    .export(OBUser.getSystemUser(), "export-session", bundle, 1, true).toCompletableFuture().get(1, TimeUnit.MINUTES);

            // The error log serves as the failure message, so a failed export shows why.
            assertEquals(AccountEntryBundle.STATE.EXPORTED, exported.getResult(), exported.getErrorLog());
            List<Path> files;
            try (Stream<Path> list = Files.list(dir.resolve("ftp/export"))) {
                files = list.collect(Collectors.toList());
            }
            assertEquals(1, files.size());
            // The name ends with the ledger code AC and the buyer name Buyer set in
            // buildAndSaveEntries.
            assertTrue(files.get(0).getFileName().toString().endsWith("_AC_Buyer.csv"), files.get(0).toString());
            String content = Files.readString(files.get(0), StandardCharsets.UTF_8);
            // Removing every CRLF must leave no lone line feed, so each line ends with CRLF.
            assertEquals(-1, content.replace("\r\n", "").indexOf('\n'), "CRLF line ends");
            // The -1 limit keeps trailing empty fields, so column positions stay fixed even when
            // the last columns are blank; blank lines are dropped first.
            List<String[]> rows = content.lines().filter(l -> !l.isBlank()).map(l -> l.split(";", -1)).collect(Collectors.toList());
            assertEquals("Journal", rows.get(0)[0]);
            // One header row plus one row per entry line: 3 lines give 4 rows.
            assertEquals(4, rows.size());
            // Journal;CompteGeneral;CompteTiers;...;Montant(6);Devise;Sens(8);...;Typeecriture(13)
            assertEquals(List.of("AC;607000;;100,00;D;G", "AC;445660;;20,00;D;G", "AC;401000;F001;120,00;C;X"),
                    rows.subList(1, 4).stream().map(r -> String.join(";", r[0], r[1], r[2], r[6], r[8], r[13])).collect(Collectors.toList()));
        } finally {
            ftp.stop();
        }
    }

    @Test
    void yearlyDivisionOfAFractionalAmountEndsWhenTheHostGivesNoDisplaySettings() {
        // A host configuration whose display settings are null, so divideLine must run without
        // them.
        HostConfiguration noDisplay = new HostConfiguration();
        noDisplay.setHostConfigurationDisplay(null);
        FlatDocumentIndexes indexes = new FlatDocumentIndexes();
        indexes.addInfos(new DateIndexInfo("START_DATE_INDEX", new DetectionUnitSource("01/01/2020")));
        indexes.addInfos(new DateIndexInfo("END_DATE_INDEX", new DetectionUnitSource("30/06/2021")));
        // The period from 01/01/2020 to 30/06/2021 touches two calendar years, and the test
        // expects two parts.
        DivisionLineByPeriod yearly = new DivisionLineByPeriod("START_DATE_INDEX", "END_DATE_INDEX", 0, 31, 12, false, true);
        // The fractional amount 100.5 is the case this test targets; its parts are compared with
        // DataUtil.amountRounded(100.5, 0) below.
        AccountEntryLine line = new AccountEntryLine("607000", "Rent", 100.5, Meaning.DEBIT, GenerationType.NONE, "AMOUNT_EX_VAT_INDEX", 1, null);

        // assertTimeoutPreemptively runs divideLine on another thread and fails the test after
        // five seconds if it has not returned, so a division that never ends shows up as a failure
        // rather than a hung build.
        List<AccountEntryLine> parts = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> yearly.divideLine(line, indexes, noDisplay));
        assertEquals(2, parts.size());
        // The parts must add up to the amount rounded to zero decimals, so nothing is lost or
        // added between them.
        assertEquals(DataUtil.amountRounded(100.5, 0), parts.stream().mapToDouble(AccountEntryLine::getAmount).sum());
    }

    @Test
    void sage1000AmountBeyondTheIntRangeKeepsItsDigits() throws Exception {
        // The application is started only to get the accounting host's configuration, which format
        // takes.
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("accounting");
            AccountingExportTemplateTxtCSV template = (AccountingExportTemplateTxtCSV) AccountsTemplateExportDefault.getDefaultExportTemplates().stream()
                    .filter(t -> "Sage 1000".equals(t.getName())).findFirst().orElseThrow();
            ExportVariable montant = template.getExportVariableList().stream().filter(v -> "montant".equals(v.getName())).findFirst().orElseThrow();
            // 3000000000 is above Integer.MAX_VALUE (2147483647); the expected text keeps all ten
            // integer digits and prints the decimals with a comma and two places.
            assertEquals("3000000000,50", montant.format("3000000000.5", hostContext.getHostConfiguration()));
        }
    }

    @Test
    void articleGridSplitsTheArticleAmountBetweenItsSections() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("accounting");
            // article ART1 of 100: 60 % to section A, the rest to section B
            GroupSectionDetails service = new GroupSectionDetails("Service");
            // The PERCENT model takes 60 % of 100, that is 60; the REST model takes what is left,
            // 100 - 60 = 40.
            VentilateGridBySection grid = new VentilateGridBySection("ART1", new ArrayList<>(List.of(
                    new MultipleSectionModel(new ArrayList<>(List.of(new SectionCombination(service, new Section("A", "A")))), ISectionModelValue.TYPEVALUE.PERCENT, 60),
                    new MultipleSectionModel(new ArrayList<>(List.of(new SectionCombination(service, new Section("B", "B")))), ISectionModelValue.TYPEVALUE.REST, 0))));
            // The template gets an ARTICLE_CODE extractor whose value transcoder is an
            // ArticleValueTranscoder tied to the ARTICLE_AMOUNT index with a DEBIT meaning.
            DocIndexExtractorImpl article = new DocIndexExtractorImpl("ARTICLE_CODE", "Article", DocIndexType.VARCHAR, false);
            article.setValueTranscoder(new ArticleValueTranscoder(null, false, true, null, "ARTICLE_AMOUNT", Meaning.DEBIT));
            // The document gets the article code ART1 and an ARTICLE_AMOUNT of 100.00 beside the
            // invoice amounts.
            Buyer buyer = buildAndSaveEntries(app, hostContext, List.of(article),
                    List.of(new VarcharIndexInfo("ARTICLE_CODE", 1, "ARTICLE_CODE", 1, null, new DetectionUnitSource("ART1"), DocIndexType.VARCHAR, false, null), amount("ARTICLE_AMOUNT", "100.00")),
                    (b, parentTemplateID) -> {
                        // This lambda runs after the template and the document are saved and
                        // before the entries are built, so the breakdown, the transcod value for
                        // ART1 and the override carrying the grid are stored before the build.
                        app.instanceOf(AnalyticalBreakdownDAOFactory.class).create(hostContext).save(new VentilationBySection(b.getIdString()));
                        ITranscodValueService transcods = app.instanceOf(ITranscodValueServiceFactory.class).create(hostContext);
                        transcods.save(new TranscodValueVarchar(null, "ARTICLE_CODE", parentTemplateID, "ART1", null, List.of(b.getIdString())));
                        // The override links code ART1, under this parent template and for this
                        // buyer, to the grid.
                        transcods.saveOverride(new OverrideTranscodValue(null, "ART1", "ARTICLE_CODE", parentTemplateID, List.of(b.getIdString()), grid, null));
                    });

            AccountEntry entry = app.instanceOf(IBundleServiceFactory.class).create(hostContext).getCurrentBundles(buyer.getIdString(), null, null).get(0).getListAccountEntries().get(0);
            // The first line is the 607000 charge line (binding order 0); its breakdown is cast to
            // the by-section form expected from the grid.
            VentilatedBySection ventilation = (VentilatedBySection) entry.getLineAccountEntries().get(0).getAnalyticalBreakdown();
            // Expected allocation: A gets 60 % of 100 = 60.0 and B gets the rest, 40.0.
            assertEquals(List.of("A 60.0", "B 40.0"), ventilation.getMultipleVentilatedLines().stream()
                    .map(l -> l.getSections().get(0).getCode() + " " + l.getAllocatedAmount()).collect(Collectors.toList()));
        }
    }

    /**
     * An invoice of 100 + 20 VAT from supplier F001, whose entry template binds the amount
     * excluding VAT to 607000, the VAT to 445660 and the total to 401000/F001; the entries built
     * from it are saved.
     */
    private Buyer buildAndSaveEntries(TestApplication app, HostContext hostContext) {
        // No extractors, no extra indexes and nothing to do before the build.
        return buildAndSaveEntries(app, hostContext, List.of(), List.of(), (buyer, parentTemplateID) -> { });
    }

    /**
     * The same, with the template's extractors and the document's extra indexes given, and
     * beforeBuild run with the buyer and the parent template id before the entries are built.
     */
    private Buyer buildAndSaveEntries(TestApplication app, HostContext hostContext, List<DocIndexExtractor> extractors, List<DocumentIndexInfo> extraIndexes,
                                      BiConsumer<Buyer, String> beforeBuild) {
        // The purchase ledger type's id ties the document type to the buyer's ledger AC, the
        // ledger code the entry is expected to carry.
        LedgerType purchase = new LedgerType(null, "Purchase", true, LedgerType.LEDGERTYPE.PURCHASE);
        app.instanceOf(LedgerTypeDAOFactory.class).create(hostContext).save(purchase);
        DocumentType invoice = new DocumentType(null, "Invoice", null, purchase.getIdString(), null);
        // created as a user creates it: its accounting type configuration binds no financial-period index
        app.instanceOf(IDocumentTypeServiceFactory.class).create(hostContext).save(invoice, OBUser.getSystemUser(), null, false);

        // The financial period starts on the first day of the current year, keeping the current
        // time of day, and ends one year later, so entries built now fall inside it.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_YEAR, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.YEAR, 1);
        Buyer buyer = new Buyer();
        buyer.setName("Buyer");
        buyer.setDocTypes(new ArrayList<>(List.of(invoice.getIdString())));
        buyer.setLedgers(new ArrayList<>(List.of(new Ledger("Achats", "AC", purchase.getIdString(), true))));
        buyer.setFinancialPeriods(new ArrayList<>(List.of(new FinancialPeriod(start.getTime(), end.getTime(), true))));
        app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);

        // Accounts of the three kinds bound below, all tied to this buyer: the charge account
        // 607000, the VAT account 445660 and the supplier account 401000 carrying code F001.
        Account charge = new SimpleAccount(null, "607000", "Achats", buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, null, true, false);
        Account vat = new VATAccount(null, "445660", "TVA", buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, 20.0, null, false);
        Account supplier = new SupplierAccount(null, "401000", "Alpha", buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, "F001", null, false, 0.0);
        for (Account account : List.of(charge, vat, supplier)) {
            app.instanceOf(AccountDAOFactory.class).create(hostContext).save(account);
        }

        String parentTemplateID = new ObjectId().toHexString();
        Template template = new Template(new ArrayList<>(extractors), invoice.getIdString(), "Invoice Alpha", null, true, false, parentTemplateID, 1);
        // The id is set before saving so that getIdString can pass it to the DetailTemplate below.
        template.setId(new ObjectId());
        app.instanceOf(AssociatedTemplateDAOFactory.class).create(hostContext).save(template);

        List<OrderedAccount> bindings = new ArrayList<>();
        // Binding orders 0, 1 and 2 give the line order the first test expects: the amount
        // excluding VAT to the charge account as DEBIT, the VAT amount to the VAT account as
        // DEBIT, and the total to the supplier account as CREDIT.
        bindings.add(new BindingAccount(0, null, charge, List.of(new IndexAccount("AMOUNT_EX_VAT_INDEX", 1, -1, false, 1.0)), Meaning.DEBIT, null));
        bindings.add(new BindingAccount(1, null, vat, List.of(new IndexAccount("VAT_AMOUNT_INDEX", 1, 20, false, 1.0)), Meaning.DEBIT, null));
        bindings.add(new BindingAccount(2, null, supplier, List.of(new IndexAccount("AMOUNT_INCLUDING_VAT_INDEX", 1, -1, true, 1.0)), Meaning.CREDIT, null));
        // The third part links the template to its parent id and holds one entry template,
        // "default", with a single part made of these bindings; it belongs to this buyer.
        ThirdPart alpha = new ThirdPart(null, "Alpha", new ArrayList<>(List.of(new DetailTemplate(template.getIdString(), parentTemplateID, new ArrayList<>()))), null, new ArrayList<>(),
                new ArrayList<>(List.of(new TemplateAccountEntry("default", true, new ArrayList<>(List.of(new TemplateAEPart("part", 0, bindings, null, true, false, false)))))),
                null, buyer.getIdString(), false);
        app.instanceOf(ThirdPartDAOFactory.class).create(hostContext).save(alpha);

        // Invoice amounts 100 + 20 = 120, which the bindings read through their index names.
        FlatDocumentIndexes indexes = new FlatDocumentIndexes();
        indexes.addInfos(amount("AMOUNT_EX_VAT_INDEX", "100.00"));
        indexes.addInfos(amount("VAT_AMOUNT_INDEX", "20.00"));
        indexes.addInfos(amount("VAT_RATE_INDEX", "20.00"));
        indexes.addInfos(amount("AMOUNT_INCLUDING_VAT_INDEX", "120.00"));
        extraIndexes.forEach(indexes::addInfos);
        // Before it is saved, the bean is linked to the buyer, the third part, the invoice type
        // and the parent template id.
        DocumentBean bean = new DocumentBean(1, 0);
        bean.setBuyer(buyer);
        bean.setThirdPart(alpha);
        bean.setDocumentType(invoice.getIdString());
        bean.setTemplateID(parentTemplateID);
        bean.setFlatDocumentIndexes(indexes);
        app.instanceOf(DocumentBeanDaoFactory.class).create(hostContext).save(bean);

        beforeBuild.accept(buyer, parentTemplateID);
        // build returns the AEBuilderParams that generateAccountEntry takes, so the two calls must
        // run in this order.
        AEBuilderParams params = app.instanceOf(IAccountEntryBuilderServiceFactory.class).create(hostContext).build(bean, OBUser.getSystemUser());
        List<AccountEntry> entries = app.instanceOf(IAccountEntryBuilderServiceFactory.class).create(hostContext).generateAccountEntry(params);
        // valid as the automatic validation requires: dated in the buyer's financial period
        assertEquals(1, app.instanceOf(IAccountEntryServiceFactory.class).create(hostContext).filterValidAccountEntry(entries, buyer).size());
        for (AccountEntry entry : entries) {
            // Each entry is flagged for export before it is saved; the tests then find it in the
            // buyer's waiting bundle.
            entry.setExport(true);
            app.instanceOf(IAccountEntryServiceFactory.class).create(hostContext).saveAccountsEntries(OBUser.getSystemUser(), entry);
        }
        return buyer;
    }

    /**
     * A decimal index that uses the same string for both of its identifier arguments, with the
     * value text as its detection source.
     */
    private static DecimalIndexInfo amount(String id, String value) {
        return new DecimalIndexInfo(id, 1, id, 1, null, new DetectionUnitSource(value), DocIndexType.DECIMAL, false, null);
    }
}
