/*
 * Rule element holding one DurationConstants unit. DurationConstantsHelper applies that unit to a
 * date, and the element is tagged "DurationConstantElement" for the BSON discriminator.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.DurationConstants;

import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = DurationConstantElement.TYPE)
@Getter
@Setter
public class DurationConstantElement extends AElementRule
{
    public static final String TYPE = "DurationConstantElement";

    /**
     * Null after the no-arg constructor until the Lombok setter assigns it.
     */
    private DurationConstants durationConstant;

    public DurationConstantElement(DurationConstants durationConstant)
    {
        super(TYPE);
        this.durationConstant = durationConstant;
    }

    public DurationConstantElement()
    {
        super(TYPE);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof DurationConstantElement)
        {
            DurationConstantElement other = (DurationConstantElement) obj;
            // Identity comparison of enum values; both null counts as equal.
            return this.durationConstant == other.durationConstant;
        }
        return false;
    }
}
