/*
 * A plain account type that adds only a collective flag to Account. It is stored under the
 * discriminator SimpleAccount, which matches the TYPE constant passed up as the type.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type", value = "SimpleAccount")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class SimpleAccount extends Account {

    public static final String TYPE = "SimpleAccount";

    private boolean collective;

    public SimpleAccount(ObjectId id, String accountNumber, String label, String buyerID, STATUS_ACCOUNT status,
                         List<AdditionalInformation> additionnalInfos, boolean isImported, AVentilateGrid ventilateGrid, boolean isVentilable, boolean pCollective) {
        super(id, accountNumber, label, buyerID, status, additionnalInfos, isImported, ventilateGrid, isVentilable, TYPE);
        this.collective = pCollective;
    }

    /**
     * Leaves collective at false.
     */
    public SimpleAccount() {
        super(TYPE);
    }

    /**
     * The cast is reached only after super.isSameAccount returns true, which already proves the
     * argument is non-null and of exactly this class, so the cast cannot throw. collective is then
     * compared as well.
     */
    @Override
    public boolean isSameAccount(Account existingAccount) {
        return super.isSameAccount(existingAccount) &&
                collective == ((SimpleAccount) existingAccount).collective;
    }

    public boolean getCollective() {
        return collective;
    }

    public void setCollective(boolean pCollective) {
        this.collective = pCollective;
    }

}
