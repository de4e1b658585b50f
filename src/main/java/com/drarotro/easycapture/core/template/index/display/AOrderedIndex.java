/*
 * Base for ordered display items that point at one index by id and carry a display name;
 * AOrderedItem keeps the order and the type.
 */
package com.drarotro.easycapture.core.template.index.display;

public abstract class AOrderedIndex extends AOrderedItem {

    private String idIndex;

    private String name;

    public AOrderedIndex(int pOrder, String idIndex, String pName, String pType) {
        super(pOrder, pType);
        this.idIndex = idIndex;
        name = pName;
    }

    public String getIdIndex() {
        return idIndex;
    }

    public void setIdIndex(String idIndex) {
        this.idIndex = idIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
