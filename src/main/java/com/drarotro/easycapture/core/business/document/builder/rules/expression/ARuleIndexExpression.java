package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.IndexElement;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.template.GenericTemplate;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBExpressionRuleComparator;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBSearchConstraint;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBValidationLevel;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Configuration for validated a document with mathematics expression.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class ARuleIndexExpression extends ARuleIndex {

    private OBExpressionRuleComparator comparator; /* Comparator used for the rule. */
    private OBValidationLevel validationLevel; /* Validation level of rule. */
    private OBSearchConstraint searchConstraint; /* Constraint for deduction or calculation of default value.  */
    /* Display formats used to read the index values; not stored, null gives the default formats. */
    @JsonIgnore
    @BsonIgnore
    protected transient HostConfiguration hostConfiguration;

    /**
     * Constructor of Class
     *
     * @param name Name of rule.
     * @param type Type of rule.
     * @param indexID ID of index use for the rule.
     * @param elementsRule List of internal element for the rule.
     * @param canBeIgnored Is the rule can be ignored by end-user by learning process.
     * @param comparator Comparator used for the rule.
     * @param validationLevel Validation level of rule.
     * @param searchConstraint Constraint for deduction or calculation of default value.
     */
    public ARuleIndexExpression(String name, String type, String indexID, List elementsRule, boolean canBeIgnored,
        OBExpressionRuleComparator comparator, OBValidationLevel validationLevel,
            OBSearchConstraint searchConstraint) {
        super(name, type, indexID, elementsRule, canBeIgnored);
        this.comparator = comparator;
        this.validationLevel = validationLevel;
        this.searchConstraint = searchConstraint;
    }

    /**
     * Constructor of Class
     *
     * @param type Type of index.
     */
    public ARuleIndexExpression(String type) {
        super(type);
    }

    @JsonIgnore
    @BsonIgnore
    public void prepareRule(HostConfiguration pHostConfiguration) {
        this.hostConfiguration = pHostConfiguration;
    }

    /**
     * Return the Comparator used for the rule.
     *
     * @return comparator
     */
    public OBExpressionRuleComparator getComparator() {
        return comparator;
    }

    /**
     * Define the Comparator for this rule.
     *
     * @param comparator Comparator to define.
     */
    public void setComparator(OBExpressionRuleComparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Return validation level of rule.
     * @return validation level of rule.
     */
    public OBValidationLevel getValidationLevel() {
        return validationLevel;
    }

    /**
     * Set validation level of rule.
     * @param validationLevel Validation level of rule.
     */
    public void setValidationLevel(OBValidationLevel validationLevel) {
        this.validationLevel = validationLevel;
    }
    /**
     * Return constraint for deduction or calculation of default value.
     * @return constraint for deduction or calculation of default value.
     */
    public OBSearchConstraint getSearchConstraint() {
        return searchConstraint;
    }
    /**
     * Set constraint for deduction or calculation of default value.
     * @param searchConstraint Constraint for deduction or calculation of default value.
     */
    public void setSearchConstraint(OBSearchConstraint searchConstraint) {
        this.searchConstraint = searchConstraint;
    }

    /**
     * Return a boolean to define if the rule can be used for deduction or not.
     * @return True or false depending of rule deduction enabling.
     */
    @JsonIgnore
    @BsonIgnore
    public boolean canDeduce() {
        // The null check is redundant with the equality test but keeps the intent explicit; only
        // DeductionEnable allows deduction, and any other constraint or null returns false.
        return searchConstraint != null && searchConstraint == OBSearchConstraint.DeductionEnable;
    }

    /**
     * Return if the rule can be applied for deduction of index.
     * @param indexInfos List of index candidate for deduction and their properties.
     * @return true of the rule can be used in deduction.
     */
    @JsonIgnore
    @BsonIgnore
    public boolean canDeduce(List<DocumentIndexInfo> indexInfos) {
        // Deduction needs both the constraint enabled and every operand index present, so the
        // cheaper configuration check runs first.
        if (!canDeduce()) { // some property are not define for see the rule.
            return false;
        }

        return containAllIndex(indexInfos);
    }

    /**
     * Return if the rule can be applied for calculation of default value.
     * @param indexInfos List of index candidate for calculation and their properties.
     * @return true of the rule can be used in calculation of default value.
     */
    @JsonIgnore
    @BsonIgnore
    public boolean canCalculDefault(List<DocumentIndexInfo> indexInfos) {
        // Unlike canDeduce, calculation of a default value ignores the search constraint and only
        // requires the operand indexes to be present.
        return containAllIndex(indexInfos);
    }

    /**
     * Return if the index list contain all index need for see the current rule.
     * @param indexInfos List of index candidate for deduction and their properties.
     * @return All index needed.
     */
    private boolean containAllIndex(List<DocumentIndexInfo> indexInfos) {
        // Check all index inside
        for (String indexIDTocCalculate : this.getUsedIndexIDToCalculate()) {

            // For every index we search if it is inside the list of deduction index.
            boolean found = false;
            // Matching is by index ID only, so duplicate candidates with the same ID satisfy the
            // rule once; an empty candidate list fails any rule that uses at least one index.
            for (DocumentIndexInfo indexInfo : indexInfos) {
                if (indexInfo.getId().equals(indexIDTocCalculate)) {
                    found = true;
                    break;
                }
            }

            // If the index is not in the deduction we wan't apply this rule
            if (!found) {
                // One missing operand is enough to reject the rule, since the expression cannot be
                // evaluated without it.
                return false;
            }
        }
        // A rule that uses no index at all is always considered applicable.
        return true;
    }

    /**
     * Return if the main Index of the rule is in the same sub indexing of rule.
     * @param template Model to check.
     * @return true of we can use sum rule detection for this decimal rule calculator.
     */
    private boolean mainIndexShouldBeAdd(GenericTemplate template) {
        // Without elements there is nothing outside the main group, so values are checked one by
        // one.
        if (getElementsRule() != null) {
            // we search to check if there is at least one elementRule outside of the main parent.
            DocIndexGroupedExtractor mainParent =
                    (DocIndexGroupedExtractor) template.getParentByExtractorID(getIndexID());

            for (AElementRule e: getElementsRule()) {
                // Parents are compared by reference, so two elements count as in the same group
                // only when the template returns the very same parent object.
                if (e instanceof IndexElement && mainParent !=
                        template.getParentByExtractorID(((IndexElement) e).getIndexID())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return true if the rule is validated with current index status in document.
     * @param mainIndex The index to verify the data.
     * @param infos List of used index for calculation.
     * @param template Model to check.
     * @return True if the rule is validated.
     */
    public boolean validRule(List<DocumentIndexInfo> mainIndex, List<DocumentIndexInfo> infos, GenericTemplate template) {
        // When an operand lives in a different group than the main index, the main values are
        // passed together with shouldSum set; otherwise each main value must satisfy the rule on
        // its own.
        if (mainIndexShouldBeAdd(template)) {
            return calcul(mainIndex, infos, template, true);
        } else {
            // With an empty main list this loop never runs and the rule is reported as valid.
            for (DocumentIndexInfo indexRes : mainIndex) {
                if (!calcul(indexRes, infos, template)) {
                    return false;
                }
            }
            return true;
        }
    }

    // --------------------------------------------------------------------------------------
    // -------------------------------------- Abstracts -------------------------------------
    // --------------------------------------------------------------------------------------
    /**
     * Calculate the index result of index used rule for set new index (where the error is)
     *
     * @param indexInfos List of index infos use inside the rule.
     * @return result of deduction.
     */
    public abstract String deduce(List<DocumentIndexInfo> indexInfos);

    /**
     * Calcul the expected result and the calculated result and compare it it with comparator.
     * @param mainIndex All result of index to use as final value.
     * @param infos List of used index for calculation.
     * @param template Model of the document.
     * @return True or false for the calcul is corrected (with comparator calculation).
     */
    protected abstract boolean calcul(List<DocumentIndexInfo> mainIndex, List<DocumentIndexInfo> infos, GenericTemplate template, boolean shouldSum);

    /**
     * Calcul the expected result and the calculated result and compare it it with comparator.
     * @param mainIndex The result to use as final value.
     * @param infos List of used index for calculation.
     * @param template Model of the document.
     * @return True or false for the calcul is corrected (with comparator calculation).
     */
    protected abstract boolean calcul(DocumentIndexInfo mainIndex, List<DocumentIndexInfo> infos, GenericTemplate template);


    /**
     * Get the number of sub operator exist in this rule.
     *
     * @return number of sub operator
     */
    @JsonIgnore
    @BsonIgnore
    public abstract int getAccuracy();

    // --------------------------------------------------------------------------------------
    // ---------------------------------------- equals --------------------------------------
    // --------------------------------------------------------------------------------------
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ARuleIndexExpression) {
            ARuleIndexExpression other = (ARuleIndexExpression) obj;
            // Enums are compared by identity, so two rules are equal only when comparator,
            // validation level and search constraint all match exactly.
            return super.equals(obj) && this.comparator == other.comparator && this.validationLevel == other.validationLevel &&
                    this.searchConstraint == other.searchConstraint;
        }
        return false;
    }
}
