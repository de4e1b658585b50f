/*
 * Template variant that adds a third-party type string to GenericTemplate's extractor list and
 * offers lookups over those extractors. getExtractorsImpl narrows the list to
 * DocIndexExtractorImpl instances, and getKeywords narrows that further to KEYWORD indexes.
 * getExtractorByNameByClass finds one extractor by class and case-insensitive name.
 * getValueInfoFromMap turns raw string values, keyed by extractor id, into typed value infos and
 * keeps each entry's Boolean flag alongside.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

/**
 * The discriminator lets the BSON POJO codec store and restore this subclass under the "type" key.
 */
@BsonDiscriminator(key = "type", value = ThirdPartTemplate.TYPE)
public class ThirdPartTemplate extends GenericTemplate {

    public static final String TYPE = "ThirdPartTemplate";

    private String thirdPartType;

    public ThirdPartTemplate(ObjectId templateId, List<DocIndexExtractor> extractors, boolean isManualTemplate, String thirdPartType, int maxPageToInterpret) {
        super(templateId, extractors, isManualTemplate, maxPageToInterpret);
        this.thirdPartType = thirdPartType;
    }

    public ThirdPartTemplate() {
    }

    public String getThirdPartType() {
        return thirdPartType;
    }

    public void setThirdPartType(String pThirdPartType) {
        thirdPartType = pThirdPartType;
    }

    /**
     * Derived from the extractor list, so it is excluded from both BSON and JSON output.
     */
    @BsonIgnore
    @JsonIgnore
    public List<DocIndexExtractorImpl> getExtractorsImpl() {
        return getExtractorByClass(DocIndexExtractorImpl.class);
    }

    @BsonIgnore
    @JsonIgnore
    public List<DocIndexExtractorImpl> getKeywords() {
        // Returns an empty list rather than null when there are no implementation extractors.
        if (getExtractorsImpl() != null) {
            return getExtractorsImpl().stream()
                    .filter(e -> e.getDocIndexType() == DocIndexType.KEYWORD)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    public <T extends DocIndexExtractor> T getExtractorByNameByClass(String pName, Class<T> pClass) {

        if (getExtractors() == null) {
            return null;
        }

        // The class test runs first, so names are compared only on extractors of the requested
        // class. The comparison ignores case, so "Total" and "TOTAL" both match.
        DocIndexExtractor ext = ListOperationUtils.firstOrDefault(getExtractors(), e -> pClass.isInstance(e) && e.getDocIndexName().equalsIgnoreCase(pName));
        if (ext != null) {
            return pClass.cast(ext);
        }

        return null;
    }

    public List<OBPairValue<AValueInfo, Boolean>> getValueInfoFromMap(HashMap<String, OBPairValue<String, Boolean>> infosMap) {
        if (getExtractors() == null || infosMap == null) {
            return new ArrayList<>();
        }
        List<OBPairValue<AValueInfo, Boolean>> result = new ArrayList<>();
        getExtractorsImpl().forEach(ext -> {
            // Entries are keyed by extractor id. Extractors with no entry produce nothing, and map
            // keys that match no extractor are ignored, so the result follows the extractor order.
            OBPairValue<String, Boolean> valuePair = infosMap.get(ext.getId());
            if (valuePair != null) {
                String value = valuePair.getKey();
                // Keyword values arrive as one string split on ";", and each part becomes a
                // ThirdPartKeyword. For example "a;b" yields two keywords, a null value yields
                // none, and String.split drops trailing empty parts.
                if (ext.getDocIndexType() == DocIndexType.KEYWORD) {
                    KeywordValueInfo kwV = new KeywordValueInfo(ext.getId());
                    String[] splitted = value != null ? value.split(";") : new String[0];
                    for (String s : splitted) {
                        kwV.getValue().add(new ThirdPartKeyword(s, null, null, null, false));
                    }
                    result.add(new OBPairValue<>(kwV, valuePair.getValue()));
                } else {
                    // Other index types pass the raw string as both the second and the third
                    // ValueInfo argument.
                    result.add(new OBPairValue<>(new ValueInfo(ext.getId(), value, value), valuePair.getValue()));
                }
            }
        });
        return result;
    }
}
