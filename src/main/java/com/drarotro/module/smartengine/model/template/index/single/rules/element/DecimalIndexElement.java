/*
 * Index element constructed with the DecimalIndexElement type name; the no-argument form leaves
 * the index ID null.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public class DecimalIndexElement extends IndexElement
{
    public static final String TYPE = "DecimalIndexElement";

    public DecimalIndexElement(String pIndexID)
    {
        super(pIndexID, TYPE);
    }

    public DecimalIndexElement()
    {
        super(null, TYPE);
    }
}
