/*
 * Rule element holding a string constant, tagged "VarcharConstantElement" for the BSON
 * discriminator, with accessors generated by Lombok.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = VarcharConstantElement.TYPE)
@Getter
@Setter
public class VarcharConstantElement extends AElementRule
{
    public static final String TYPE = "VarcharConstantElement";

    /**
     * Null after the no-arg constructor until set.
     */
    private String stringConstant;

    public VarcharConstantElement(String stringConstant)
    {
        super(TYPE);
        this.stringConstant = stringConstant;
    }

    public VarcharConstantElement()
    {
        super(TYPE);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof VarcharConstantElement)
        {
            VarcharConstantElement other = (VarcharConstantElement)obj;
            // Null-safe comparison: two null constants are equal, and a null never equals a
            // non-null constant.
            return Objects.equals(this.stringConstant,other.stringConstant);
        }
        return false;
    }
}
