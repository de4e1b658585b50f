package com.drarotro.easycapture.core.accounting;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.accounting.AccountDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.services.accounting.analyze.FECThirdPartEntriesAnalyzer;
import com.drarotro.easycapture.core.services.accounting.templatebuilder.ITemplateAEBuilderServiceFactory;
import com.drarotro.easycapture.core.services.accounting.templatebuilder.TemplateAEBuilderService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * A FEC file read by the FEC analysis (TemplateAEBuilderService.buildFCCAnalyzers): one entry per
 * EcritureNum, entries with an unknown account or ledger left out, similar entries of a supplier
 * counted together with the most relevant one kept.
 */
class FECAnalysisTest {

    @TempDir
    Path dir;

    @Test
    void fecFileIsGroupedIntoTheSupplierEntries() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("accounting");
            Buyer buyer = new Buyer();
            buyer.setName("Buyer");
            buyer.setLedgers(new ArrayList<>(List.of(new Ledger("Achats", "AC", "purchase", true))));
            app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);
            for (Account account : List.of(
                    new SimpleAccount(null, "607000", "Achats", buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, null, true, false),
                    new SimpleAccount(null, "622000", "Honoraires", buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, null, true, false),
                    new VATAccount(null, "445660", "TVA", buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, 20.0, null, false),
                    new SupplierAccount(null, "401000", "Alpha", buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, new ArrayList<>(), true, "F001", null, false, 0.0))) {
                app.instanceOf(AccountDAOFactory.class).create(hostContext).save(account);
            }
            Path fec = dir.resolve("FEC.txt");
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
            List<FECThirdPartEntriesAnalyzer> analyzers = builder.buildFCCAnalyzers(fec.toFile(), buyer);

            assertFalse(fec.toFile().exists(), "the FEC file is removed once read");
            assertEquals(1, analyzers.size());
            assertEquals("F001", analyzers.get(0).getThirdpartAccount().getPersonalAccountNumber());
            Map<AccountEntry, Integer> entries = analyzers.get(0).getAccountEntries();
            assertEquals(2, entries.size());
            List<String> summary = new ArrayList<>();
            entries.forEach((entry, count) -> summary.add(count + " x " + entry.getLineAccountEntries().stream()
                    .map(l -> l.getAccount().getAccountNumber() + " " + l.getMeaning() + " " + l.getAmount()).toList()));
            // entries 1 and 2 are alike: entry 1, whose smallest line is the larger, stands for both
            assertEquals(List.of("2 x [607000 DEBIT 100.0, 445660 DEBIT 20.0, 401000 CREDIT 120.0]", "1 x [622000 DEBIT 200.0, 401000 CREDIT 200.0]"), summary);
        }
    }

    private static String line(String journal, String number, String account, String auxiliary, String debit, String credit) {
        return String.join("\t", journal, "Journal", number, "20240115", account, "", auxiliary, "", "P" + number, "20240115", "Facture", debit, credit, "", "", "20240115", "", "");
    }
}
