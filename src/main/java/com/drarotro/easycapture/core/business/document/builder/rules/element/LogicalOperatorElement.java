/*
 * Rule element holding one LogicalOperators value, such as And, Negation or a brace, that
 * DetectorRule reads while splitting its element list. The element carries the
 * "LogicalOperatorElement" type tag for the BSON discriminator.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.LogicalOperators;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = LogicalOperatorElement.TYPE)
public class LogicalOperatorElement extends AElementRule
{
    public static final String TYPE = "LogicalOperatorElement";

    /**
     * Null after the no-arg constructor until one of the setters assigns it.
     */
    private LogicalOperators rOperator;

    public LogicalOperatorElement(LogicalOperators operator)
    {
        super(TYPE);
        this.rOperator = operator;
    }

    public LogicalOperatorElement()
    {
        super(TYPE);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof  LogicalOperatorElement)
        {
            LogicalOperatorElement other = (LogicalOperatorElement)obj;
            // Identity comparison of the operator enum values.
            return this.rOperator == other.rOperator;
        }
        return false;
    }

    /**
     * BSON ignores this pair and Jackson ignores the getROperator pair below, so each library
     * binds exactly one pair of accessors while both pairs read and write the same field.
     */
    @BsonIgnore
    public LogicalOperators getrOperator()
    {
        return rOperator;
    }
    @BsonIgnore
    public void setrOperator(LogicalOperators rOperator)
    {
        this.rOperator = rOperator;
    }

    /**
     * Used by DetectorRule during evaluation; hidden from Jackson so the lowercase-r pair is the
     * only one Jackson sees.
     */
    @JsonIgnore
    public LogicalOperators getROperator()
    {
        return rOperator;
    }
    @JsonIgnore
    public void setROperator(LogicalOperators rOperator)
    {
        this.rOperator = rOperator;
    }
}
