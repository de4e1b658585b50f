/*
 * Evaluates a boolean expression stored as a flat list of elements, with DetectorElement operands
 * and LogicalOperatorElement operators and braces, against a map of detector results. The
 * recursive evaluate finds the lowest-priority operator outside any braces and splits there. If
 * there is no such operator, it handles a leading negation, strips a fully bracketed list, or
 * joins a leading item or group to the rest with an implicit And. getUsedID and
 * removeUnknowElement read and prune the detector IDs in the same element list.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.detector;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.rules.ARule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DetectorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.LogicalOperatorElement;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.LogicalOperators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = DetectorRule.TYPE)
public class DetectorRule extends ARule<AElementRule>
{
    public static final String TYPE = "DetectorRule";

    /**
     * Stored and exposed only; evaluate does not read it.
     */
    private boolean enabled;

    public DetectorRule(String name, List<AElementRule> elementsRule, boolean enabled)
    {
        super(name, TYPE, elementsRule);
        this.enabled = enabled;
    }

    public DetectorRule()
    {
        super(TYPE);
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Evaluate the rule to know if it is applicable on a document
     *
     * @param pDetectorValues The map between detector id and his boolean value
     * @return true if the rule apply and false if not
     */
    public boolean evaluate(Map<String, Boolean> pDetectorValues)
    {
        // Evaluates the current element list; a null or empty list yields true.
        return evaluate(getElementsRule(), pDetectorValues);
    }

    private boolean evaluate(List<AElementRule> elementRules, Map<String, Boolean> pDetectorValues)
    {
        if (elementRules == null || elementRules.isEmpty())
        {
            return true;
        }

        AElementRule firstElement = elementRules.get(0);
        if (elementRules.size() == 1)
        {
            if (firstElement instanceof DetectorElement)
            {
                // A detector absent from the map counts as false.
                return pDetectorValues.getOrDefault(((DetectorElement) firstElement).getDetectorID(), false);
            }
            // A lone non-detector element, such as a stray operator or brace, evaluates to true.
            return true;
        }

        // 1. Priority level management
        int nbOpenParenthesis = 0;
        // Starts at the maximum so the first eligible top-level operator is always taken.
        int valueLowerOperator = Integer.MAX_VALUE;
        // Stays -1 when no top-level split operator exists.
        int positionLowerOperator = -1;
        // Index of the brace that closes the first top-level group.
        int firstGroupEnd = -1;
        for (int i = 0; i < elementRules.size(); i++)
        {
            if (elementRules.get(i) instanceof LogicalOperatorElement ope)
            {
                if (ope.getROperator() == LogicalOperators.OpeningBrace)
                {
                    nbOpenParenthesis++;
                }
                else if (ope.getROperator() == LogicalOperators.ClosingBrace)
                {
                    nbOpenParenthesis--;
                    // Depth back to zero marks the end of a top-level group; only the first such
                    // group is recorded.
                    if (nbOpenParenthesis == 0 && firstGroupEnd < 0)
                    {
                        firstGroupEnd = i;
                    }
                }
                else if (nbOpenParenthesis == 0)
                {
                    int opePriority = ope.getROperator().getPriorityLevel();
                    //Manage the minimum value for the operators or if equality we set to treat right to left
                    // Priority level 4 operators are never used as split point
                    if (opePriority <= valueLowerOperator && opePriority != 4)
                    {
                        valueLowerOperator = opePriority;
                        positionLowerOperator = i;
                    }
                }
            }
        }

        // True only when element 0 is an opening brace whose matching close was found.
        boolean startsWithGroup = firstElement instanceof LogicalOperatorElement && ((LogicalOperatorElement) firstElement).getROperator() == LogicalOperators.OpeningBrace && firstGroupEnd > 0;
        // An operator at position 0 never acts as a split point. Example: [(, d1, Or, d2, ), And,
        // d3] splits at the And in position 5, and the left part [(, d1, Or, d2, )] has no
        // top-level operator, so it reaches the brace-stripping branch.
        if (positionLowerOperator > 0)
        {
            LogicalOperatorElement ope = (LogicalOperatorElement) elementRules.get(positionLowerOperator);

            return ope.getROperator().calculate(
                    evaluate(elementRules.subList(0, positionLowerOperator), pDetectorValues),
                    evaluate(elementRules.subList(positionLowerOperator + 1, elementRules.size()), pDetectorValues)
            );
        }
        else if (firstElement instanceof LogicalOperatorElement && ((LogicalOperatorElement)firstElement).getROperator() == LogicalOperators.Negation)
        {
            // Reached only when no split operator sits after position 0, so the negation covers
            // everything after it.
            return LogicalOperators.Negation.calculate(evaluate(elementRules.subList(1, elementRules.size()), pDetectorValues));
        }
        else if (startsWithGroup && firstGroupEnd == elementRules.size()-1)
        {
            // The group spans the whole list, so only its outer braces are dropped.
            return evaluate(elementRules.subList(1, elementRules.size()-1), pDetectorValues);
        }
        else
        {
            // A leading group is kept whole and linked with 'and' to what follows it.
            int splitPosition = startsWithGroup ? firstGroupEnd + 1 : 1;
            return LogicalOperators.And.calculate(
                    evaluate(elementRules.subList(0, splitPosition), pDetectorValues),
                    evaluate(elementRules.subList(splitPosition, elementRules.size()), pDetectorValues)
            );
        }
    }

    @BsonIgnore
    @JsonIgnore
    public List<String> getUsedID()
    {
        if (getElementsRule() == null)
        {
            return Collections.emptyList();
        }
        List<String> usedIDs = new ArrayList<>();

        for (AElementRule elementRule : getElementsRule())
        {
            if (elementRule instanceof DetectorElement)
            {
                usedIDs.add(((DetectorElement) elementRule).getDetectorID());
            }
        }
        return usedIDs;
    }

    public void removeUnknowElement(List<String> detectorsIds)
    {
        if(getElementsRule() != null && detectorsIds != null && !detectorsIds.isEmpty())
        {
            // Drops detector elements whose ID is not listed and leaves operators and braces in
            // place. A null or empty ID list removes nothing.
            getElementsRule().removeIf(e -> (e instanceof  DetectorElement && !detectorsIds.contains(((DetectorElement)e).getDetectorID()) ));
        }
    }
}
