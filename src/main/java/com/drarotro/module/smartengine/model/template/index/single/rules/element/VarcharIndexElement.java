/*
 * Index element constructed with the VarcharIndexElement type name; the no-argument form leaves
 * the index ID null.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public class VarcharIndexElement extends IndexElement
{
    public static final String TYPE = "VarcharIndexElement";

    public VarcharIndexElement(String pIndexID)
    {
        super(pIndexID, TYPE);
    }

    public VarcharIndexElement()
    {
        super(null, TYPE);
    }

}
