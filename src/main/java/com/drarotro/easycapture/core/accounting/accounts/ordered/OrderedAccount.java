/*
 * Abstract base for the ordered steps, holding the position ordre, a DivisionLineByPeriod and an
 * optional AVentilateGrid. The type string passed to the constructors is kept by OBTypedObject.
 * Jackson reads that existing "type" property to choose among BindingAccount, GeneratedAccount and
 * DiscountRateAccount, and the BSON codec uses the same key as its discriminator. Subclasses
 * decide what getAccount returns and how deepAccountEquals compares.
 */
package com.drarotro.easycapture.core.accounting.accounts.ordered;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = BindingAccount.class, name = BindingAccount.TYPE),
        @JsonSubTypes.Type(value = GeneratedAccount.class, name = GeneratedAccount.TYPE),
        @JsonSubTypes.Type(value = DiscountRateAccount.class, name = DiscountRateAccount.TYPE)}
)
public abstract class OrderedAccount extends OBTypedObject {
    private int ordre;
    private DivisionLineByPeriod divisionLineByPeriod;
    private AVentilateGrid ventilateGrid;

    public OrderedAccount(String type, int ordre, DivisionLineByPeriod pDivisionLineByPeriod, AVentilateGrid ventilateGrid) {
        super(type);
        this.ordre = ordre;
        this.divisionLineByPeriod = pDivisionLineByPeriod;
        this.ventilateGrid = ventilateGrid;
    }

    // Leaves ordre at 0 and the other fields null until setters fill them. Each subclass's
    // no-argument constructor passes its own TYPE here.
    public OrderedAccount(String type) {
        super(type);
    }

    public DivisionLineByPeriod getDivisionLineByPeriod() {
        return divisionLineByPeriod;
    }

    public void setDivisionLineByPeriod(DivisionLineByPeriod divisionLineByPeriod) {
        this.divisionLineByPeriod = divisionLineByPeriod;
    }

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    // Each subclass compares only what identifies its target, either an account id or a generated
    // index name. None of them compares ordre, divisionLineByPeriod or ventilateGrid, and an entry
    // of another subclass never matches.
    @JsonIgnore
    @BsonIgnore
    public abstract boolean deepAccountEquals(OrderedAccount pOrderedAccount);

    public abstract Account getAccount();

    public abstract void setAccount(Account account);

    public AVentilateGrid getVentilateGrid() {
        return ventilateGrid;
    }

    public void setVentilateGrid(AVentilateGrid ventilateGrid) {
        this.ventilateGrid = ventilateGrid;
    }
}
