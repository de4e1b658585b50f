/*
 * Each test starts the application, prepares a buyer in the "accounting" host context, writes an
 * account file to a temporary directory and runs it through the import service. It then compares
 * the per-kind counts and the stored accounts and third parts. runImport saves the chosen built-in
 * template, starts the import with the system user under a session id, and polls that session's
 * progression indicator until it finishes or fails. checkAccountsAndThirdPart keys accounts by
 * number, adding "/personal number" for personal accounts, so both file formats share one
 * expectation.
 */
package com.drarotro.easycapture.core.accounting;

import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorAccountingImport;
import com.drarotro.common.utils.progression.ProgressionIndicatorAccountingImport.IMPORT_KEY;
import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImportDefault;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.IAccountServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.AccountingImportParameter;
import com.drarotro.easycapture.core.template.DocumentType;

import com.google.common.collect.Lists;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Accounts imported through AccountingImportService (the import actor runs the importer of the
 * template): a CSV file with the built-in EBP template and an XML file with the built-in "Sage
 * Generation Experts" one. Supplier accounts become third parts; the missing collective account
 * is added.
 */
class AccountingImportTest {

    /**
     * JUnit gives each test method its own directory; the import is expected to delete the file
     * written here.
     */
    @TempDir
    Path dir;

    @Test
    void csvFileIsImportedIntoAccountsAndThirdParts() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            // The buyer, the template, the import and the checks all use this one context, so they
            // meet in the same data.
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("accounting");
            Buyer buyer = buyerWithSupplierType(app, hostContext);
            Path file = dir.resolve("accounts.csv");
            Files.writeString(file, "Fournisseur Alpha;401000;F001\nAchats;607000;\nTVA deductible;445660;\nCapital;101000;\n", StandardCharsets.UTF_8);

            Map<IMPORT_KEY, Integer> results = runImport(app, hostContext, buyer, "EBP", file);

            // Map.of equality needs exact keys, so any extra kind, such as FINANCIAL_PERIOD for a
            // CSV file, fails the test.
            assertEquals(Map.of(IMPORT_KEY.SUPPLIER_ACCOUNT, 1, IMPORT_KEY.SIMPLE_ACCOUNT, 1, IMPORT_KEY.VAT_ACCOUNT, 1), results);
            checkAccountsAndThirdPart(app, hostContext, buyer);
        }
    }

    @Test
    void xmlFileIsImportedIntoAccountsPeriodsAndThirdParts() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("accounting");
            Buyer buyer = buyerWithSupplierType(app, hostContext);
            Path file = dir.resolve("accounts.xml");
            // Written as ISO-8859-1 to match the encoding the XML declaration announces. The
            // supplier is given only as a TIERS entry pointing at 401000, with no COMPTE element
            // for that number.
            Files.writeString(file, "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n"
                    + "<XMLSAGEECRITURE VERSION=\"1.00\"><DONNEES DEVISE=\"EUR\">\n"
                    + " <LIST_EXERCICE><EXERCICE><DEBUT_EXERCICE>01/01/2024</DEBUT_EXERCICE><FIN_EXERCICE>31/12/2024</FIN_EXERCICE></EXERCICE></LIST_EXERCICE>\n"
                    + " <LIST_COMPTE>\n"
                    + "  <COMPTE><COMPTE_NUMERO>607000</COMPTE_NUMERO><COMPTE_INTITULE>Achats</COMPTE_INTITULE></COMPTE>\n"
                    + "  <COMPTE><COMPTE_NUMERO>445660</COMPTE_NUMERO><COMPTE_INTITULE>TVA deductible</COMPTE_INTITULE></COMPTE>\n"
                    + "  <COMPTE><COMPTE_NUMERO>101000</COMPTE_NUMERO><COMPTE_INTITULE>Capital</COMPTE_INTITULE></COMPTE>\n"
                    + " </LIST_COMPTE>\n"
                    + " <LIST_TIERS><TIERS><TIERS_NUMERO>F001</TIERS_NUMERO><TIERS_INTITULE>Fournisseur Alpha</TIERS_INTITULE><COMPTE_NUMERO>401000</COMPTE_NUMERO></TIERS></LIST_TIERS>\n"
                    + "</DONNEES></XMLSAGEECRITURE>\n", StandardCharsets.ISO_8859_1);

            Map<IMPORT_KEY, Integer> results = runImport(app, hostContext, buyer, "Sage Generation Experts", file);

            // Same counts as the CSV case plus one financial period, from the single EXERCICE
            // element.
            assertEquals(Map.of(IMPORT_KEY.SUPPLIER_ACCOUNT, 1, IMPORT_KEY.SIMPLE_ACCOUNT, 1, IMPORT_KEY.VAT_ACCOUNT, 1, IMPORT_KEY.FINANCIAL_PERIOD, 1), results);
            checkAccountsAndThirdPart(app, hostContext, buyer);
            // Reads the buyer back from storage, because the local object is the one saved before
            // the import ran.
            Buyer saved = app.instanceOf(BuyerDAOFactory.class).create(hostContext).getByID(buyer.getIdString());
            assertEquals(1, saved.getFinancialPeriods().size());
            // The only period imported is expected to be flagged as the default one.
            assertTrue(saved.getFinancialPeriods().get(0).getIsDefault());
        }
    }

    /**
     * A buyer whose document type has the supplier third part type, so the importer may create
     * supplier accounts.
     */
    private Buyer buyerWithSupplierType(TestApplication app, HostContext hostContext) {
        // The type is saved first so its id exists when the document type below refers to it.
        ThirdPartType supplierType = new ThirdPartType(null, "Suppliers", SupplierAccount.TYPE);
        app.instanceOf(ThirdPartTypeDAOFactory.class).create(hostContext).save(supplierType);
        DocumentType invoice = new DocumentType(null, "Invoice", supplierType.getIdString(), null, null);
        app.instanceOf(DocumentTypeDAOFactory.class).create(hostContext).save(invoice);
        Buyer buyer = new Buyer();
        buyer.setName("Buyer");
        // The buyer reaches the supplier third part type only through this document type id.
        buyer.setDocTypes(new ArrayList<>(List.of(invoice.getIdString())));
        app.instanceOf(BuyerDAOFactory.class).create(hostContext).save(buyer);
        return buyer;
    }

    private Map<IMPORT_KEY, Integer> runImport(TestApplication app, HostContext hostContext, Buyer buyer, String templateName, Path file) throws Exception {
        // orElseThrow fails the test with NoSuchElementException if no built-in template has this
        // name.
        AccountsTemplateImport template = AccountsTemplateImportDefault.getDefaultImportTemplates().stream()
                .filter(t -> templateName.equals(t.getName())).findFirst().orElseThrow();
        // The import parameter refers to the template by id, so the template must be saved before
        // it is built.
        app.instanceOf(IAccountingImportTemplateServiceFactory.class).create(hostContext).save(template, OBUser.getSystemUser());

        // The progression indicator is looked up by this session id. Deriving it from the template
        // name keeps the two tests' sessions apart.
        String session = "import-" + templateName;
        // The account import type from the text/CSV template's enum is passed for the XML import
        // as well.
        AccountingImportParameter parameter = new AccountingImportParameter(OBUser.getSystemUser(), session, new ArrayList<>(List.of(buyer.getIdString())),
                template.getIdString(), false, file.toFile(), AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE.Account, null, false);
        // The polling below shows this call returns before the import is done.
        app.instanceOf(IAccountingImportServiceFactory.class).create(hostContext).startImportAccounts(parameter);

        ProgressionIndicator indicator = hostContext.getProgressionIndicatorFromSpecificID(session);
        // Waits at most 200 × 100 ms, about 20 seconds, and leaves early once the status is FINISH
        // or ERROR.
        for (int i = 0; i < 200 && indicator.getStatus() != PROGRESSION_STATUS.FINISH && indicator.getStatus() != PROGRESSION_STATUS.ERROR; i++) {
            Thread.sleep(100);
        }
        // If the wait times out, the status is neither value and the assertion fails; the
        // indicator's error message is shown either way.
        assertEquals(PROGRESSION_STATUS.FINISH, indicator.getStatus(), indicator.getErrorMessage());
        assertFalse(file.toFile().exists(), "the imported file is removed");
        // The cast relies on the import session recording its counts in a
        // ProgressionIndicatorAccountingImport.
        return ((ProgressionIndicatorAccountingImport) indicator).getResults();
    }

    private void checkAccountsAndThirdPart(TestApplication app, HostContext hostContext, Buyer buyer) {
        // For example, supplier account 401000 with personal number F001 gets the key
        // "401000/F001". Collectors.toMap throws IllegalStateException if two accounts share a
        // key, so duplicates fail the test.
        Map<String, Account> accounts = Lists.newArrayList(app.instanceOf(IAccountServiceFactory.class).create(hostContext).getAccountsByBuyerID(buyer.getIdString()))
                .stream().collect(Collectors.toMap(a -> a.getAccountNumber() + (a instanceof PersonalAccount ? "/" + ((PersonalAccount) a).getPersonalAccountNumber() : ""), a -> a));
        // Exactly these four keys: the supplier, its collective 401000, VAT and purchases, with
        // 101000 absent.
        assertEquals(List.of("401000", "401000/F001", "445660", "607000"), accounts.keySet().stream().sorted().collect(Collectors.toList()));
        assertInstanceOf(SupplierAccount.class, accounts.get("401000/F001"));
        assertEquals("Fournisseur Alpha", accounts.get("401000/F001").getLabel());
        assertInstanceOf(VATAccount.class, accounts.get("445660"));
        assertInstanceOf(SimpleAccount.class, accounts.get("607000"));
        // the collective account the supplier account points at is added after the import
        assertTrue(((SimpleAccount) accounts.get("401000")).getCollective());

        List<ThirdPart> thirdParts = Lists.newArrayList(app.instanceOf(ThirdPartDAOFactory.class).create(hostContext)
                .getThirdpartsFromAccount(buyer.getIdString(), accounts.get("401000/F001"), true));
        // Exactly one third part means the supplier account gave rise to a single third part and
        // it was not duplicated.
        assertEquals(1, thirdParts.size());
        assertEquals("Fournisseur Alpha", thirdParts.get(0).getName());
    }
}
