/*
 * Rule element holding one RuleOperators value. RuleOperatorsHelper and DurationConstantsHelper
 * take that operator type, and the element is tagged "OperatorElement" for the BSON discriminator.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.RuleOperators;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = OperatorElement.TYPE)
public class OperatorElement extends AElementRule
{
    public static final String TYPE = "OperatorElement";

    /**
     * Null after the no-arg constructor until a setter assigns it.
     */
    private RuleOperators rOperator;

    public OperatorElement(RuleOperators operator)
    {
        super(TYPE);
        this.rOperator = operator;
    }

    public OperatorElement()
    {
        super(TYPE);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof  OperatorElement)
        {
            OperatorElement other = (OperatorElement)obj;
            // Equal when both hold the same enum value, both null included.
            return this.rOperator == other.rOperator;
        }
        return false;
    }

    /**
     * Hidden from BSON, while the getROperator pair is hidden from Jackson, so each serializer
     * binds one accessor pair for the single field.
     */
    @BsonIgnore
    public RuleOperators getrOperator()
    {
        return rOperator;
    }
    @BsonIgnore
    public void setrOperator(RuleOperators rOperator)
    {
        this.rOperator = rOperator;
    }

    @JsonIgnore
    public RuleOperators getROperator()
    {
        return rOperator;
    }
    @JsonIgnore
    public void setROperator(RuleOperators rOperator)
    {
        this.rOperator = rOperator;
    }
}
