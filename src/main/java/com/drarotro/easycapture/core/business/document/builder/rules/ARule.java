/*
 * Base type for index rules that Jackson and the BSON codec both read and write polymorphically,
 * keyed on a "type" discriminator. Each rule carries a name, a type string and a list of elements
 * of the rule's element type T. The subclasses listed in the Jackson annotation are the only ones
 * Jackson can pick when reading, and isEmpty is kept out of both serialized forms. Equality is
 * based on name, type and the element list taken in order.
 */
package com.drarotro.easycapture.core.business.document.builder.rules;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.detector.DetectorRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDateExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDecimalExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleVarcharExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.document.builder.rules.position.AlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.HorizontalAlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.PagePositionRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.SpecificOtherPageRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.SpecificPageRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.UpperThanRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.VerticalAlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ZoneDifferentRule;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;

import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Abstraction des règles des index.
 *
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes( {
        // On reading JSON, the string under "type" is matched against these names to choose the
        // concrete subclass, so renaming an entry breaks reading of JSON that holds the old name.
        @Type(value = RuleVarcharExpression.class, name = "RuleVarcharExpression"),
        @Type(value = RuleDecimalExpression.class, name = "RuleDecimalExpression"),
        @Type(value = RuleDateExpression.class, name = "RuleDateExpression"),
        @Type(value = HorizontalAlignementRule.class, name = "HorizontalAlignementRule"),
        @Type(value = VerticalAlignementRule.class, name = "VerticalAlignementRule"),
        @Type(value = PagePositionRule.class, name = "PagePositionRule"),
        @Type(value = ZoneDifferentRule.class, name = "ZoneDifferentRule"),
        @Type(value = AlignementRule.class, name = "AlignementRule"),
        @Type(value = ARuleIndexExpression.class, name = "ARuleIndexExpression"),
        @Type(value = ARuleIndexZone.class, name = "ARuleIndexZone"),
        @Type(value = UpperThanRule.class, name = "UpperThanRule"),
        @Type(value = SpecificPageRule.class, name = "SpecificPageRule"),
        @Type(value = SpecificOtherPageRule.class, name = "SpecificOtherPageRule"),
        @Type(value = DetectorRule.class, name = "DetectorRule")
})
public abstract class ARule<T extends AElementRule> implements IOBRecordableTypedObject {

    /**
     * Nom de la ou des régle (fonctione car les régles sont groupées)
     */
    private String name;

    /**
     * Type de la régle
     */
    private String type;

    /**
     * Element(s) constituant la rule d'index
     */
    private List<T> elementsRule;


    // The list reference is stored as given, so later changes to the caller's list show through
    // getElementsRule.
    public ARule(String name, String type, List<T> elementsRule) {
        this.name = name;
        this.type = type;
        this.elementsRule = elementsRule;
    }


    // Name and elementsRule stay null here, so isEmpty returns true until setElementsRule supplies
    // a non-empty list.
    public ARule(String type) {
        this.type = type;
    }


    // Accessor required by IOBRecordableTypedObject. It returns the value set by the constructor
    // or setType.
    @Override
    public String getType() {
        return type;
    }


    @Override
    public void setType(String type) {
        this.type = type;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * @return Element(s) constituant la rule d'index
     */
    public List<T> getElementsRule() {
        return elementsRule;
    }

    /**
     * @param elementsRule Element(s) constituant la rule d'index
     */
    public void setElementsRule(List<T> elementsRule) {
        this.elementsRule = elementsRule;
    }


    /**
     * @return indique si la liste d'élément est vide
     */
    @JsonIgnore
    @BsonIgnore
    public boolean isEmpty() {
        // A null list and an empty list both count as empty, so callers need no separate null
        // check.
        return elementsRule == null || elementsRule.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false. The raw cast lets rules
        // with different T compare equal when their fields match.
        if (!(obj instanceof ARule)) {
            return false;
        }

        ARule other = (ARule) obj;

        // Objects.equals treats two null names or two null types as equal.
        if (!Objects.equals(name, other.name) || !Objects.equals(type, other.type)) {
            return false;
        }

        // Two rules whose lists are both null are equal once name and type match.
        if (elementsRule == null && other.elementsRule == null) {
            return true;
        }

        // A null list on only one side, or lists of different length such as 2 and 3 elements,
        // makes the rules unequal.
        if (elementsRule == null || other.elementsRule == null || elementsRule.size() != other.elementsRule.size()) {
            return false;
        }

        // Elements are compared by position, so [a, b] and [b, a] are not equal even though they
        // hold the same elements.
        for (int i = 0; i < elementsRule.size(); i++) {
            if (!Objects.equals(elementsRule.get(i), other.elementsRule.get(i))) {
                return false;
            }
        }

        // Reached only when every pair of elements at the same index matched.
        return true;
    }
}
