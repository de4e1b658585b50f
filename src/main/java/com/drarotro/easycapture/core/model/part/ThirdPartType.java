package com.drarotro.easycapture.core.model.part;

import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;

import org.bson.types.ObjectId;

/**
 * A kind of third part (supplier, client...), tied to the type of account its entries use.
 */
public class ThirdPartType extends OBRecordableObject {

    private String name;
    private String accountType;

    /**
     * The id goes to the recordable parent; name and account type are kept as given.
     */
    public ThirdPartType(ObjectId id, String name, String accountType) {
        super(id);
        this.name = name;
        this.accountType = accountType;
    }

    /**
     * For deserialisation: no id, name or account type until set.
     */
    public ThirdPartType() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
