/*
 * Rule element holding one DateConstants value, with equality decided by that constant alone.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public class DateConstantElement extends AElementRule
{
    public static final String TYPE = "DateConstantElement";

    private DateConstants dateConstant;

    public DateConstantElement(DateConstants pDateConstant)
    {
        super(TYPE);
        dateConstant = pDateConstant;
    }

    /**
     * Leaves dateConstant null until setDateConstant is called.
     */
    public DateConstantElement(){
        super(TYPE);
    }

    public DateConstants getDateConstant()
    {
        return dateConstant;
    }

    public void setDateConstant(DateConstants pDateConstant)
    {
        dateConstant = pDateConstant;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Enum values are compared by identity, so two elements whose constant is null compare
        // equal, and any other class yields false.
        if( obj instanceof DateConstantElement)
        {
            DateConstantElement objElement = (DateConstantElement) obj;
            return dateConstant == objElement.dateConstant;
        }
        return false; // early exit wrong object
    }
}
