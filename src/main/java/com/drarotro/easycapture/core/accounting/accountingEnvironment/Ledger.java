/*
 * Describes a ledger by name, code, type and a default flag. It has a copy constructor and a value
 * comparison that sits alongside equals, which is not overridden here.
 */
package com.drarotro.easycapture.core.accounting.accountingEnvironment;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class Ledger {
    @JsonIgnore
    @BsonIgnore
    static public final String TYPE = "LEDGER";
    private String name;
    private String code;
    private String ledgerType;
    private boolean isDefault;

    public Ledger(String name, String code, String ledgerType, boolean isDefault)
    {
        this.name = name;
        this.code = code;
        this.ledgerType = ledgerType;
        this.isDefault = isDefault;
    }

    public Ledger (Ledger pLedger)
    {
    	// The copy is made field by field and shares the same String objects, which cannot change.
    	this(pLedger.getName(), pLedger.getCode(), pLedger.getLedgerType(), pLedger.getIsDefault());
    }
    
    public Ledger() {}

    public boolean isEqualsValues(Ledger obj)
    {
        if (obj != null)
        {
            // Two ledgers match when their name, code and ledger type are equal as strings. The
            // default flag is not compared, so a default ledger and a non-default ledger with the
            // same values match.
            return this.name.equals(obj.name) && this.code.equals(obj.code) && this.ledgerType.equals(obj.ledgerType);
        }
        return false;
    }

    public boolean getIsDefault()
    {
        return isDefault;
    }

    public void setIsDefault(boolean aDefault)
    {
        isDefault = aDefault;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getLedgerType()
    {
        return ledgerType;
    }

    public void setLedgerType(String ledgerType)
    {
        this.ledgerType = ledgerType;
    }
}
