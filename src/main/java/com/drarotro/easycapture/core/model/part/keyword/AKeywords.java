/*
 * Base for a persisted, buyer-owned list of keywords of one kind K, stored in MongoDB with a
 * "type" discriminator so that each subclass decodes back to its own class. Subclasses fix the
 * type string and add lookups over the list.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableTypedObject;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type")
public abstract class AKeywords<K extends IKeyword> extends OBRecordableTypedObject {

    protected String buyerId;
    protected List<K> keywords;

    public AKeywords(ObjectId id, String type, List<K> keywords, String pBuyerId) {
        super(id, type);
        this.keywords = keywords;
        this.buyerId = pBuyerId;
    }

    /**
     * Leaves keywords and buyerId null, which is why the subclass lookups check for a null list.
     */
    public AKeywords(String type) {
        super(type);
    }


    public String getBuyerId() {
        return this.buyerId;
    }

    public void setBuyerId(String pBuyerId) {
        this.buyerId = pBuyerId;
    }

    public List<K> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<K> keywords) {
        this.keywords = keywords;
    }
}
