/*
 * Rule element holding a constant string, with equality decided by that string alone.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

import java.util.Objects;

public class VarcharConstantElement extends AElementRule implements IVarcharConstantElement
{
    public static final String TYPE = "VarcharConstantElement";

    private String stringConstant;

    public VarcharConstantElement(String pConstant)
    {
        super(TYPE);
        stringConstant = pConstant;
    }

    /**
     * Leaves stringConstant null until setStringConstant is called.
     */
    public VarcharConstantElement(){
        super(TYPE);
    }

    @Override
    public String getStringConstant()
    {
        return stringConstant;
    }

    public void setStringConstant(String pConstant)
    {
        stringConstant = pConstant;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Objects.equals compares string contents and treats two null constants as equal; unlike
        // IndexElement, the element type is not compared.
        if( obj instanceof VarcharConstantElement)
        {
            VarcharConstantElement objElement = (VarcharConstantElement) obj;
            return Objects.equals(stringConstant, objElement.stringConstant);
        }
        return false; // early exit wrong object
    }
}
