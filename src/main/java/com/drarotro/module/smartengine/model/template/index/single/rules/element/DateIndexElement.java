/*
 * Index element constructed with the DateIndexElement type name; the no-argument form leaves the
 * index ID null.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public class DateIndexElement extends IndexElement
{
    public static final String TYPE = "DateIndexElement";

    public DateIndexElement(String pIndexID)
    {
        super(pIndexID, TYPE);
    }

    public DateIndexElement()
    {
        super(null, TYPE);
    }
}
