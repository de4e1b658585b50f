package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.OBIndex;
import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.marker.IOBMarkerManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.IAOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IAOBRuleIndexExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.IAOBRuleIndexZone;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBSearchZone;

import java.util.List;

/**
 * Single-Index abstract class with basic getters and setters.
 * This implementation of IAOBSingleIndex stores the values of the Index.
 * @param <T> RegexManager of the Index.
 * @param <TT> Rule associated to the Index. Return value of the Interface functions.
 */
public abstract class AOBSingleIndex<T extends IAOBRegexManager<?>, TT extends IAOBRuleIndexExpression> extends OBIndex<SingleIndexType> implements IAOBSingleIndex<T, TT> {
    // Regular expression in order to find the information.
    private T regexManager;

    // Marker object used to know the default way to use the OCR lines.
    private IOBMarkerManager markerManager;

    // Zone where the Index should be searched.
    private IOBSearchZone searchZone;

    // Rules in order to extract the content of the Index.
    private List<TT> ruleIndexExpressionList;

    // Rules in order to exclude zone (lines, words outside the right zone).
    // If no RuleIndexZone, all the document is used to extract the Index.
    private List<IAOBRuleIndexZone> ruleIndexZoneList;

    // Default Rule related to the internal element in order to apply if there is no Rule managed.
    private TT ruleDefaultValue;

    /**
     * Constructor of Indexes.
     * @param indexID Unique identifier of the index.
     * @param indexType Type of Index, could be String, Date, Barcode
     * @param regexManager regular expression of the Index used to find information.
     * @param markerManager Object to describe how to handle the different parts of the line.
     * @param searchZone Defines the zone used to find the Index on the document.
     * @param ruleIndexExpressionList Expression of Index rules to apply another way to extract the Index, in order to
     *                                format the result (example for String : apply lowerCase).
     * @param ruleIndexZoneList Defines the zone existing between the searchZone in order to be excluded during
     *                          Index value extraction.
     * @param ruleDefaultValue If no rule should be applied, this default rule should be used.
     * @param pIsMandatory If definitely needed or not in order to define if the error should be returned or not.
     */
    public AOBSingleIndex(String indexID, SingleIndexType indexType, T regexManager, IOBMarkerManager markerManager,
                          IOBSearchZone searchZone, List<TT> ruleIndexExpressionList,
                          List<IAOBRuleIndexZone> ruleIndexZoneList, TT ruleDefaultValue, boolean pIsMandatory) {
        // The subclass passes its own fixed SingleIndexType, so the type always matches the
        // concrete class.
        super(indexID, indexType, pIsMandatory);
        // Every reference below is stored as given, without copying or null checks, so any of them
        // may be null.
        this.regexManager = regexManager;
        this.markerManager = markerManager;
        this.searchZone = searchZone;
        // Kept as the caller's list, so outside changes to it show up here.
        this.ruleIndexExpressionList = ruleIndexExpressionList;
        // A null or empty list means no area is excluded and the whole document is searched.
        this.ruleIndexZoneList = ruleIndexZoneList;
        // Used only when no expression rule applies; may be null when the template gives none.
        this.ruleDefaultValue = ruleDefaultValue;
    }

    /**
     * Function to get the regex Manager of the index.
     * @return RegexManager of the Index, could be IOBRegexManager or IOBRegexDateManager depending of the index type.
     */
    @Override
    public T getRegexManager() {
        // The concrete type follows T: IOBRegexDateManager for date indexes, IOBRegexManager for
        // the rest.
        return regexManager;
    }

    /**
     * Function to set the regex Manager of the index.
     * @param regexManager RegexManager of the Index
     */
    public void setRegexManager(T regexManager) {
        this.regexManager = regexManager;
    }

    /**
     * Function to get the markerManager of the index.
     * The markerManager describes how to handle the different parts of the line.
     * @return MarkerManager of the Index.
     */
    @Override
    public IOBMarkerManager getMarkerManager() {
        return markerManager;
    }

    /**
     * Function to set the markerManager of the index.
     * @param markerManager MarkerManager of the Index
     */
    public void setMarkerManager(IOBMarkerManager markerManager) {
        this.markerManager = markerManager;
    }

    /**
     * Function to get the search zone of the index.
     * The searchZone describes the zone of the document where the OCR result should be used in order
     * to find the Index value.
     * @return SearchZone of the Index.
     */
    @Override
    public IOBSearchZone getSearchZone() {
        // May be null when the template defines no search zone.
        return searchZone;
    }

    /**
     * Function to set the search zone of the index.
     * @param searchZone SearchZone of the Index
     */
    public void setSearchZone(IOBSearchZone searchZone) {
        this.searchZone = searchZone;
    }

    /**
     * Function to get the list of IndexRuleExpression of the index.
     * The RuleIndexExpression holds specific rules to extract a part of the line.
     * @return RuleIndexExpression list of the Index.
     */
    @Override
    public List<TT> getRuleIndexExpressionList() {
        // May be null, so callers must check before iterating.
        return ruleIndexExpressionList;
    }

    /**
     * Function to set the list of RuleIndexExpression of the index.
     * @param ruleIndexExpressionList RuleIndexExpression list of the Index
     */
    public void setRuleIndexExpressionList(List<TT> ruleIndexExpressionList) {
        this.ruleIndexExpressionList = ruleIndexExpressionList;
    }

    /**
     * Function to get the list of RuleIndexZone of the index.
     * The RuleIndexZone holds the name of the Index and the relative position where it is (right, top,
     * left, bottom).
     * @return RuleIndexZone list of the Index.
     */
    @Override
    public List<IAOBRuleIndexZone> getRuleIndexZoneList() {
        // Null and empty both mean no exclusion.
        return ruleIndexZoneList;
    }

    /**
     * Function to set the list of RuleIndexZone of the index.
     * @param ruleIndexZoneList RuleIndexZone list of the Index.
     */
    public void setRuleIndexZoneList(List<IAOBRuleIndexZone> ruleIndexZoneList) {
        this.ruleIndexZoneList = ruleIndexZoneList;
    }

    /**
     * Function to get the RuleDefaultValue of the index.
     * If no rule should be applied, this default rule has to be applied.
     * @return RuleDefaultValue of the Index.
     */
    @Override
    public TT getRuleDefaultValue() {
        // May be null, meaning there is no fallback rule.
        return ruleDefaultValue;
    }

    /**
     * Function to set the RuleDefaultValue of the index.
     * @param ruleDefaultValue RuleDefaultValue of the Index.
     */
    public void setRuleDefaultValue(TT ruleDefaultValue) {
        this.ruleDefaultValue = ruleDefaultValue;
    }
}
