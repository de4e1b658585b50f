/*
 * Models an accounting entry: a list of lines, each with a debit or credit meaning and an amount,
 * tied to a buyer, a document, a date, a ledger and a financial period. The static helpers pull
 * out the debit or credit amounts. Those amounts drive the balance check, the validity check and
 * the count of debit and credit pairs with equal amounts. A SHA-1 checksum over the lines and
 * header fields, compared with the stored checksum field, shows whether the entry changed since
 * that value was set. VAT association matches each line against a template part, and the
 * similarity, inclusion and relevance methods compare two entries line by line.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.crypto.CryptoUtil;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@OBSpecialDAORegister()
public class AccountEntry extends OBRecordableObject {

    /**
     * Ordered lines of the entry; may be null. addLine, insertLine and resetLines create it on
     * demand, while cleanEntries and hasAtLeastOneAmount dereference it directly.
     */
    private List<AccountEntryLine> lineAccountEntries;
    private String buyerID;
    private String bundleID;
    private String documentBeanId;
    // The template AEPart from which the accountEntry has generated
    private String templateAEPartID;

    /**
     * If not null, this Account Entry has modified from an automatic Template AEPart ID, it's the
     * source of that
     */
    private String accountEntrySourceIfModified;
    /**
     * Accounting date of the entry, as opposed to dateCreation, which the three-argument
     * constructor sets to the moment of construction.
     */
    private Date date;
    private Date dateCreation;

    // If true, we want to export this entry
    private boolean export = false;
    private FinancialPeriod financialPeriod;
    private Ledger ledger;

    /**
     * Plain sort value; nothing in this class reads it besides the getter and the copy
     * constructor.
     */
    private int order;

    /**
     * Stored checksum, compared with a freshly computed generateChecksum() by
     * hasChecksumModification; null means no checksum was recorded yet.
     */
    private String checksum;
    private String uniqueValidationID;

    public AccountEntry(
        ObjectId id,
        List<AccountEntryLine> lineAccountEntries,
        String documentBeanId,
        String buyerID,
        String bundleID,
        String templateAEPartID,
        String accountEntrySourceIfModified,
        Date date,
        Date dateCreation,
        boolean export,
        FinancialPeriod financialPeriod,
        Ledger ledger,
        int order,
        String pChecksum,
        String pUniqueValidationID
    ) {
        // All fields are assigned as given, with no copying, so the caller's line list becomes
        // shared with this entry.
        super(id);
        this.lineAccountEntries = lineAccountEntries;
        this.buyerID = buyerID;
        this.bundleID = bundleID;
        this.templateAEPartID = templateAEPartID;
        this.accountEntrySourceIfModified = accountEntrySourceIfModified;
        this.date = date;
        this.documentBeanId = documentBeanId;
        this.export = export;
        this.financialPeriod = financialPeriod;
        this.ledger = ledger;
        this.dateCreation = dateCreation;

        this.order = order;
        this.checksum = pChecksum;
        this.uniqueValidationID = pUniqueValidationID;
    }

    /**
     * Copy constructor: lines, dates, financial period and ledger are duplicated through their own
     * copy constructors, so editing them does not touch the source. The id, the checksum and the
     * string fields are carried over unchanged, so the copy keeps the same identity.
     */
    public AccountEntry(AccountEntry pAccounEntry) {
        this(
            pAccounEntry.getId(),
            pAccounEntry.getLineAccountEntries() != null ? pAccounEntry.getLineAccountEntries().stream().map(AccountEntryLine::new).collect(Collectors.toList()) : null,
            pAccounEntry.documentBeanId,
            pAccounEntry.getBuyerID(),
            pAccounEntry.getBundleID(),
            pAccounEntry.getTemplateAEPartID(),
            pAccounEntry.getAccountEntrySourceIfModified(),
            pAccounEntry.getDate() != null ? new Date(pAccounEntry.getDate().getTime()) : null,
            pAccounEntry.getDateCreation() != null ? new Date(pAccounEntry.getDateCreation().getTime()) : null,
            pAccounEntry.isExport(),
            pAccounEntry.getFinancialPeriod() != null ? new FinancialPeriod(pAccounEntry.getFinancialPeriod()) : null,
            pAccounEntry.getLedger() != null ? new Ledger(pAccounEntry.getLedger()) : null,
            pAccounEntry.getOrder(),
            pAccounEntry.getChecksum(),
            pAccounEntry.getUniqueValidationID()
        );
    }

    /**
     * Delegates with null buyer, document and date, so the entry still gets an empty line list and
     * the current creation date.
     */
    public AccountEntry() {
        this(null, null, null);
    }

    public AccountEntry(String pBuyerID, String pIDDocument, Date accountEntryDate) {
        // Starts with an empty mutable line list, empty bundle, template and source ids, the
        // creation date set to now, export off, no period or ledger, order 0 and no checksum.
        this(null, new ArrayList<>(), pIDDocument, pBuyerID, "", "", "", accountEntryDate, new Date(), false, null, null, 0, null, null);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTemplateAEPartID() {
        return templateAEPartID;
    }

    public void setTemplateAEPartID(String templateAEPartID) {
        this.templateAEPartID = templateAEPartID;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }

    public Ledger getLedger() {
        return ledger;
    }

    public void setLedger(Ledger ledger) {
        this.ledger = ledger;
    }

    public FinancialPeriod getFinancialPeriod() {
        return financialPeriod;
    }

    public void setFinancialPeriod(FinancialPeriod financialPeriod) {
        this.financialPeriod = financialPeriod;
    }

    public boolean isExport() {
        return export;
    }

    public void setExport(boolean selectedToExport) {
        this.export = selectedToExport;
    }

    public String getDocumentBeanId() {
        return documentBeanId;
    }

    public void setDocumentBeanId(String documentBeanId) {
        this.documentBeanId = documentBeanId;
    }

    public List<AccountEntryLine> getLineAccountEntries() {
        return lineAccountEntries;
    }

    public void setLineAccountEntries(List<AccountEntryLine> lineAccountEntries) {
        this.lineAccountEntries = lineAccountEntries;
    }

    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getBundleID() {
        return bundleID;
    }

    public void setBundleID(String bundleID) {
        this.bundleID = bundleID;
    }

    public String getAccountEntrySourceIfModified() {
        return accountEntrySourceIfModified;
    }

    public void setAccountEntrySourceIfModified(String accountEntrySourceIfModified) {
        this.accountEntrySourceIfModified = accountEntrySourceIfModified;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getUniqueValidationID() {
        return uniqueValidationID;
    }

    public void setUniqueValidationID(String uniqueValidationID) {
        this.uniqueValidationID = uniqueValidationID;
    }

    /**
     * Counts how many positive debit amounts can each be matched to a distinct credit of exactly
     * the same value. Example: debits [100, 50, 100] and credits [100, 50] give 2, because the
     * second 100 finds no credit left. Null or empty input gives 0.
     */
    @JsonIgnore
    public static int getNumberOfCancelledPair(List<AccountEntryLine> pAccountEnties) {
        if (pAccountEnties == null || pAccountEnties.isEmpty()) {
            return 0;
        }
        List<Double> valueDebit = AccountEntry.getValuesFromMeaning(pAccountEnties, Meaning.DEBIT);
        List<Double> valueCredit = AccountEntry.getValuesFromMeaning(pAccountEnties, Meaning.CREDIT);
        int pairCount = 0;
        // The debit list is consumed from the front, and each matched credit is removed, so one
        // credit can cancel at most one debit.
        while (!valueDebit.isEmpty()) {
            Double value = valueDebit.remove(0);
            // Debits of zero or below are skipped and never counted.
            if (value != null && value.compareTo(0d) > 0) {
                for (int i = 0; i < valueCredit.size(); i++) {
                    Double vForVendetta = valueCredit.get(i);
                    // Matching uses exact Double comparison with no tolerance, unlike isBalanced.
                    if (vForVendetta != null && vForVendetta.compareTo(value) == 0) {
                        valueCredit.remove(i);
                        pairCount++;
                        break;
                    }
                }
            }
        }
        return pairCount;
    }

    /**
     * Collects the non-null amounts of lines whose meaning equals the given one, in line order. A
     * null list yields a new empty list rather than null.
     */
    public static List<Double> getValuesFromMeaning(List<AccountEntryLine> pAccountEnties, Meaning meaning) {
        if (pAccountEnties != null) {
            return pAccountEnties
                .stream()
                .filter(a -> a.getMeaning().equals(meaning)) //
                .map(AccountEntryLine::getAmount) //
                .filter(Objects::nonNull) //
                .collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Return if this account entry is linked to ledger and financial period in parameters
     */
    public boolean belongToLedgerAndFinancialPeriod(
        Ledger ledger,
        FinancialPeriod financialPeriod,
        List<Ledger> ledgers,
        List<FinancialPeriod> financialPeriods
    ) {
        // A null ledger or period means "not assigned to any known one". The entry matches only
        // when its value equals none of the given list. A non-null ledger or period must equal the
        // entry's own by value.
        boolean finalBool = false;
        if (null == ledger) {
            finalBool = ledgers.stream().noneMatch(l -> l.isEqualsValues(this.getLedger()));
        } else {
            finalBool = ledger.isEqualsValues(this.getLedger());
        }

        // The period is checked only once the ledger test passed, so a ledger mismatch returns
        // false straight away.
        if (finalBool) {
            if (null == financialPeriod) {
                finalBool = financialPeriods.stream().noneMatch(l -> l.isEqualsValues(this.getFinancialPeriod()));
            } else {
                finalBool = financialPeriod.isEqualsValues(this.getFinancialPeriod());
            }
        }

        return finalBool;
    }

    /**
     * Drops null lines first, so that cleanLine then runs only on the lines that remain.
     */
    public void cleanEntries() {
        lineAccountEntries.removeIf(AccountEntryLine::isNullLine);
        cleanEntriesLines();
    }

    public void cleanEntriesLines() {
        lineAccountEntries.forEach(AccountEntryLine::cleanLine);
    }

    // One line in AE represent one line in template AE
    // Ordre concern only non automatic Line
    private AccountEntryLine getBindedLineFromOrdre(int ordre) {
        // Maps a template position to a line by counting only non-generated lines. Example: for
        // lines [generated, A, generated, B], ordre 1 returns B. Returns null when there are too
        // few such lines.
        if (getLineAccountEntries() != null) {
            int count = 0;
            for (int i = 0; i < getLineAccountEntries().size(); i++) {
                AccountEntryLine ael = getLineAccountEntries().get(i);
                if (ael.isNotAGeneratedLine()) {
                    if (count == ordre) {
                        return ael;
                    }
                    count++;
                }
            }
        }

        return null;
    }

    /**
     * Recomputes VAT associations from the given template part. With no matching VAT account,
     * every association stays cleared. With exactly one, it goes to all lines. With several, each
     * one is routed through the template's binding accounts.
     */
    @JsonIgnore
    public void selectVatAccountFromTemplateAccountEntries(TemplateAEPart newTemplateAEPart) {
        if (getLineAccountEntries() == null || newTemplateAEPart == null || newTemplateAEPart.getListAccountOrdered() == null) {
            return;
        }

        // Remove old associated VAT accounts
        getLineAccountEntries().forEach(a -> a.setVatAccountAssociated(null));

        List<BindingAccount> vatAccounts = getVatAccounts(newTemplateAEPart);
        if (vatAccounts.size() == 1) {
            // With a single VAT account, generated lines take it unconditionally, and
            // non-generated lines take it only if the template binds their account to a
            // non-personal account.
            getLineAccountEntries().forEach(a -> setVATAccountToEntryLine(vatAccounts.get(0), a, newTemplateAEPart));
        } else if (vatAccounts.size() > 1) {
            handleMultiVatAccounts(newTemplateAEPart, vatAccounts);
        }
    }

    /**
     * For each VAT account and each of its index ids, every template binding account that shares
     * that id points, through its ordre, to a non-generated line, and that line receives the VAT
     * account.
     */
    private void handleMultiVatAccounts(TemplateAEPart newTemplateAEPart, List<BindingAccount> vatAccounts) {
        List<BindingAccount> accountsWithBinding = newTemplateAEPart.getBindingAccount();
        // A template with no binding accounts leaves every line without a VAT association, because
        // of the reset done earlier.
        if (accountsWithBinding.isEmpty()) {
            return;
        }
        for (BindingAccount vatAccount : vatAccounts) {
            vatAccount.getIndexIdUnit().forEach(idUnit -> {
                accountsWithBinding
                    .stream()
                    .filter(a -> a.getIndexIdUnit().contains(idUnit))
                    .forEach(bindAcc -> {
                        AccountEntryLine ael = getBindedLineFromOrdre(bindAcc.getOrdre());
                        // A line already holding a VAT account is overwritten only when its own
                        // account number equals the VAT account's number. Otherwise the first
                        // assignment wins.
                        if (ael != null && (ael.getVatAccountAssociated() == null || ael.getAccountNumber().equals(vatAccount.getAccount().getAccountNumber()))) {
                            setVATAccountToBindingLine(vatAccount, ael, newTemplateAEPart);
                        }
                    });
            });
        }
    }

    private void setVATAccountToEntryLine(BindingAccount vatAccount, AccountEntryLine ael, TemplateAEPart newTemplateAEPart) {
        if (ael.isNotAGeneratedLine()) {
            setVATAccountToBindingLine(vatAccount, ael, newTemplateAEPart);
        } else {
            ael.setVatAccountAssociated((VATAccount) vatAccount.getAccount());
        }
    }

    /**
     * Looks up the line's account in the template by account number and generic number. Lines
     * bound to a personal account, or not found in the template, are left unchanged.
     */
    private void setVATAccountToBindingLine(BindingAccount vatAccount, AccountEntryLine ael, TemplateAEPart newTemplateAEPart) {
        BindingAccount accountLine = newTemplateAEPart.getAccountFromNumber(ael.getAccountNumber(), ael.getGenericAccountNumber());
        if (accountLine != null && accountLine.getAccount() != null && !(accountLine.getAccount() instanceof PersonalAccount)) {
            ael.setVatAccountAssociated((VATAccount) vatAccount.getAccount());
        }
    }

    /**
     * Lists, in line order, the template binding accounts of non-null lines whose account is a
     * VATAccount. Two lines on the same VAT account add it twice, so the size can exceed the
     * number of distinct VAT accounts.
     */
    private List<BindingAccount> getVatAccounts(TemplateAEPart newTemplateAEPart) {
        List<BindingAccount> vatAccounts = new ArrayList<>();
        for (AccountEntryLine ael : getLineAccountEntries()) {
            if (!ael.isNullLine()) {
                BindingAccount bindAcount = newTemplateAEPart.getAccountFromNumber(ael.getAccountNumber(), ael.getGenericAccountNumber());
                if (bindAcount != null && bindAcount.getAccount() instanceof VATAccount) {
                    vatAccounts.add(bindAcount);
                }
            }
        }
        return vatAccounts;
    }

    @JsonIgnore
    public boolean hasAtLeastOneLinesIsInverted() {
        return lineAccountEntries != null && lineAccountEntries.stream().anyMatch(AccountEntryLine::isInvertedLine);
    }

    @JsonIgnore
    public boolean hasAccountEntries() {
        return lineAccountEntries != null && !lineAccountEntries.isEmpty();
    }

    /**
     * Null lines are ignored, and the list is created on the first add.
     */
    public void addLine(AccountEntryLine pLine) {
        if (pLine == null) {
            return;
        }
        if (this.lineAccountEntries == null) {
            this.lineAccountEntries = new ArrayList<>();
        }
        this.lineAccountEntries.add(pLine);
    }

    public void insertLine(int index, AccountEntryLine newLine) {
        if (newLine == null) {
            return;
        }
        if (this.lineAccountEntries == null) {
            this.lineAccountEntries = new ArrayList<>();
        }
        // An index at or beyond the current size appends the line. Example: with 3 lines, index 5
        // adds it as the fourth.
        if (this.lineAccountEntries.size() > index) {
            this.lineAccountEntries.add(index, newLine);
        } else {
            this.lineAccountEntries.add(newLine);
        }
    }

    public void resetLines() {
        // Clears in place, so any holder of the same list reference also sees it empty.
        if (this.lineAccountEntries != null) {
            this.lineAccountEntries.clear();
        } else {
            this.lineAccountEntries = new ArrayList<>();
        }
    }

    @JsonIgnore
    public boolean containLineGeneratedByID(String pIDIndex) {
        if (pIDIndex == null || this.lineAccountEntries == null) {
            return false;
        }

        // True when some line was generated from the given index id.
        return ListOperationUtils.firstOrDefault(lineAccountEntries, l -> pIDIndex.equals(l.getGeneratedFromIndexID())) != null;
    }

    @JsonIgnore
    public PersonalAccount getPersonalAccount() {
        if (lineAccountEntries == null) {
            return null;
        }
        AccountEntryLine line = ListOperationUtils.firstOrDefault(lineAccountEntries, l -> l.getAccount() instanceof PersonalAccount);
        return line != null ? (PersonalAccount) line.getAccount() : null;
    }

    @JsonIgnore
    public AccountEntryLine getFirstVentilableLine() {
        if (getLineAccountEntries() == null) {
            return null;
        }
        // First line whose account is set and marked ventilable, or null.
        return ListOperationUtils.firstOrDefault(getLineAccountEntries(), l -> l.getAccount() != null && l.getAccount().getIsVentilable());
    }

    @JsonIgnore
    public boolean containABD() {
        if (getLineAccountEntries() == null) {
            return false;
        }
        return getLineAccountEntries().stream().anyMatch(l -> l.getAnalyticalBreakdown() != null);
    }

    @JsonIgnore
    public boolean isBalanced(double pDecimalGap) {
        List<Double> debits = AccountEntry.getValuesFromMeaning(this.getLineAccountEntries(), Meaning.DEBIT);
        List<Double> credits = AccountEntry.getValuesFromMeaning(this.getLineAccountEntries(), Meaning.CREDIT);
        return (!debits.isEmpty()) && (!credits.isEmpty()) && DataUtil.amountAlmostEqual(
            debits.stream().mapToDouble(Double::doubleValue).sum(),
            credits.stream().mapToDouble(Double::doubleValue).sum(),
            pDecimalGap
        );
    }

    @JsonIgnore
    public boolean hasAtLeastOneAmount() {
        // Assumes the line list is non-null; isValid checks that before calling it.
        return this.getLineAccountEntries().stream().anyMatch(l -> l.getAmount() != null);
    }

    @JsonIgnore
    public boolean isValid(
        GeneralAccountingConfiguration config,
        AAnalyticalBreakdown pAnalyticalBreakdown,
        int pNbDecimal,
        double pDecimalGap
    ) {
        // Checks run cheapest first: lines present, some amount, then balance, before the per-line
        // checks.
        if (getLineAccountEntries() == null || getLineAccountEntries().isEmpty() || !hasAtLeastOneAmount() || !isBalanced(pDecimalGap)) {
            return false;
        }

        // Every line needs a non-empty account number. The analytical breakdown is checked only on
        // lines that carry an amount.
        for (AccountEntryLine l : this.getLineAccountEntries()) {
            if (l.getAccountNumber() == null || l.getAccountNumber().isEmpty()) {
                return false;
            }

            if (l.getAmount() != null && !l.isAnalyticalBreakDownValid(pAnalyticalBreakdown, config, pNbDecimal, pDecimalGap)) {
                return false;
            }
        }

        // Even with valid lines, the entry needs both a financial period and a ledger.
        return this.getFinancialPeriod() != null && this.getLedger() != null;
    }

    /**
     * Builds a key from each line's checksum string, then the buyer, document id, date, ledger
     * code and name, and period end and start dates, and hashes it with SHA-1. Null header values
     * are appended as the text "null", and ledger or period parts are simply left out when absent.
     */
    @JsonIgnore
    public String generateChecksum() {
        StringBuilder key = new StringBuilder();

        if (lineAccountEntries != null) {
            for (AccountEntryLine line : getLineAccountEntries()) {
                line.generateStringForChecksum(key);
            }
        }
        key.append(buyerID);
        key.append(documentBeanId);
        key.append(date);

        if (ledger != null) {
            key.append(ledger.getCode());
            key.append(ledger.getName());
        }

        if (financialPeriod != null) {
            key.append(financialPeriod.getEndDate());
            key.append(financialPeriod.getStartDate());
        }

        return CryptoUtil.generateSHA1String(key.toString());
    }

    public boolean hasChecksumModification() {
        // A missing checksum always counts as modified. Storing the result of generateChecksum()
        // makes this false until a hashed field changes.
        return checksum == null || !checksum.equals(generateChecksum());
    }

    /**
     * Similar means same line count plus inclusion. Because inclusion lets several lines match the
     * same line, equal counts do not by themselves force a one-to-one pairing.
     */
    public boolean isSimilar(AccountEntry pAccountEntry) {
        if (
            pAccountEntry == null ||
                pAccountEntry.lineAccountEntries == null ||
                this.lineAccountEntries == null ||
                this.lineAccountEntries.size() != pAccountEntry.lineAccountEntries.size()
        ) {
            return false;
        }

        return isIncludedIn(pAccountEntry);
    }

    /**
     * Inclusion needs this entry's ledger to be set and equal by value to the other's, and every
     * line here must be similar to at least one line of the other entry. It is one-directional, so
     * a.isIncludedIn(b) does not imply the reverse.
     */
    public boolean isIncludedIn(AccountEntry pAccountEntry) {
        if (
            pAccountEntry == null ||
                pAccountEntry.lineAccountEntries == null ||
                this.lineAccountEntries == null ||
                this.getLedger() == null ||
                !this.getLedger().isEqualsValues(pAccountEntry.getLedger())
        ) {
            return false;
        }
        return this.lineAccountEntries.stream().allMatch(l -> pAccountEntry.lineAccountEntries.stream().anyMatch(pl -> pl.isSimilar(l)));
    }

    /**
     * Return true if this account entry have more relevance than other one<br />
     * Relevant AE is the one whose smallest line amount is the highest
     */
    public boolean isMoreRelevantThan(AccountEntry pAccountEntry) {
        // A null other entry always loses. Example: lines with amounts 100 and -30 give 30, lines
        // with 50 and 40 give 40, so the second entry is the more relevant one.
        return pAccountEntry == null || this.getLowerValue() > pAccountEntry.getLowerValue();
    }

    /**
     * Smallest absolute non-null amount among the lines; 0 when there are no lines or no amounts,
     * so such an entry never beats one with positive amounts.
     */
    private double getLowerValue() {
        if (this.lineAccountEntries == null) {
            return 0;
        } else {
            return this.lineAccountEntries
                .stream()
                .filter(l -> l.getAmount() != null)
                .mapToDouble(l -> Math.abs(l.getAmount()))
                .min()
                .orElse(0.0);
        }
    }

    @JsonIgnore
    @BsonIgnore
    public List<AccountEntryLine> getLineFromAccountType(Class pClass) {
        // The empty result is Collections.emptyList(), which cannot be modified, whereas the
        // filtered result is a new list.
        if (!hasAccountEntries()) {
            return Collections.emptyList();
        }
        // Keeps lines whose account is an instance of the given class; lines with a null account
        // never match.
        return getLineAccountEntries().stream().filter(l -> pClass.isInstance(l.getAccount())).collect(Collectors.toList());
    }
}
