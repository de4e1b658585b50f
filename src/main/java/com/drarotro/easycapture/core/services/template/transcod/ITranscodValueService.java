/*
 * Declares the operations on transcoding values and their overrides, which are addressed by a
 * parent template ID and a source ID. They cover saving, lookup, existence checks, removal,
 * sharing and copying between sources, and filling a template. They also cover applying
 * transcoding to a single value, to an index or to a whole document.
 */
package com.drarotro.easycapture.core.services.template.transcod;

import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public interface ITranscodValueService {
    void save(TranscodValue transcodValue);

    void saveOverride(OverrideTranscodValue overrideValue);

    Iterable<TranscodValue> getTranscodValues(String parentTemplateID, String sourceID);

    void fillTranscodOnTemplate(Template sourceTemplate, String targetSourceID, ATranscodValue.CONTEXT_SOURCE contextSource, boolean createMissingTranscod);

    void removeOverrideByParentAndSource(String parentTemplateID, String sourceID);

    void removeByParentTemplateSourceAndID(String parentTemplateID, Iterable<String> sourceIDs, Iterable<String> idsToRemove, String affectedSourceID);

    void removeValueByParentTemplateAndSource(String parentTemplateID, Iterable<String> values, String transcodValueID, String sourceID);

    void removeOverrideByParentTemplateAndSource(String parentTemplateID, String sourceIDs, String idsToRemove, String overrideID);

    void removeByParentTemplateAndSource(String parentTemplateID, String sourceID);

    boolean isTranscodExist(String sourceID, String parentTemplateID, String transcodID);

    void addSharedSourceToTranscod(String parentTemplateID, String sourceID, List<String> sharedSourceIDs);

    void unSharedTranscodFor(String parentTemplateID, String sourceID);

    /**
     * Both loop searches bound their results by an int start and end index, and take the context
     * source as their first argument.
     */
    Iterable<TranscodValue> getTranscodValuesLoopSearch(ATranscodValue.CONTEXT_SOURCE contextSource, String parentTemplateID, String sourceID,
                                                        String transcodValueID, int startIndex, int endIndex);

    Iterable<OverrideTranscodValue> getOverrridesLoopSearch(ATranscodValue.CONTEXT_SOURCE contextSource, String parentTemplateID, String sourceID, String idToCheck, int startIndex, int endIndex);

    /**
     * Unlike the plural search above, this one takes an override ID instead of an index range and
     * returns a single override.
     */
    OverrideTranscodValue getOverrrideLoopSearch(ATranscodValue.CONTEXT_SOURCE contextSource, String parentTemplateID, String sourceID,
                                                 String idToCheck, String overrideID);

    void copyTranscodFor(Iterable<TranscodValue> overrideValues, List<String> targetSources);

    /**
     * The three applyTranscoding overloads differ in input and output: the first two return a
     * transcoded string, one from a raw value with an extractor and one from a DocIndexes with a
     * source ID, while the third returns nothing and works on a document bean with its flattened
     * indexes and template.
     */
    String applyTranscoding(String value, SimpleDocIndexExtractor transcodExtractor);

    String applyTranscoding(DocIndexes docIndex, String sourceID);

    void applyTranscoding(DocumentBean documentBean, FlatDocumentIndexes flatDocumentIndexes, Template template);

    List<TranscodExist> generateTranscodExistList(Template template, String sourceID, ATranscodValue.CONTEXT_SOURCE contextSource);

    /**
     * The two flag getters share one parameter list and both return a TranscodExist.FLAG_SOURCE,
     * one for transcoding values and one for overrides.
     */
    TranscodExist.FLAG_SOURCE getFlagSourceTrancodValue(ATranscodValue.CONTEXT_SOURCE contextSource, String parentTemplateID, String targetSourceID, String transcodKey);

    TranscodExist.FLAG_SOURCE getFlagSourceOverrideValue(ATranscodValue.CONTEXT_SOURCE contextSource, String parentTemplateID, String targetSourceID, String transcodKey);

    void createTranscodFor(Template template, String sourceID);

    void removeUnusedTranscods();
}
