/*
 * Binds one target Account to a list of IndexAccount entries as an ordered step, stored and read
 * back under the type name "BindingAccount". The index list is null after the no-arg constructor
 * and is created on the first addIndexAccount call. Each query treats a null list like an empty
 * one, returning false or an empty result instead of failing. Entries are looked up by VAT rate
 * within a tolerance or by the pair of index id and unit.
 */
package com.drarotro.easycapture.core.accounting.accounts.ordered;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "BindingAccount")
@JsonTypeName("BindingAccount")
public class BindingAccount extends OrderedAccount {
    public static final String TYPE = "BindingAccount";

    private Account account;
    private List<IndexAccount> indexAccounts;
    private Meaning meaning;

    public BindingAccount(int ordre, DivisionLineByPeriod pDivisionLineByPeriod, Account account, List<IndexAccount> indexAccounts, Meaning meaning, AVentilateGrid ventilateGrid) {
        super(TYPE, ordre, pDivisionLineByPeriod, ventilateGrid);
        this.indexAccounts = indexAccounts;
        this.account = account;
        this.meaning = meaning;
    }

    public BindingAccount() {
        super(TYPE);
    }

    public List<IndexAccount> getIndexAccounts() {
        return indexAccounts;
    }

    public void setIndexAccounts(List<IndexAccount> indexAccounts) {
        this.indexAccounts = indexAccounts;
    }

    public Meaning getMeaning() {
        return meaning;
    }

    public void setMeaning(Meaning meaning) {
        this.meaning = meaning;
    }


    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Creates the list lazily. When a list was given through setIndexAccounts, the entry is
     * appended to that same list object.
     */
    public void addIndexAccount(IndexAccount indexAccount) {
        if (getIndexAccounts() == null)
            indexAccounts = new ArrayList<>();
        indexAccounts.add(indexAccount);
    }

    /**
     * The comparison goes through DataUtil.amountAlmostEqual with pDecimalGap, so a bound VAT rate
     * need not equal pVatRate exactly. A null list gives false.
     */
    public boolean indexAccountsContainVatRate(double pVatRate, double pDecimalGap) {
        if (indexAccounts == null)
            return false;
        return indexAccounts.stream().anyMatch(i -> DataUtil.amountAlmostEqual(i.getVatBind(), pVatRate, pDecimalGap));
    }


    /**
     * Returns the units in list order with duplicates kept. Without a list it returns an immutable
     * empty list, so callers must not add to the result.
     */
    public List<Integer> getIndexIdUnit() {
        if (indexAccounts != null)
            return indexAccounts.stream().map(IndexAccount::getIdUnit).collect(Collectors.toList());
        return Collections.emptyList();
    }


    @JsonIgnore
    public boolean isEmptyBinding() {
        return indexAccounts == null || indexAccounts.isEmpty();
    }

    @Override
    @JsonIgnore
    public boolean deepAccountEquals(OrderedAccount pOrderedAccount) {
        // True only when both are bindings, this one has an account with a non-null id, the other
        // has an account, and the two ids are equal. Index lists and meaning are ignored, so two
        // bindings of different indexes to the same account count as equal.
        if (pOrderedAccount instanceof BindingAccount) {
            return (getAccount() != null && getAccount().getId() != null && (((BindingAccount) pOrderedAccount).account != null) &&
                    getAccount().getId().equals(((BindingAccount) pOrderedAccount).account.getId()));
        } else
            return false;
    }


    @JsonIgnore
    public boolean containIndex(AIndexInfo info) {
        return containIndex(info.getId(), info.getIdUnit());
    }

    /**
     * An entry matches only if both its index id and its unit equal the given ones. The same id
     * under another unit does not count, and entries with a null index id are skipped.
     */
    @JsonIgnore
    private boolean containIndex(String indexID, int idUnit) {
        return indexAccounts != null && indexAccounts.stream().anyMatch(ia -> ia.getIndexID() != null && ia.getIndexID().equals(indexID) && ia.getIdUnit() == idUnit);
    }
}
