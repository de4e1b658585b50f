/*
 * Sets up one buyer in the accounting host context with a purchase ledger coded AC, an invoice
 * type, four accounts and a supplier third part whose template binds only the supplier account,
 * then writes a tab-separated FEC file and hands it to TemplateAEBuilderService. The saves run in
 * dependency order: the ledger type comes before the document type and buyer that take its id, and
 * the buyer before the accounts and third part that take the buyer id. The result is read by
 * re-reading the third part until its default template is no longer the one named default, and
 * then the file's removal and the new template's accounts are checked.
 */
package com.drarotro.easycapture.core.accounting;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.dao.accounting.AccountDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.services.accounting.templatebuilder.ITemplateAEBuilderServiceFactory;
import com.drarotro.easycapture.core.services.accounting.templatebuilder.TemplateAEBuilderService;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.document.IDocumentTypeServiceFactory;
import com.drarotro.easycapture.core.template.DocumentType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.obcluster.OBClusterNode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The FEC analysis (TemplateAEBuilderService.sendAnalyseFECFile, run by the FECActor, the
 * smart-engine step on the worker node stand-in running in the same JVM): one entry per
 * EcritureNum, entries with an unknown account or ledger left out, similar entries of a supplier
 * counted together, and the most used one saved as the supplier's default entry template.
 */
class FECAnalysisTest {

    /**
     * JUnit injects a fresh directory here for each test and deletes it afterwards; the FEC file
     * is written into it.
     */
    @TempDir
    Path dir;

    @Test
    void fecFileIsAnalysedIntoTheSupplierDefaultTemplate() throws Exception {
        // The node reads conf/tools.conf under the started application's home, so the application
        // has to be opened first; try-with-resources closes them in reverse, the node before the
        // application.
        try (TestApplication app = TestApplication.startWithClusterSeed();
             OBClusterNode.Handle node = OBClusterNode.start(OBClusterNode.nodeConfig(app.home().resolve("conf/tools.conf").toFile()))) {
            // Every DAO and service below is created from this one context, so the data saved and
            // the data read back share it.
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("accounting");
            // a new document type gets its generic indexes template, the one the analysis reads
            LedgerType purchase = new LedgerType(null, "Purchase", true, LedgerType.LEDGERTYPE.PURCHASE);
            // The ledger type is built with a null id, and its id is read only after this save,
            // for the document type and the buyer's ledger.
            app.instanceOf(LedgerTypeDAOFactory.class).create(hostContext).save(purchase);
            DocumentType invoice = new DocumentType(null, "Invoice", null, purchase.getIdString(), null);
            app.instanceOf(IDocumentTypeServiceFactory.class).create(hostContext).save(invoice, OBUser.getSystemUser(), "session", false);
            Buyer buyer = new Buyer();
            buyer.setName("Buyer");
            // The List.of values are copied into ArrayLists so the stored lists are modifiable,
            // which List.of lists are not.
            buyer.setDocTypes(new ArrayList<>(List.of(invoice.getIdString())));
            // The ledger code AC matches the JournalCode of entries 1 to 4 of the file; no ledger
            // has code BQ.
            buyer.setLedgers(new ArrayList<>(List.of(new Ledger("Achats", "AC", purchase.getIdString(), true))));
            app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);
            // The auxiliary number F001 is the CompAuxNum written on the 401000 lines; the
            // supplier is kept in a variable because the third part's binding below points at it.
            SupplierAccount supplier = new SupplierAccount(null, "401000", "Alpha", buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, "F001", null, false, 0.0);
            // Only these four account numbers are saved; 999999 of entry 4 and 512000 of entry 5
            // are never stored, which makes them unknown.
            for (Account account : List.of(
                    new SimpleAccount(null, "607000", "Achats", buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, null, true, false),
                    new SimpleAccount(null, "622000", "Honoraires", buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, null, true, false),
                    new VATAccount(null, "445660", "TVA", buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, 20.0, null, false),
                    supplier)) {
                app.instanceOf(AccountDAOFactory.class).create(hostContext).save(account);
            }
            // the supplier's third part, found by the personal account of its template
            List<OrderedAccount> bindings = new ArrayList<>(List.of(new BindingAccount(0, null, supplier, new ArrayList<>(), Meaning.CREDIT, null)));
            // The single template is named default, and the polling loop below treats a default
            // template with that name as not yet replaced.
            ThirdPart alpha = new ThirdPart(null, "Alpha", new ArrayList<>(), null, new ArrayList<>(),
                    new ArrayList<>(List.of(new TemplateAccountEntry("default", true, new ArrayList<>(List.of(new TemplateAEPart("part", 0, bindings, null, true, false, false)))))),
                    null, buyer.getIdString(), false);
            app.instanceOf(ThirdPartDAOFactory.class).create(hostContext).save(alpha);

            Path fec = dir.resolve("FEC.txt");
            // The header names 18 columns and each line call yields 18 tab-separated fields in the
            // same order, with decimal-comma amounts; entries 1 to 3 balance, 100 + 20 = 120, 50 +
            // 10 = 60 and 200 = 200.
            Files.writeString(fec, String.join("\n",
                    "JournalCode\tJournalLib\tEcritureNum\tEcritureDate\tCompteNum\tCompteLib\tCompAuxNum\tCompAuxLib\tPieceRef\tPieceDate\tEcritureLib\tDebit\tCredit\tEcritureLet\tDateLet\tValidDate\tMontantdevise\tIdevise",
                    line("AC", "1", "607000", "", "100,00", "0,00"),
                    line("AC", "1", "445660", "", "20,00", "0,00"),
                    line("AC", "1", "401000", "F001", "0,00", "120,00"),
                    line("AC", "2", "607000", "", "50,00", "0,00"),
                    line("AC", "2", "445660", "", "10,00", "0,00"),
                    line("AC", "2", "401000", "F001", "0,00", "60,00"),
                    line("AC", "3", "622000", "", "200,00", "0,00"),
                    line("AC", "3", "401000", "F001", "0,00", "200,00"),
                    // an unknown account leaves its entry out, an unknown ledger its line
                    line("AC", "4", "999999", "", "30,00", "0,00"),
                    line("AC", "4", "401000", "F001", "0,00", "30,00"),
                    line("BQ", "5", "512000", "", "30,00", "0,00")) + "\n", StandardCharsets.UTF_8);

            TemplateAEBuilderService builder = (TemplateAEBuilderService) app.instanceOf(ITemplateAEBuilderServiceFactory.class).create(hostContext);
            // The outcome is read from the stored third part afterwards, not from this call.
            builder.sendAnalyseFECFile(fec.toFile(), buyer.getIdString(), true, OBUser.getSystemUser(), "session");

            TemplateAccountEntry template = null;
            long end = System.currentTimeMillis() + 180_000;
            // The loop ends once a default template exists whose name is not default, or after
            // three minutes; on timeout template may still be null or the old one, and the checks
            // below fail.
            while (System.currentTimeMillis() < end && (template == null || "default".equals(template.getName()))) {
                Thread.sleep(300);
                // A new DAO reads the third part by id on each pass, so each check sees the latest
                // saved state.
                template = app.instanceOf(ThirdPartDAOFactory.class).create(hostContext).getByID(alpha.getId(), false).getDefaultAccountTemplate();
            }
            assertFalse(fec.toFile().exists(), "the FEC file is removed once read");
            // entries 1 and 2 are alike and outnumber entry 3: theirs is the supplier's template now
            assertEquals(List.of("607000", "445660", "401000"), template.getAccounts(Account.class).stream().map(Account::getAccountNumber).toList());
        }
    }

    /**
     * Fills the 18 columns in header order: JournalCode, a fixed JournalLib, EcritureNum,
     * CompteNum, CompAuxNum, PieceRef P plus the number, Debit and Credit, with one date in the
     * three date columns and the rest empty. For example line("AC", "3", "622000", "", "200,00",
     * "0,00") gives EcritureNum 3 and PieceRef P3.
     */
    private static String line(String journal, String number, String account, String auxiliary, String debit, String credit) {
        return String.join("\t", journal, "Journal", number, "20240115", account, "", auxiliary, "", "P" + number, "20240115", "Facture", debit, credit, "", "", "20240115", "", "");
    }
}
