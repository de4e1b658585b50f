/*
 * Index whose content is an accounting Account instead of a captured text value. Formatting,
 * trimming and capture filling do nothing for it, and cloning copies the shared fields.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * The discriminator value equals TYPE, which the constructors also pass up, so the stored type and
 * the class agree.
 */
@BsonDiscriminator(key = "type", value = AccountIndexInfo.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class AccountIndexInfo extends IndexInfo {
    public static final String TYPE = "AccountIndexInfo";


    /**
     * Account use to be shown to the user , and store synthetic account
     */
    private Account account;


    public AccountIndexInfo(String id, int idUnit, String name, int numPage, DocIndexType docIndexType, boolean lockValue, Account account) {
        super(id, idUnit, name, numPage, docIndexType, lockValue, TYPE);
        this.account = account;
    }

    public AccountIndexInfo() {
        super(TYPE);
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }


    @Override
    public void formatIndex(HostConfiguration hostConfiguration) {
        //No need for AccountIndexInfo
    }

    /**
     * Empty, because the account is an object, not a text to trim.
     */
    @Override
    public void trimValue() {

    }

    @Override
    public void fillTextPropositionByCapture() {

    }

    @Override
    public AIndexInfo cloneIndex() {
        // The clone holds the same Account object as the original, so changes to the account show
        // in both.
        return new AccountIndexInfo(getId(), getIdUnit(), getName(), getNumPage(), getDocIndexType(), getLockValue(), getAccount());
    }

}
