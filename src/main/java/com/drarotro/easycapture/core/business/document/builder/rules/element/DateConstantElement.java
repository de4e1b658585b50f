/*
 * Rule element that holds one DateConstants value and carries the "DateConstantElement" type tag
 * used as the BSON discriminator; Lombok generates its accessors.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.DateConstants;

import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = DateConstantElement.TYPE)
@Getter
@Setter
public class DateConstantElement extends AElementRule
{
    public static final String TYPE = "DateConstantElement";

    private DateConstants dateConstant;

    public DateConstantElement(DateConstants dateConstant)
    {
        super(TYPE);
        this.dateConstant = dateConstant;
    }

    public DateConstantElement()
    {
        super(TYPE);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof DateConstantElement)
        {
            DateConstantElement other = (DateConstantElement) obj;
            // Compares the enum constants by identity; two elements that both hold null are equal.
            return this.dateConstant == other.dateConstant;
        }
        return false;
    }
}
