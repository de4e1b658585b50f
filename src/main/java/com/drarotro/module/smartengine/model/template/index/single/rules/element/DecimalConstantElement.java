/*
 * Rule element holding a fixed double, tagged "DecimalConstantElement" through the base type
 * field.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

/**
 * Holds a numeric constant.
 */
public class DecimalConstantElement extends AElementRule implements IDecimalConstantElement
{
    public static final String TYPE = "DecimalConstantElement";

    private double value;

    public DecimalConstantElement(double pValue)
    {
        super(TYPE);
        value = pValue;
    }

    /**
     * Leaves value at 0.0 until setValue is called.
     */
    public DecimalConstantElement(){
        super(TYPE);
    }

    @Override
    public double getValue()
    {
        return value;
    }

    public void setValue(double pValue)
    {
        value = pValue;
    }

    @Override
    public boolean equals(Object obj)
    {
        if( obj instanceof DecimalConstantElement)
        {
            // Uses ==, so NaN never equals itself while 0.0 equals -0.0; instanceof also accepts
            // subclasses.
            return value == ((DecimalConstantElement) obj).value;
        }
        return false; // early exit wrong object
    }
}
