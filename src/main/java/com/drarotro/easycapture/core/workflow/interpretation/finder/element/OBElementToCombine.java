/*
 * Wraps one extractor together with the index values it detected, so they can take part in a
 * combination. Callers get the count from getElementNumber and pick each value by its position
 * with addElement. The id, name and rule lists come from the extractor, and createIndexInfo asks
 * it to deduce a value from other indexes. getValues and the rule getters fall back to empty lists
 * on null.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder.element;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.Collections;
import java.util.List;

/**
 * ElementToCombine : simple indexes of a single extractor
 */
public class OBElementToCombine extends AOBElementToCombine {

    private String id;

    private String name;

    private List<DocumentIndexInfo> values;

    private DocIndexExtractorImpl extractor;


    /**
     * Id and name are copied from the extractor only here; with a null extractor they stay null
     * until set.
     */
    public OBElementToCombine(DocIndexExtractorImpl pExtractor, List<DocumentIndexInfo> pValues) {
        this.values = pValues;
        this.extractor = pExtractor;
        if (pExtractor != null) {
            this.id = pExtractor.getId();
            this.name = pExtractor.getDocIndexName();
        }
    }

    public DocIndexExtractorImpl getExtractor() {
        return extractor;
    }

    public void setExtractor(DocIndexExtractorImpl extractor) {
        this.extractor = extractor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DocumentIndexInfo> getValues() {
        if (values == null) {
            return Collections.emptyList();
        }
        return values;
    }

    public void setValues(List<DocumentIndexInfo> values) {
        this.values = values;
    }

    @Override
    public int getElementNumber() {
        // Counts the raw values list, so the valid positions for addElement run from zero to this
        // count minus one; for two values, positions 0 and 1.
        return this.values.size();
    }

    @Override
    public boolean canBeGenerated() {
        return this.extractor.isDeductible();
    }

    @Override
    public void addElement(List<DocumentIndexInfo> list, int elementNumber) {
        // Appends the value at that position to the caller's list; a position outside that range
        // throws IndexOutOfBoundsException.
        list.add(this.values.get(elementNumber));
    }

    @Override
    public List<String> getIndexIDs() {
        if (this.extractor == null) {
            return Collections.emptyList();
        }
        // Reads the id from the extractor on each call, so setId does not change what is returned
        // here.
        return Collections.singletonList(this.extractor.getId());
    }

    @Override
    public List<ARuleIndexExpression> getExpressionRules() {
        if (this.extractor == null || this.extractor.getRuleIndexExpressionList() == null) {
            return Collections.emptyList();
        }
        return this.extractor.getRuleIndexExpressionList();
    }

    @Override
    public List<ARuleIndexZone> getZoneRules() {
        if (this.extractor == null || this.extractor.getRuleIndexZoneList() == null) {
            return Collections.emptyList();
        }
        return this.extractor.getRuleIndexZoneList();
    }

    public DocumentIndexInfo createIndexInfo(List<DocumentIndexInfo> indexes) {
        // Builds a DEDUCED index info with -1 as its first argument, an empty first source and a
        // second source holding the extractor's deduction from the given indexes.
        return this.extractor.buildIndexInfo(-1, IndexInfoSource.DEDUCED, new DetectionUnitSource(), new DetectionUnitSource(this.extractor.deduce(indexes)));
    }


}
