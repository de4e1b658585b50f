/*
 * Abstract base for document index extractors that adds a value transcoder, a list of rule
 * expressions and a display state to DocIndexExtractor. Rules are tagged with this extractor's id,
 * both in the constructor and when an ADD_RULE message arrives. A rule counts for detection only
 * when its search constraint is not None, and rules at the Mandatory validation level gate
 * validation of the extracted values. updateMe lets the parent class handle a message first, then
 * applies display, rule and transcoder changes, creating a transcoder on demand. Subclasses supply
 * buildIndexInfo.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.AValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.ArticleValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.DYNAMIC_LINK_TYPE;
import com.drarotro.easycapture.core.business.document.builder.type.DisplayState;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.template.GenericTemplate;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBSearchConstraint;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBValidationLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public abstract class SimpleDocIndexExtractor extends DocIndexExtractor {

    /**
     * May stay null until a setter, updateFromOtherExtractor or a transcoder update message fills
     * it in.
     */
    private AValueTranscoder valueTranscoder;
    /**
     * May be null; the getters below differ in how they treat null (raw null, empty list, or a
     * fresh empty list).
     */
    private List<ARuleIndexExpression> ruleIndexExpressionList;

    private DisplayState displayState;


    public SimpleDocIndexExtractor(String id, String docIndexName, boolean isActivated, boolean isMandatory, DocIndexType docIndexType, boolean isCaptured, AValueTranscoder valueTranscoder, List<ARuleIndexExpression> ruleIndexExpressionList, String type, DisplayState pDisplayState) {
        super(id, docIndexName, isActivated, isMandatory, docIndexType, isCaptured, type);
        this.valueTranscoder = valueTranscoder;
        this.ruleIndexExpressionList = ruleIndexExpressionList;
        // Goes through the setter so that a null display state becomes ALTERABLE.
        setDisplayState(pDisplayState);
        // Each rule gets this extractor's id so that it knows which index it belongs to.
        if (this.ruleIndexExpressionList != null)
            this.ruleIndexExpressionList.forEach(r -> r.setIndexID(this.getId()));
    }


    /**
     * Leaves every field here null, including displayState, because the setter's ALTERABLE default
     * is not applied on this path.
     */
    public SimpleDocIndexExtractor(String pType) {
        super(pType);
    }

    public abstract DocumentIndexInfo buildIndexInfo();

    public abstract DocumentIndexInfo buildIndexInfo(int pageIdx, OBIndexInfoSource pFieldSource, DetectionUnitSource detectionUnitSource, DetectionUnitSource tableLineUnitSource);


    public DisplayState getDisplayState() {
        return displayState;
    }

    public void setDisplayState(DisplayState displayState) {
        this.displayState = displayState == null ? DisplayState.ALTERABLE : displayState;
    }


    public AValueTranscoder getValueTranscoder() {
        return valueTranscoder;
    }

    public void setValueTranscoder(AValueTranscoder valueTranscoder) {
        this.valueTranscoder = valueTranscoder;
    }

    public List<ARuleIndexExpression> getRuleIndexExpressionList() {
        return ruleIndexExpressionList;
    }

    /**
     * With a null filter this returns the stored list itself, so changes to the result change this
     * extractor; with a filter it returns a new list. A null stored list gives an immutable empty
     * list.
     */
    public List<ARuleIndexExpression> getRuleIndexExpressionList(Predicate<ARuleIndexExpression> filterRules) {
        if (ruleIndexExpressionList != null) {
            if (filterRules != null) {
                return ruleIndexExpressionList.stream().filter(filterRules).collect(Collectors.toList());
            } else {
                return ruleIndexExpressionList;
            }
        } else {
            return Collections.emptyList();
        }
    }


    public void setRuleIndexExpressionList(List<ARuleIndexExpression> ruleIndexExpressionList) {
        this.ruleIndexExpressionList = ruleIndexExpressionList;
    }


    @JsonIgnore
    @BsonIgnore
    public List<ARuleIndexExpression> getRuleIndexExpressionByAccuracy() {
        // Sorts the stored list in place by ascending accuracy, so the new order persists after
        // the call. A null list gives a new empty list that is not stored.
        List<ARuleIndexExpression> ruleIndexExpressions = getRuleIndexExpressionList();
        if (ruleIndexExpressions != null) {
            ruleIndexExpressions.sort(Comparator.comparingInt(ARuleIndexExpression::getAccuracy));
        } else {
            return new ArrayList<>();
        }
        return ruleIndexExpressions;
    }


    @JsonIgnore
    @BsonIgnore
    public boolean hasRules() {
        return getRuleIndexExpressionList() != null && !getRuleIndexExpressionList().isEmpty();
    }

    @JsonIgnore
    @BsonIgnore
    public boolean hasRulesForDetection() {
        // A rule counts for detection only when its search constraint is not None.
        return getRuleIndexExpressionList() != null && getRuleIndexExpressionList().stream().anyMatch(r -> r.getSearchConstraint() != OBSearchConstraint.None);
    }


    @Override
    public boolean isIndexUsedInRuleDetection(String pIndexID) {
        if (getRuleIndexExpressionList() != null) {
            for (ARuleIndexExpression rule : getRuleIndexExpressionList()) {
                // Uses the same detection filter as above, so a rule with constraint None never
                // makes another index count as used.
                if (rule.getSearchConstraint() != OBSearchConstraint.None && rule.isIndexUsed(pIndexID)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void updateFromOtherExtractor(DocIndexExtractor other) {
        // An extractor that is not a SimpleDocIndexExtractor is ignored entirely, including the
        // base-class fields. For a matching one, the transcoder, the rule list and the display
        // state are shared by reference.
        if (other instanceof SimpleDocIndexExtractor) {
            super.updateFromOtherExtractor(other);
            this.valueTranscoder = ((SimpleDocIndexExtractor) other).valueTranscoder;
            this.ruleIndexExpressionList = ((SimpleDocIndexExtractor) other).ruleIndexExpressionList;
            this.displayState = ((SimpleDocIndexExtractor) other).displayState;
        }
    }

    @JsonIgnore
    @BsonIgnore
    public boolean isDeductible() {
        return false;
    }

    @JsonIgnore
    @BsonIgnore
    public List<String> getRulesUsedIndexIDS() {
        // Checking noneMatch before each add keeps the first-seen order and drops duplicates. For
        // example, rules using [A, B] and [B, C] give [A, B, C].
        List<String> usedIndexIDs = new LinkedList<>();
        if (getRuleIndexExpressionList() != null) {
            getRuleIndexExpressionList().stream()
                    .filter(r -> r.getSearchConstraint() != OBSearchConstraint.None)
                    .map(ARuleIndex::getUsedIndexIDToCalculate)
                    .flatMap(Collection::stream)
                    .forEach(indexID -> {
                        if (usedIndexIDs.stream().noneMatch(usedID -> usedID.equals(indexID))) {
                            usedIndexIDs.add(indexID);
                        }
                    });
        }
        return usedIndexIDs;
    }

    @Override
    public boolean validMandatoryRules(List<DocumentIndexInfo> infos, GenericTemplate template) {

        // Only rules at the Mandatory validation level take part. If there are none, the method
        // returns true without building the main index.
        List<ARuleIndexExpression> rules = getRuleIndexExpressionList(r -> r.getValidationLevel() == OBValidationLevel.Mandatory);

        if (!rules.isEmpty()) {
            // The main index is the set of infos whose id equals this extractor's id and whose
            // value text is non-null and non-empty.
            List<DocumentIndexInfo> mainIndex = getResultIndex(infos);
            for (ARuleIndexExpression rule : rules) {
                // The first failing rule ends the loop with false.
                if (!rule.validRule(mainIndex, infos, template)) return false;
            }
        }
        return true;
    }

    private List<DocumentIndexInfo> getResultIndex(List<DocumentIndexInfo> infos) {
        return infos.stream().filter(inf -> inf.getId().equals(this.getId()) && inf.getValue() != null && inf.getValue().getText() != null && !inf.getValue().getText().isEmpty()).collect(Collectors.toList());
    }

    @JsonIgnore
    @BsonIgnore
    public boolean hasLoadedValueTranscod() {
        // A transcoder counts as loaded only when it exists and its transport list is non-empty.
        return valueTranscoder != null && valueTranscoder.getTranscodTransports() != null && !valueTranscoder.getTranscodTransports().isEmpty();
    }

    @JsonIgnore
    @BsonIgnore
    public boolean hasTranscodValuesWithAccountingLink() {
        if (!hasLoadedValueTranscod()) return false;
        for (TranscodTransport transcodValue : valueTranscoder.getTranscodTransports()) {
            if (transcodValue.hasAccountingLink()) return true;
        }
        return false;
    }


    @Override
    protected boolean updateMe(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
        // The parent class gets the message first; if it handled it, this level does nothing more.
        if (super.updateMe(pMessage, parent)) return true;

        if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_DISPLAY_TYPE, DisplayState.class)) {

            // An unchanged display state reports false, so the caller sees no change.
            if (Objects.equals(displayState, pMessage.value))
                return false;

            this.displayState = (DisplayState) pMessage.value;
            return true;
        }


        if (pMessage.isAbout(IndexUpdateMessageKey.ADD_RULE, ARuleIndexExpression.class)) {
            if (this.ruleIndexExpressionList == null) {
                this.ruleIndexExpressionList = new ArrayList<>();
            }
            ARuleIndexExpression ruleIndexExpression = (ARuleIndexExpression) pMessage.value;
            ruleIndexExpression.setIndexID(this.getId());
            // Tags the rule with this extractor's id, as the constructor does, and reports the
            // result of add as the change flag.
            return this.ruleIndexExpressionList.add(ruleIndexExpression);

        } else if (pMessage.isAbout(IndexUpdateMessageKey.REMOVE_RULE, ARuleIndexExpression.class)) {
            // Removes every stored rule equal to the message value. It returns false when the list
            // is null or nothing matched.
            return ruleIndexExpressionList != null && ruleIndexExpressionList.removeIf(r -> Objects.equals(r, pMessage.value));

        } else if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_ALLOW_FREE_VALUE, Boolean.class)) {
            // Each transcoder message first ensures a transcoder exists, so setting one option
            // creates a transcoder with its other settings left at their defaults.
            initValueTranscoder(parent);
            valueTranscoder.setAllowFreeValue((Boolean) pMessage.value);
            return true;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_DEFAULT_VALUE)) {
            // A value that is not a String, including null, clears the default value. A String is
            // trimmed first, so " X " is stored as "X".
            String pValueStr = pMessage.value instanceof String ? (String) pMessage.value : null;
            initValueTranscoder(parent);
            if (pValueStr != null) pValueStr = pValueStr.trim();
            valueTranscoder.setDefaultValue(pValueStr);
            return true;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_EQUAL_VALUE_SECTION, Boolean.class)) {
            initValueTranscoder(parent);
            valueTranscoder.setActivateEqualValuesIndexSection((Boolean) pMessage.value);
            return true;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_DYNAMIC_AMOUNT_ID, String.class)) {
            initValueTranscoder(parent);
            // The dynamic amount, meaning and type settings apply only to an
            // ArticleValueTranscoder; any other transcoder reports false, even though it may just
            // have been created.
            if (valueTranscoder instanceof ArticleValueTranscoder) {
                ((ArticleValueTranscoder) valueTranscoder).setAmountID((String) pMessage.value);
                return true;
            }
            return false;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_DYNAMIC_MEANING, Meaning.class)) {
            initValueTranscoder(parent);
            if (valueTranscoder instanceof ArticleValueTranscoder) {
                ((ArticleValueTranscoder) valueTranscoder).setMeaning((Meaning) pMessage.value);
                return true;
            }
            return false;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_DYNAMIC_TYPE, DYNAMIC_LINK_TYPE.class)) {
            initValueTranscoder(parent);
            if (valueTranscoder instanceof ArticleValueTranscoder) {
                ((ArticleValueTranscoder) valueTranscoder).setDynamicLinkType((DYNAMIC_LINK_TYPE) pMessage.value);
                return true;
            }
            return false;
        }
        // Any message not recognised at either level reports no change.
        return false;
    }

    private void initValueTranscoder(DocIndexGroupedExtractor parent) {
        if (valueTranscoder == null) {
            // Only a DocIndexArticleLine parent gets the article transcoder. Any other parent,
            // including null, gets a plain ValueTranscoder.
            if (parent instanceof DocIndexArticleLine) {
                valueTranscoder = new ArticleValueTranscoder();
            } else {
                valueTranscoder = new ValueTranscoder();
            }
        }
    }
}
