/*
 * Holds an accounting ledger type: a display name, a positive flag and a LEDGERTYPE category. It
 * is persisted as an OBRecordableObject with an ObjectId. checkObject requires a name and a
 * category but places no rule on the flag.
 */
package com.drarotro.easycapture.core.model.accounting;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBTrustedObject;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.exceptions.OBInvalidObjectException;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

public class LedgerType extends OBRecordableObject implements IOBTrustedObject {

    private String name; // ex: Purchases
    private boolean positive;

    public enum LEDGERTYPE {
        PURCHASE, SALES, BANK, PAYROLL, FUND, MISCELLANEOUS_OPERATION, ANOUVEAU, OTHER
    }

    private LEDGERTYPE ledgertype;

    public LedgerType(ObjectId id, String name, boolean positive, LEDGERTYPE ledgertype) {
        super(id);
        this.name = name;
        this.positive = positive;
        this.ledgertype = ledgertype;
    }

    /**
     * A ledger built here has a null name and a null category, so checkObject fails until both are
     * set. The flag starts as false.
     */
    public LedgerType() {
    }

    public boolean getPositive() {
        return positive;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LEDGERTYPE getLedgertype() {
        return ledgertype;
    }

    public void setLedgertype(LEDGERTYPE ledgertype) {
        this.ledgertype = ledgertype;
    }

    /**
     * Both annotations keep this validation method out of JSON and BSON.
     */
    @JsonIgnore
    @BsonIgnore
    @Override
    public void checkObject() throws OBInvalidObjectException {
        // The name is checked before the category, so when both are missing only the name error is
        // reported.
        if (this.name == null) {
            throw new OBInvalidObjectException("LedgerType Name can not be null");
        }
        if (this.ledgertype == null) {
            throw new OBInvalidObjectException("LedgerType subtype can not be null");
        }
    }
}
