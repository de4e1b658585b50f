/*
 * Rule element that holds a numeric constant as a double, tagged "DecimalConstantElement" for the
 * BSON discriminator, with accessors generated by Lombok.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@Getter
@Setter
@BsonDiscriminator(key = "type", value = DecimalConstantElement.TYPE)
public class DecimalConstantElement extends AElementRule
{
    /**
     * Stays 0.0 when the no-arg constructor is used.
     */
    private double value;

    public static final String TYPE = "DecimalConstantElement";

    public DecimalConstantElement(double value)
    {
        super(TYPE);
        this.value = value;
    }

    public DecimalConstantElement()
    {
        super(TYPE);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof  DecimalConstantElement)
        {
            DecimalConstantElement other = (DecimalConstantElement) obj;
            // Uses primitive ==, so NaN never equals itself, while 0.0 and -0.0 compare equal.
            return this.value == other.value;
        }
        return false;
    }
}
