/*
 * Rule element referring to an index by its identifier, and base class of the typed index
 * elements, where equality needs both the identifier and the element type to match.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

import java.util.Objects;

public class IndexElement extends AElementRule implements IIndexElement
{
    public static final String TYPE = "IndexElement";

    private String indexID;

    public IndexElement(){
        super(TYPE);
    }

    public IndexElement(String pIndexID)
    {
        this(pIndexID, TYPE);
    }

    /**
     * Subclasses call this with their own TYPE so that their type differs from a plain
     * IndexElement.
     */
    public IndexElement(String pIndexID, String pType)
    {
        super(pType);
        indexID = pIndexID;
    }

    @Override
    public String getIndexID()
    {
        return indexID;
    }

    public void setIndexID(String pIndexID)
    {
        indexID = pIndexID;
    }

    /**
     * Returns false whenever indexID is null, even when pIndexID is also null.
     */
    public boolean isIndexUsed(String pIndexID)
    {
        return indexID != null && indexID.equals(pIndexID);
    }

    @Override
    public boolean equals(Object obj)
    {
        if( obj instanceof IndexElement )
        {
            IndexElement objElement = (IndexElement) obj;
            return Objects.equals(indexID, objElement.indexID)
                    && Objects.equals(getType(), objElement.getType());
        }
        return false; // early exit wrong object
    }

}
