/*
 * Abstract base for every index record of a captured document, stored in MongoDB and sent as JSON
 * as one polymorphic family keyed by a "type" property. It holds the fields all kinds share: id,
 * name, page number, index kind, unit id and lock flag. It also passes the type string up to
 * OBTypedObject. Subclasses supply formatting, trimming, text proposal filling and cloning.
 * isSameIndex compares the shared fields, so subclasses can call it first and then compare their
 * own content.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonProperty;

/**
 * Subtypes are told apart by the "type" key in BSON and by the names listed below in JSON. A new
 * subclass needs an entry here and a matching TYPE string so the JSON name and the BSON
 * discriminator agree.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = IndexInfo.class, name = "IndexInfo"),
        @JsonSubTypes.Type(value = DocumentIndexInfo.class, name = "DocumentIndexInfo"),
        @JsonSubTypes.Type(value = ArticleLineInfo.class, name = "ArticleLineInfo"),

        @JsonSubTypes.Type(value = DateIndexInfo.class, name = "DateIndexInfo"),
        @JsonSubTypes.Type(value = DecimalIndexInfo.class, name = "DecimalIndexInfo"),
        @JsonSubTypes.Type(value = NumericIndexInfo.class, name = "NumericIndexInfo"),
        @JsonSubTypes.Type(value = TextIndexInfo.class, name = "TextIndexInfo"),
        @JsonSubTypes.Type(value = VarcharIndexInfo.class, name = "VarcharIndexInfo"),
        @JsonSubTypes.Type(value = AccountIndexInfo.class, name = "AccountIndexInfo"),
        @JsonSubTypes.Type(value = AnalyticalIndexInfo.class, name = "AnalyticalIndexInfo"),
        @JsonSubTypes.Type(value = BarcodeIndexInfo.class, name = "BarcodeIndexInfo"),
        @JsonSubTypes.Type(value = ConsistencyIndexInfo.class, name = "ConsistencyIndexInfo"),
        @JsonSubTypes.Type(value = DMSUserGroupIndexInfo.class, name = "DMSUserGroupIndexInfo"),
})

public abstract class AIndexInfo extends OBTypedObject {

    //todo check is page is usefull or not and not harmfull
    public static final int DEFAULT_PAGE_NUMBER = -1;

    // Stored under the BSON key "id".
    @BsonProperty("id")
    private String id;
    private String name;

    /**
     * Nb Page of the index!
     */
    private int numPage;
    private DocIndexType docIndexType;
    // The value 1 holds only for objects built through the type-only constructor; the full
    // constructor overwrites it.
    private int idUnit = 1;
    private boolean lockValue;

    // The type argument is the subclass's TYPE constant, so the stored discriminator matches the
    // class.
    public AIndexInfo(String id, int idUnit, String name, int numPage, DocIndexType docIndexType, boolean lockValue, String type) {
        super(type);
        this.id = id;
        this.name = name;
        this.numPage = numPage;
        this.docIndexType = docIndexType;
        this.idUnit = idUnit;
        this.lockValue = lockValue;
    }

    // Leaves every other field at its default: null id, name and kind, page 0, unit 1 and
    // unlocked.
    public AIndexInfo(String type) {
        super(type);
    }

    // Each subclass decides how, or whether, to normalise its value with host settings; the
    // account and analytical kinds do nothing.
    public abstract void formatIndex(HostConfiguration hostConfiguration);

    public int getIdUnit() {
        return idUnit;
    }

    // Subclasses can override this to pass the unit on, as ArticleLineInfo does for its children.
    public void setIdUnit(int idCount) {
        this.idUnit = idCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumPage() {
        return numPage;
    }

    public void setNumPage(int numPage) {
        this.numPage = numPage;
    }

    public DocIndexType getDocIndexType() {
        return docIndexType;
    }

    public void setDocIndexType(DocIndexType docIndexType) {
        this.docIndexType = docIndexType;
    }

    public abstract void trimValue();


    public boolean getLockValue() {
        return lockValue;
    }

    public void setLockValue(boolean lockValue) {
        this.lockValue = lockValue;
    }

    public abstract void fillTextPropositionByCapture();

    public abstract AIndexInfo cloneIndex();

    /**
     * Test if the index and this index are the same. This method is used to check index change and create extract history. This method generally compares all value except value provide by dynamics data like capture.
     *
     * @param pAIndexInfo
     * @param hostConfiguration
     * @return
     */
    public boolean isSameIndex(AIndexInfo pAIndexInfo, HostConfiguration hostConfiguration) {
        // A null argument gives false. Ids and names go through Objects.equals, so two nulls
        // match, while the kind is compared with ==. For example, two indexes with equal fields,
        // where only one is locked, are not the same.
        return pAIndexInfo != null && pAIndexInfo.getLockValue() == lockValue &&
                Objects.equals(pAIndexInfo.getId(), id) &&
                pAIndexInfo.getDocIndexType() == docIndexType &&
                pAIndexInfo.getIdUnit() == idUnit &&
                Objects.equals(pAIndexInfo.getName(), name) &&
                pAIndexInfo.getNumPage() == numPage;

    }
}
