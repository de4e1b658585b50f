/*
 * Ties an accounting Account to an amount index name and a Meaning, as a mutable holder with no
 * validation.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.Meaning;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class TranscodAccountLink {

    /**
     * These are the same texts that ATranscodValue compares against in loopOnAllValue and
     * loopOnOther.
     */
    public final static String LOOP_ON_ALL_VALUES = "%ALL%";
    public final static String LOOP_ON_OTHER_VALUES = "%OTHER%";

    private Account account;
    private String indexAmount;
    private Meaning meaning;

    /**
     * Delegates to the full constructor, so account, amount index and meaning all start as null.
     */
    public TranscodAccountLink() {
        this(null, null, null);
    }

    /**
     * The first parameter is stored as the Account object itself, whatever its name suggests.
     */
    public TranscodAccountLink(Account accountNumber, String indexAmount, Meaning meaning) {
        this.account = accountNumber;
        this.indexAmount = indexAmount;
        this.meaning = meaning;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getIndexAmount() {
        return indexAmount;
    }

    public void setIndexAmount(String indexAmount) {
        this.indexAmount = indexAmount;
    }

    public Meaning getMeaning() {
        return meaning;
    }

    public void setMeaning(Meaning meaning) {
        this.meaning = meaning;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public String toString() {
        return "TranscodAccountLink{" +
                "account=" + account +
                ", indexAmount='" + indexAmount + '\'' +
                ", meaning=" + meaning +
                '}';
    }
}
