/*
 * A rule element that points at one index by its id, stored under a "type" discriminator that
 * defaults to "IndexElement".
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = IndexElement.TYPE)
public class IndexElement extends AElementRule
{
    public static final String TYPE = "IndexElement";

    private String indexID;

    public IndexElement()
    {
        super(TYPE);
    }

    public IndexElement(String pIndexID)
    {
        this(pIndexID, TYPE);
    }

    /**
     * Lets a subclass store its own discriminator while keeping the index id.
     */
    public IndexElement(String pIndexID, String pType)
    {
        super(pType);
        indexID = pIndexID;
    }

    public String getIndexID()
    {
        return indexID;
    }

    public void setIndexID(String pIndexID)
    {
        indexID = pIndexID;
    }

    /**
     * Equal only when both index id and type match, so a subclass instance with another type
     * differs; hashCode hashes the same two fields.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof IndexElement)
        {
            IndexElement objElement = (IndexElement) obj;
            return Objects.equals(indexID, objElement.indexID)
                    && Objects.equals(getType(), objElement.getType());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(indexID, getType());
    }
}
