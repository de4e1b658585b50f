/*
 * Rule element holding one DurationConstants value, with equality decided by that constant alone.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public class DurationConstantElement extends AElementRule implements IDurationConstantElement
{
    public static final String TYPE = "DurationConstantElement";

    private DurationConstants durationConstant;

    /**
     * The argument, though named as a date constant, is stored as the duration constant.
     */
    public DurationConstantElement(DurationConstants pDateConstant)
    {
        super(TYPE);
        durationConstant = pDateConstant;
    }

    /**
     * Leaves durationConstant null until setDurationConstant is called.
     */
    public DurationConstantElement(){
        super(TYPE);
    }

    @Override
    public DurationConstants getDurationConstant()
    {
        return durationConstant;
    }

    public void setDurationConstant(DurationConstants pDurationConstant)
    {
        durationConstant = pDurationConstant;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Enum values are compared by identity, so two elements with a null constant are equal.
        if( obj instanceof DurationConstantElement)
        {
            DurationConstantElement objElement = (DurationConstantElement) obj;
            return durationConstant == objElement.durationConstant;
        }
        return false; // early exit wrong object
    }
}
