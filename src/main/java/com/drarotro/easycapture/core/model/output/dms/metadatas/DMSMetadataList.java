/*
 * Metadata whose allowed values are a list of strings. addValue keeps that list free of nulls and
 * duplicates. Both builders skip null and empty values and turn each remaining value into the same
 * case-insensitive pattern, one feeding OBRegex objects into an OBRegexManager, the other into
 * TranscodValueVarchar entries.
 */
package com.drarotro.easycapture.core.model.output.dms.metadatas;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValueVarchar;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "DMSMetadataList")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class DMSMetadataList extends DMSMetadata {

    public static final String TYPE = "DMSMetadataList";

    private List<String> values;
    private String dmsIDList;



    public DMSMetadataList(String idDMSMetadata, String nameDMSMetadata, DocIndexType docIndexType, boolean mandatory, List<String> values,String dmsIDList) {
        super(idDMSMetadata, nameDMSMetadata, docIndexType, mandatory,TYPE);
        this.values = values;
        this.dmsIDList = dmsIDList;
    }

    public DMSMetadataList() {
        super(TYPE);
    }

    public String getDmsIDList() {
        return dmsIDList;
    }
    public void setDmsIDList(String dmsIDList) {this.dmsIDList = dmsIDList;}
    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {this.values = values;}

    /**
     * Nulls are ignored, the list is created on first use, and the contains check keeps the first
     * occurrence in insertion order; a list given through setValues must accept add.
     */
    public void addValue(String v) {
        if (v== null) {
            return;
        }
        if (values == null) {
            values = new ArrayList<>();
        }
        if (!values.contains(v)) {
            values.add(v);
        }
    }

    /**
     * Kept out of JSON so the builder is not read as a property.
     */
    @JsonIgnore
    public OBRegexManager buildRegexManager() {
        List<AOBRegex> obRegexes = new ArrayList<>();
        if (values != null) {
            obRegexes = values.stream()
                    .filter(Objects::nonNull)
                    .filter(v -> !v.isEmpty())
                    //Into each value of the value list, replace all non alphanumeric characters with the .* regex
                    .map(v -> new OBRegex(transformValueToRegexPattern(v)))
                    .collect(Collectors.toList());
        }
        // With values null or all empty, the manager gets an empty pattern list.
        return new OBRegexManager(obRegexes);
    }

    /**
     * After the non-alphanumeric replacement, any one or two ASCII letters between two ".*"
     * collapse with them into a single ".*", so "Dr.*of.*Sales" becomes "Dr.*Sales". The result is
     * wrapped as "(?i)((^|\s)Dr.*Sales($|\s))": case-insensitive, starting at text start or after
     * whitespace and ending at text end or before whitespace.
     */
    private String transformValueToRegexPattern(String value) {
        return "(?i)((^|\\s)" + DataUtil.replaceAllNonAlphanum(value, ".*").replaceAll("\\.\\*[a-zA-Z]{1,2}\\.\\*", ".*") + "($|\\s))" ;
    }

    @JsonIgnore
    public List<TranscodValueVarchar> buildTranscodValue() {
        if (values == null) {
            return Collections.emptyList();
        }
        return values.stream().filter(Objects::nonNull)
                .filter(v -> !v.isEmpty())
                .map(v -> new TranscodValueVarchar(null, null, null,
                        v, transformValueToRegexPattern(v), Collections.singletonList("APPLICATION_SOURCE"), null))
                .collect(Collectors.toList());

    }

}
