package com.drarotro.easycapture.core.accounting.accounts.personal;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

/**
 * Equals TYPE and the Jackson default type name (the simple class name); all three must stay the
 * same.
 */
@BsonDiscriminator(key = "type", value = "ClientAccount")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class ClientAccount extends PersonalAccount {

    public static final String TYPE = "ClientAccount";

    public ClientAccount(ObjectId id, String accountNumber, String label, String buyerID, STATUS_ACCOUNT status,
                     List<AdditionalInformation> additionnalInfos, boolean isImported, String personalAccountNumber,
                     AVentilateGrid ventilateGrid, boolean isVentilable, double discountRate) {
        // TYPE is passed so the stored "type" field matches the discriminator.
        super(id, accountNumber, label, buyerID, status, additionnalInfos, isImported, personalAccountNumber, ventilateGrid, isVentilable, discountRate, TYPE);
    }

    /**
     * Needed by the BSON POJO codec and Jackson to build an instance before filling it.
     */
    public ClientAccount() {
        super(TYPE);
    }
}
