/*
 * Models one line of an accounting entry: an account number (plus the generic number when the
 * account is personal), a label, an amount with a meaning, key/value custom information and an
 * optional analytical breakdown, along with how the line was generated. Every constructor funnels
 * into the twelve-argument one, which assigns all persisted fields. The IndexInfo constructor and
 * setAccount fill the fields marked JsonIgnore/BsonIgnore, which Jackson and BSON POJO
 * serialization skip. The copy constructor rebuilds the nested objects, so DivisionLineByPeriod
 * can stamp one line and clone it once per period. Other methods flip or adjust the amount and
 * meaning, validate the breakdown, compare lines and build a checksum string.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@OBSpecialDAORegister
public class AccountEntryLine {

    /**
     * Optional analytical split of the amount; null means none, and cleanLine resets it to null
     * once it holds no analytical lines.
     */
    private IVentilated analyticalBreakdown;

    private String labelLine;

    private String accountNumber;
    //if the account number is a personal account, this variable contain the account number associate with this account (ex:401 is the generic account, and 401101010 is the personal account)
    private String genericAccountNumber;

    /**
     * A null amount marks a null line: invertLine and switchMeaningAndAmount then do nothing,
     * while addAmountInline starts from 0.
     */
    private Double amount;

    /**
     * Flipped together with the amount's sign by invertLine and switchMeaningAndAmount, so it must
     * be set whenever they change a non-null amount.
     */
    private Meaning meaning;

    /**
     * Every constructor overwrites this initializer, and the Account constructor passes null, so
     * the list can be null; getCustomInformation, generateStringForChecksum and the copy
     * constructor all check for that.
     */
    private List<OBPairValue<String, String>> customInformations = new ArrayList<>();

    /**
     * Every constructor chain assigns this field and the shorter ones pass null, so null does
     * occur; isNotAGeneratedLine treats it like NONE.
     */
    private GenerationType generationType = GenerationType.NONE;

    /**
     * divideLine stores a fresh random UUID here, shared by all period copies of one split line.
     */
    private String generatedFromIndexID;

    /**
     * The eight-argument constructor chain sets this to -1.
     */
    private int generatedFromIdUnit;
    // [START_INDEX_ID,END_INDEX_ID]
    private DivisionLineByPeriod autoDivision;

    private VATAccount vatAccountAssociated;

    /**
     * Toggled by invertLine, so an even number of inversions leaves it false; it has no setter and
     * the copy constructor does not carry it over.
     */
    private boolean invertedLine = false;

    /**
     * divideLine stamps this on the line being split. Like the other ignored fields below, it is
     * skipped by Jackson and BSON and not carried over by the copy constructor.
     */
    @JsonIgnore @BsonIgnore
    private Date startDateUsedForPeriod;

    @JsonIgnore @BsonIgnore
    private Date endDateUsedForPeriod;

    /**
     * 1-based position of a copy among the period slices made by divideLine; defaults to 0.
     */
    @JsonIgnore @BsonIgnore
    private int idGenerationForPeriod;

    //this variable is not persist in DB
    @JsonIgnore @BsonIgnore
    private IndexInfo indexInfo;

    /**
     * Set only through setAccount; isSimilar and getVentilableGridAccount depend on it, and lines
     * built from bare account numbers, or copies, leave it null.
     */
    @JsonIgnore @BsonIgnore
    private Account account;

    /**
     * Routes through the eight-argument constructor with a null generation type, so generationType
     * ends up null rather than NONE and generatedFromIdUnit is -1.
     */
    public AccountEntryLine(String labelLine,
            String accountNumber,
            String genericAccountNumber,
            Double amount,
            Meaning meaning,
            List<OBPairValue<String, String>> customInformations,
            IVentilated analyticalBreakdown) {
        this(labelLine, accountNumber, genericAccountNumber, amount, meaning, customInformations, analyticalBreakdown, null);
    }

    /**
     * Uses the literal label "labelLine" and a null custom information list; setAccount then fills
     * accountNumber and, for a personal account, genericAccountNumber. A null account leaves both
     * numbers null.
     */
    public AccountEntryLine(Account pAccount, Double amount, Meaning meaning) {
        this("labelLine", null, null, amount, meaning, null, null, null);
        setAccount(pAccount);
    }

    /**
     * Supplies no index origin, -1 as the unit, and no division or VAT account.
     */
    public AccountEntryLine(String labelLine, String accountNumber, String genericAccountNumber, Double amount,
            Meaning meaning, List<OBPairValue<String, String>> customInformations, IVentilated analyticalBreakdown,
            GenerationType pGnerationType) {
        this(labelLine, accountNumber, genericAccountNumber, amount, meaning, customInformations, analyticalBreakdown, pGnerationType,
                null, -1, null, null);
    }

    /**
     * Yields a line with every reference field null, including generationType and
     * customInformations, and with generatedFromIdUnit -1.
     */
    public AccountEntryLine() {
        this(null, null, null, null, null, null, null);
    }

    /**
     * Target of every other constructor: assigns all persisted fields, overriding the field
     * initializers, and leaves the ignored fields at their defaults.
     */
    public AccountEntryLine(String labelLine, String accountNumber, String genericAccountNumber,
            Double amount, Meaning meaning, List<OBPairValue<String, String>> customInformations,
            IVentilated analyticalBreakdown, GenerationType generationType, String generatedFromIndexID,
            int generatedFromIdUnit, DivisionLineByPeriod pAutoDivision, VATAccount pVatAccountAssociated) {
        super();
        this.labelLine = labelLine;
        this.amount = amount;
        this.meaning = meaning;
        this.accountNumber = accountNumber;
        this.genericAccountNumber = genericAccountNumber;
        this.customInformations = customInformations;
        this.analyticalBreakdown = analyticalBreakdown;
        this.generationType = generationType;
        this.generatedFromIndexID = generatedFromIndexID;
        this.generatedFromIdUnit = generatedFromIdUnit;
        this.autoDivision = pAutoDivision;
        this.vatAccountAssociated = pVatAccountAssociated;
    }

    /**
     * Takes the account number before the label, unlike the other constructors; starts with an
     * empty mutable custom information list and records the IndexInfo the line came from.
     */
    public AccountEntryLine(String pAccountNumber, String pLabelLine, Double pAmount, Meaning pMeaning, GenerationType pGenerationType,
            String pGeneratedFromID, int pGeneratedFromIdUnit, IndexInfo pIndexInfo) {
        this(pLabelLine, pAccountNumber, null, pAmount, pMeaning, new ArrayList<>(), null, pGenerationType, pGeneratedFromID, pGeneratedFromIdUnit, null, null);
        this.indexInfo = pIndexInfo;
    }

    /**
     * Custom information pairs are rebuilt one by one, the breakdown goes through obClone, and the
     * division and VAT account go through their copy constructors. The invertedLine flag, account,
     * indexInfo, period dates and period id are not copied and take their defaults.
     */
    public AccountEntryLine(AccountEntryLine pAccountEntryLine) {
        this(pAccountEntryLine.getLabelLine(), pAccountEntryLine.getAccountNumber(),
        pAccountEntryLine.getGenericAccountNumber(),
        pAccountEntryLine.getAmount(), pAccountEntryLine.getMeaning(),
        pAccountEntryLine.getCustomInformations() != null ? pAccountEntryLine.getCustomInformations().stream().map(customInformations
                    -> new OBPairValue<>(customInformations.getKey(), customInformations.getValue())).collect(Collectors.toList()) : new ArrayList<>(),
                pAccountEntryLine.getAnalyticalBreakdown() != null ? pAccountEntryLine.getAnalyticalBreakdown().obClone() : null,
                pAccountEntryLine.getGenerationType(),
                pAccountEntryLine.getGeneratedFromIndexID(),
                pAccountEntryLine.getGeneratedFromIdUnit(),
                pAccountEntryLine.getAutoDivision() != null ? new DivisionLineByPeriod(pAccountEntryLine.getAutoDivision()) : null,
                pAccountEntryLine.getVatAccountAssociated() != null ? new VATAccount(pAccountEntryLine.getVatAccountAssociated()) : null);

    }

    /**
     * True when the line's number equals the account's number, or when the account is a
     * PersonalAccount whose personal number equals it. accountNumber is dereferenced, so it must
     * be non-null. Example: for a personal account 401101010 under generic 401, lines numbered
     * 401101010 and 401 both match.
     */
    public boolean matchAccount(Account pAccount) {

        if (!this.accountNumber.equals(pAccount.getAccountNumber())) {
            if (!(pAccount instanceof PersonalAccount) || (!this.accountNumber.equals(((PersonalAccount) pAccount).getPersonalAccountNumber()))) {
                return false;
            }
        }
        return true;
    }

    @JsonIgnore
    public Account getAccount() {
        return account;
    }

    @JsonIgnore
    public void setAccount(Account account) {
        // A null account is ignored, keeping the previous account and numbers.
        if (account == null) {
            return;
        }
        this.account = account;
        // A personal account stores its personal number as the line number and its own number as
        // the generic one. A plain account only sets accountNumber, leaving any earlier
        // genericAccountNumber in place.
        if (account instanceof PersonalAccount) {
            this.setAccountNumber(((PersonalAccount) account).getPersonalAccountNumber());
            this.setGenericAccountNumber(account.getAccountNumber());

        } else {
            this.setAccountNumber(account.getAccountNumber());

        }
    }

    @JsonIgnore
    public IndexInfo getIndexInfo() {
        return indexInfo;
    }

    @JsonIgnore
    public void setIndexInfo(IndexInfo indexInfo) {
        this.indexInfo = indexInfo;
    }

    @JsonIgnore
    public int getIdGenerationForPeriod() {
        return idGenerationForPeriod;
    }

    @JsonIgnore
    public void setIdGenerationForPeriod(int idGenerationForPeriod) {
        this.idGenerationForPeriod = idGenerationForPeriod;
    }

    @JsonIgnore
    public Date getStartDateUsedForPeriod() {
        return startDateUsedForPeriod;
    }

    public void setStartDateUsedForPeriod(Date startDateUsedForPeriod) {
        this.startDateUsedForPeriod = startDateUsedForPeriod;
    }

    @JsonIgnore
    public Date getEndDateUsedForPeriod() {
        return endDateUsedForPeriod;
    }

    public void setEndDateUsedForPeriod(Date endDateUsedForPeriod) {
        this.endDateUsedForPeriod = endDateUsedForPeriod;
    }

    public DivisionLineByPeriod getAutoDivision() {
        return autoDivision;
    }

    public void setAutoDivision(DivisionLineByPeriod autoDivision) {
        this.autoDivision = autoDivision;
    }

    public String getGenericAccountNumber() {
        return genericAccountNumber;
    }

    public void setGenericAccountNumber(String genericAccountNumber) {
        this.genericAccountNumber = genericAccountNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getLabelLine() {
        return labelLine;
    }

    public void setLabelLine(String labelLine) {
        this.labelLine = labelLine;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Meaning getMeaning() {
        return meaning;
    }

    public void setMeaning(Meaning meaning) {
        this.meaning = meaning;
    }

    public List<OBPairValue<String, String>> getCustomInformations() {
        return customInformations;
    }

    /**
     * Linear scan returning the value of the first pair whose key equals pKey. It returns null
     * when the list is null or no key matches, so a stored null value and an absent key look the
     * same.
     */
    public String getCustomInformation(String pKey) {
        if (customInformations != null) {
            for (OBPairValue<String, String> pair : this.customInformations) {
                if (pair.getKey().equals(pKey)) {
                    return pair.getValue();
                }
            }
        }
        return null;
    }

    public void setCustomInformations(List<OBPairValue<String, String>> customInformations) {
        this.customInformations = customInformations;
    }

    public IVentilated getAnalyticalBreakdown() {
        return analyticalBreakdown;
    }

    public void setAnalyticalBreakdown(IVentilated analyticalBreakdown) {
        this.analyticalBreakdown = analyticalBreakdown;
    }

    @JsonIgnore
    @BsonIgnore
    public boolean isNullLine() {
        // Only a null amount makes a null line; an amount of zero does not.
        return this.amount == null;
    }

    public void setGenerationType(GenerationType generationType) {
        this.generationType = generationType;
    }

    public String getGeneratedFromIndexID() {
        return generatedFromIndexID;
    }

    public void setGeneratedFromIndexID(String generatedFromIndexID) {
        this.generatedFromIndexID = generatedFromIndexID;
    }

    public GenerationType getGenerationType() {
        return generationType;
    }

    public VATAccount getVatAccountAssociated() {
        return vatAccountAssociated;
    }

    public void setVatAccountAssociated(VATAccount vatAccountAssociated) {
        this.vatAccountAssociated = vatAccountAssociated;
    }

    @JsonIgnore
    @BsonIgnore
    public boolean isIndexBindingGeneration() {
        return this.generationType != null && this.generationType == GenerationType.INDEX_BINDING;
    }

    @JsonIgnore
    @BsonIgnore
    public boolean isDivisionByPeriodGeneration() {
        return this.generationType != null && this.generationType == GenerationType.PERIOD_DIVISION;
    }

    @JsonIgnore
    @BsonIgnore
    public boolean isInvertedLine() {
        return invertedLine;
    }

    @JsonIgnore
    @BsonIgnore
    public boolean isNotAGeneratedLine() {
        // Null counts as not generated because the shorter constructors leave generationType null.
        return this.generationType == null || this.generationType == GenerationType.NONE;
    }

    @JsonIgnore
    @BsonIgnore
    public boolean isGeneratedDiscountRateLine() {
        return this.generationType == GenerationType.DISCOUNT_RATE
                || this.generationType == GenerationType.DISCOUNT_RATE_GAP;
    }

    /**
     * Negates the amount, flips the meaning and toggles invertedLine, so calling it twice restores
     * the line. Unlike switchMeaningAndAmount, it acts on any sign and leaves the analytical
     * breakdown untouched. Example: 50.0 becomes -50.0 with the opposite meaning.
     */
    public void invertLine() {
        if (this.getAmount() == null) {
            return;
        }
        this.amount = this.amount * -1;
        this.meaning = this.meaning.getOpposite();
        this.invertedLine = !this.invertedLine;
    }

    public void addAmountInline(DecimalIndexInfo indexInfo, HostConfiguration hostConfiguration) {
        this.addAmountInline(indexInfo, 1, hostConfiguration);
    }

    /**
     * Adds the index's formatted value times pMultiplier to the amount and rounds through
     * DataUtil.amountRounded with the host's decimal count. A null index does nothing, a null
     * amount starts from 0 and a null formatted value adds 0; without decimal settings the count
     * is 0. Example: a null amount, value 5 and multiplier -1 give -5 before rounding.
     */
    public void addAmountInline(DecimalIndexInfo indexInfo, double pMultiplier, HostConfiguration hostConfiguration) {
        if (indexInfo != null) {
            if (this.amount == null) {
                this.amount = 0.0;
            }
            double additionalValue = 0;
            if (indexInfo.getFormattedValue(hostConfiguration) != null) {
                additionalValue = indexInfo.getFormattedValue(hostConfiguration).doubleValue();
            }
            int nbDecimal = 0;
            if (hostConfiguration != null && hostConfiguration.getHostConfigurationDisplay() != null
                    && hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal() != null) {
                nbDecimal = hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal();
            }
            this.amount = DataUtil.amountRounded(this.amount + additionalValue * pMultiplier, nbDecimal);
        }
    }

    /**
     * Only a negative amount changes: it is made positive and rounded to pNbDecimal, the meaning
     * flips, the breakdown reverses its amounts, and true is returned. Null, zero or positive
     * amounts return false. Example: -12.5 becomes 12.5 with the opposite meaning. invertedLine is
     * not toggled.
     */
    public boolean switchMeaningAndAmount(int pNbDecimal) {
        if (this.getAmount() != null && this.getAmount() < 0) {
            this.setAmount(DataUtil.amountRounded(this.getAmount() * -1, pNbDecimal));
            this.setMeaning(this.getMeaning().getOpposite());
            if (analyticalBreakdown != null) {
                analyticalBreakdown.reverseAmount();
            }
            return true;
        }
        return false;
    }

    public int getGeneratedFromIdUnit() {
        return generatedFromIdUnit;
    }

    public void setGeneratedFromIdUnit(int generatedFromIdUnit) {
        this.generatedFromIdUnit = generatedFromIdUnit;
    }

    @JsonIgnore
    public AVentilateGrid getVentilableGridAccount() {
        // Null when no account was attached through setAccount.
        return this.getAccount() != null ? this.getAccount().getVentilateGrid() : null;
    }

    /**
     * When the given breakdown is a VentilationByPlan, its check against this line must pass
     * first; other breakdown types skip that check. The line's own breakdown then counts as valid
     * when absent, or when isValid accepts it for the current amount, decimal count and gap.
     */
    @JsonIgnore
    public boolean isAnalyticalBreakDownValid(AAnalyticalBreakdown pAnalyticalBreakDown,
            GeneralAccountingConfiguration config, int pNbDecimal, double pDecimalGap) {
        if (pAnalyticalBreakDown instanceof VentilationByPlan) {
            VentilationByPlan buyerAB = (VentilationByPlan) pAnalyticalBreakDown;
            boolean isBuyerGridValidated = buyerAB.checkAnalyticalBreakDown(this, pDecimalGap);
            if (!isBuyerGridValidated) {
                return false;
            }
        }
        return this.analyticalBreakdown == null || this.analyticalBreakdown.isValid(this.getAmount(), config, pNbDecimal, pDecimalGap);
    }

    /**
     * Appends the breakdown's checksum text, then the label, both account numbers, amount, meaning
     * and each custom key and value, in that fixed order; null fields append as "null". Generation
     * data, the VAT account and the division are left out, so lines differing only there give the
     * same text.
     */
    @JsonIgnore
    public void generateStringForChecksum(StringBuilder key) {

        if (key == null) {
            return;
        }

        if (this.analyticalBreakdown != null) {
            this.analyticalBreakdown.generateStringForChecksum(key);
        }

        key.append(this.labelLine);
        key.append(this.accountNumber);
        key.append(this.genericAccountNumber);
        key.append(this.amount);
        key.append(this.meaning);

        if (this.customInformations != null) {
            for (OBPairValue<String, String> custInf : this.customInformations) {
                key.append(custInf.getKey()).append(custInf.getValue());
            }
        }

    }

    /**
     * Similar means the other line's account has the same number according to isSameAccountNumber
     * and the identical meaning; amounts are ignored. It is false when l or its account is null.
     */
    public boolean isSimilar(AccountEntryLine l) {
        return (l != null && l.account != null && l.account.isSameAccountNumber(this.account) && l.meaning == this.meaning);
    }

    /**
     * Lets the breakdown clean itself, then discards it entirely when no analytical lines remain,
     * so an emptied breakdown is stored as null.
     */
    public void cleanLine() {
        if (this.analyticalBreakdown == null) {
            return;
        }
        analyticalBreakdown.clean();
        if (analyticalBreakdown.haveNoAnalyticalLines()) {
            this.analyticalBreakdown = null;
        }
    }

}
