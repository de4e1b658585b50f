/*
 * Holds a document's captured index entries, some of them document-level values and others article
 * lines that group their own per-line entries. Lookups either stay on the top-level list or also
 * descend into each article line, and the flattening methods turn both kinds into a single list of
 * DocumentIndexInfo. checkDefaultValue recomputes entries that came from a default value: it asks
 * the template's rule for a value, passing it the entries chosen by filterFlatIndexToRule. The
 * update methods change the shared list in place.
 */
package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueService;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class FlatDocumentIndexes {

    /**
     * May be null after the JSON constructor or setIndexInfos receives null; the methods that
     * check for it then return null, "" or an empty list.
     */
    private List<AIndexInfo> indexInfos;

    @JsonCreator
    public FlatDocumentIndexes(@JsonProperty("indexInfo") List<AIndexInfo> indexInfo) {
        // Keeps the caller's list itself, so later additions and removals here change that list
        // too.
        this.indexInfos = indexInfo;
    }

    public FlatDocumentIndexes() {
        this.indexInfos = new ArrayList<>();
    }


    /**
     * Appends at the end and returns the List.add result.
     */
    public boolean addInfos(AIndexInfo indexInfo) {
        return this.indexInfos.add(indexInfo);
    }


    public boolean addAllInfos(Collection<? extends AIndexInfo> c) {
        return indexInfos.addAll(c);
    }



    public List<AIndexInfo> getIndexInfos() {
        return indexInfos;
    }

    @JsonIgnore
    @BsonIgnore
    public List<DocumentIndexInfo> getIndexInfosFilter() {
        // Keeps only the top-level DocumentIndexInfo entries, so entries nested inside article
        // lines are not included.
        return ListOperationUtils.filterAndCastList(indexInfos.stream(),DocumentIndexInfo.class).collect(Collectors.toList());
    }

    @JsonIgnore
    @BsonIgnore
    public List<ArticleLineInfo> getArticleLines() {
        // Only the top-level ArticleLineInfo entries, in list order.
        return ListOperationUtils.filterAndCastList(indexInfos.stream(),ArticleLineInfo.class).collect(Collectors.toList());
    }

    /**
     * All article lines with this id, one per unit.
     */
    public List<ArticleLineInfo> getArticleLines(String pid) {
        return getArticleLines(a -> a.getId().equals(pid)).collect(Collectors.toList());
    }

    public ArticleLineInfo getArticleLines(String pid, int pUdUnit) {
        // Any one article line with both the id and the unit, or null if none matches.
        return getArticleLines(a -> a.getId().equals(pid) && a.getIdUnit() == pUdUnit).findAny().orElse(null);
    }

    private Stream<ArticleLineInfo> getArticleLines(Predicate<ArticleLineInfo> pPredicate) {
        return getArticleLines().stream().filter(pPredicate);
    }



    @JsonIgnore
    @BsonIgnore
    public List<DocumentIndexInfo> getFlattenInfos() {
        return getFlattenInfos(true);
    }

    /**
     * Preserves list order: each top-level document entry is added as met, and when
     * pIncludeArticle is true an article line contributes its document entries at its own
     * position. Article lines whose inner list is null are skipped, and a null top-level list
     * gives an empty result.
     */
    public List<DocumentIndexInfo> getFlattenInfos(boolean pIncludeArticle) {
        List<DocumentIndexInfo> articleInfos = new ArrayList<>();
        if (indexInfos != null) {
            // Ajoute les Document indexes
            for (AIndexInfo info : indexInfos) {
                if (info instanceof DocumentIndexInfo) articleInfos.add((DocumentIndexInfo) info);
                else if (pIncludeArticle && info instanceof ArticleLineInfo && ((ArticleLineInfo) info).getIndexInfos() != null)
                    articleInfos.addAll(((ArticleLineInfo) info).getDocumentIndexInfos());
            }
        }
        return articleInfos;
    }

    /**
     * Searches only the top level, and entries with a null id never match, so passing a null id
     * returns null.
     */
    public DocumentIndexInfo getIndexInfoByID(String id) {
        if (indexInfos == null) return null;
        for (AIndexInfo index : indexInfos) {
            if (index instanceof DocumentIndexInfo && index.getId() != null && index.getId().equals(id))
                return (DocumentIndexInfo) index;
        }
        return null;
    }

    /**
     * Unlike the one-argument overload, this path goes through getIndexInfosByID(String), so it
     * also finds entries inside article lines. It returns the first one in flattened order whose
     * unit equals pIdUnit.
     */
    public <T extends IndexInfo> T getIndexInfoByID(String pIndexID, int pIdUnit, Class<T> pClass ) {
        List<T> ls = getIndexInfosByID(pIndexID, pClass);
        for (T l:ls)
            if (l.getIdUnit() == pIdUnit) return l;
        return null;
    }

    public DocumentIndexInfo getIndexInfoByID(String pIndexID, int pIdUnit) {
        return getIndexInfoByID(pIndexID, pIdUnit, DocumentIndexInfo.class);
    }


    public String getIndexInfoValueByID(String pIndexID, int pIdUnit) {
        // Returns the value's text, or null when the entry or its value is missing.
        DocumentIndexInfo indexInfo = getIndexInfoByID(pIndexID, pIdUnit, DocumentIndexInfo.class);
        if (indexInfo != null && indexInfo.getValue()!=null) return indexInfo.getValue().getText();
        return null;
    }

    public <T extends IndexInfo> List<T> getIndexInfosByID(String pID, Class<T> pClass ) {
        return ListOperationUtils.filterAndCastList(getIndexInfosByID(pID), pClass);
    }

    /**
     * At the top level any IndexInfo subtype is matched by id and class, while each article line
     * does its own matching through its getIndexInfosFromAllByID. Article lines with a null inner
     * list are skipped.
     */
    public <T extends IndexInfo> List<T> getIndexInfosFromAllByID(String pID, Class<T> pClass ) {
        List<T> result = new ArrayList<>();
        if (indexInfos==null || pID==null) return result;
        AIndexInfo info;
        for (int i=0; i<indexInfos.size(); i++) {
            info = indexInfos.get(i);
            if ( info instanceof IndexInfo) {
                if (pID.equals(info.getId()) && pClass.isInstance(info)) result.add(pClass.cast(info));
            } else if ( info instanceof ArticleLineInfo) {
                ArticleLineInfo articleLine = (ArticleLineInfo) info;
                if (articleLine.getIndexInfos() == null) continue;
                 result.addAll( articleLine.getIndexInfosFromAllByID(pID, pClass));
            }
        }
        return result;
    }

    // obtention d'un index quelque soit son positionnement
    private IndexInfo getIndexInfoFromAllByID(String pID) {
        if (indexInfos==null || pID==null) return null;
        AIndexInfo info;
        for (int i=0; i<indexInfos.size(); i++) {
            info = indexInfos.get(i);
            if ( info instanceof IndexInfo) {
                if (pID.equals(info.getId())) return (IndexInfo) info;
            } else if ( info instanceof ArticleLineInfo) {
                ArticleLineInfo articleLine = (ArticleLineInfo) info;
                if (articleLine.getIndexInfos() == null) continue;
                for(IndexInfo infoLine: articleLine.getIndexInfos()){
                    if (pID.equals(infoLine.getId())) return infoLine;
                }
            }
        }
        return null;
    }

    public <T extends IndexInfo> T getIndexInfoFromAllByID(String pID, Class<T> pClass ) {
        // Gives null when nothing matches, when pClass is null, or when the first match has
        // another type, since later matches are never tried.
        IndexInfo idx = getIndexInfoFromAllByID(pID);
        return (pClass!=null && pClass.isInstance(idx)) ? (T) pClass.cast(idx):null;
    }

    /**
     * Differs from getIndexInfoValueByID: it ignores units, searches only the top level and
     * returns "" rather than null. An entry with a null value is passed over and the search goes
     * on to later entries.
     */
    public String getIndexInfoValueById(String indexId) {
        if (indexInfos == null) return "";
        for (AIndexInfo index : indexInfos) {
            if (index instanceof DocumentIndexInfo && index.getId() != null && index.getId().equals(indexId)) {
                if (((DocumentIndexInfo) index).getValue() != null) {
                    return ((DocumentIndexInfo) index).getValue().getText();
                }
            }
        }
        return "";
    }

    public List<String> getIndexInfoValuesById(String indexId, boolean withArticleLine) {
        if (indexInfos == null) return Collections.emptyList();
        // Orders by unit before mapping, so entries found with units 2, 0 and 1 give their values
        // as units 0, 1, 2.
        return getIndexInfosByID(indexId, withArticleLine).stream()
                .sorted(Comparator.comparingInt(AIndexInfo::getIdUnit))
                .map(DocumentIndexInfo::getResultValue)
                .collect(Collectors.toList());
    }

    public List<String> getAllIndexInfoValuesById(String indexId) {
        if (indexInfos == null) return Collections.emptyList();
        // Entries with a missing or empty text are dropped, and the rest stay in flattened list
        // order without sorting by unit.
        return getIndexInfosByID(indexId).stream()
                .filter(i -> i.getValue() != null && i.getValue().getText() != null &&  !i.getValue().getText().isEmpty())
                .map(DocumentIndexInfo::getResultValue)
                .collect(Collectors.toList());
    }
    
    /**
     * Matches only DocumentIndexInfo entries. Article-line entries are included, at the article
     * line's position, only when searchInArticelLine is true.
     */
    public List<DocumentIndexInfo> getIndexInfosByID(String pID, boolean searchInArticelLine ) {
        if (indexInfos==null || pID==null) return Collections.emptyList();
        List<DocumentIndexInfo> resultIndexInfos = new ArrayList<>();
        AIndexInfo info;
        for (int i=0; i<indexInfos.size(); i++) {
            info = indexInfos.get(i);
            if ( info instanceof DocumentIndexInfo) {
                if (pID.equals(info.getId())) resultIndexInfos.add((DocumentIndexInfo) info);
            } else if (searchInArticelLine && info instanceof ArticleLineInfo) {
                resultIndexInfos.addAll(((ArticleLineInfo) info).getDocumentIndexInfosByID(pID));
            }
        }
        return resultIndexInfos;
    }

    public List<DocumentIndexInfo> getIndexInfosByID(String pID) {
        return getIndexInfosByID(pID, true);
    }

    public void setIndexInfos(List<AIndexInfo> indexInfos) {
        this.indexInfos = indexInfos;
    }

    public void formatIndexes(HostConfiguration hostConfiguration) {
        if (indexInfos != null)
            for (AIndexInfo index : indexInfos) {
                    // Each entry formats itself with the host settings, and article lines are
                    // handled by their own formatIndex.
                    index.formatIndex(hostConfiguration);
            }
    }

    public void trimValues() {
        if (indexInfos == null) return;
        indexInfos.forEach(AIndexInfo::trimValue);
    }

    /**
     * Takes the first entry with this id anywhere in the document, and gives null if that entry is
     * not a DateIndexInfo.
     */
    public Date getDateFromIndexID(String pIndexID, HostConfiguration hostConfiguration) {
        DateIndexInfo dateIndex = getIndexInfoFromAllByID(pIndexID, DateIndexInfo.class);
        return (dateIndex !=null) ? dateIndex.getFormattedValue(hostConfiguration) : null;
    }

    public void removeIndexes(List<DocumentIndexInfo> pInfos) {
        if (indexInfos == null || pInfos == null) return;
        // Removes by equals from the top-level list only, so entries held inside article lines
        // stay.
        indexInfos.removeAll(pInfos);
    }

    public void updateIndexInfo(IndexInfo indexInfo) {
        if (indexInfo == null) return;
        // Creates the list on demand so that a document with no entries can still receive one.
        if (indexInfos == null) indexInfos = new ArrayList<>();
        // Looks the old entry up by id and unit before removing it, and the new entry always goes
        // to the end of the top-level list.
        IndexInfo oldInfo = getIndexInfoByID(indexInfo.getId(), indexInfo.getIdUnit());
        if (oldInfo != null) indexInfos.remove(oldInfo);
        indexInfos.add(indexInfo);
    }

    public void updateIndexInfoInArticleLine(IndexInfo indexInfo, String ArticleLineId) {
        if (indexInfo == null) return;
        if (indexInfos == null) indexInfos = new ArrayList<>();
        // The article line is picked by the given id together with the entry's unit, and the entry
        // is not added anywhere when no such line exists.
        ArticleLineInfo oldInfo = getArticleLines(ArticleLineId, indexInfo.getIdUnit());
        if (oldInfo != null) oldInfo.updateIndexInfo(indexInfo);
    }

    public void fillTextPropositionByCapture() {
        if (indexInfos == null) return;
        indexInfos.forEach(AIndexInfo::fillTextPropositionByCapture);
    }

    public List<DocumentIndexInfo> filterFlatIndexToRule(DocumentIndexInfo i, Template template) {
        DocIndexExtractor docIndex = template.getParentByExtractorID(i.getId());
        if (!(docIndex instanceof DocIndexArticleLine)) return getFlattenInfos();
        // The list returned for false is a new ArrayList, so appending the sibling entries to it
        // is allowed even though toList() yields an unmodifiable list.
        List<DocumentIndexInfo> indexInfos = getFlattenInfos(false);
        indexInfos.addAll(((DocIndexArticleLine)docIndex).getDocIndexExtractors().stream()
                .map(c -> getIndexInfoByID(c.getId(), i.getIdUnit()))
                .filter(Objects::nonNull)
                .toList());
        return indexInfos;
    }

    public void checkDefaultValue(Template template, ITranscodValueService transcodValueService) {
        if (template == null || indexInfos == null) return;
        getFlattenInfos()
                .stream()
                .filter(i -> i.getSource() == OBIndexInfoSource.DEFAULT_VALUE && i.getValue() != null)
                .forEach(i -> {
                    DocIndexExtractorImpl idx = template.getExtractorByIdByClass(i.getId(), DocIndexExtractorImpl.class);
                    if (idx != null && idx.getRuleDefaultValue() != null) {
                        // The rule deduces from the entries filterFlatIndexToRule selects. A null
                        // or empty result leaves the current value unchanged.
                        String valueStr = idx.getRuleDefaultValue().deduce(filterFlatIndexToRule(i, template));
                        if (valueStr != null && !valueStr.isEmpty()) {
                            // For a numeric index everything from the first separator on is
                            // dropped: "12,50" becomes "12", while "1." is kept because the
                            // pattern needs at least one character after the separator.
                            if (idx.getDocIndexType() == DocIndexType.NUMERIC && valueStr.matches(".+[\\.,].+"))
                                valueStr = valueStr.split("[\\.,]")[0];
                            // The raw deduced value is kept as the source value, and the displayed
                            // text is its transcoded form for this extractor.
                            i.getValue().setSourceValue(valueStr);
                            i.getValue().setText(transcodValueService.applyTranscoding(valueStr, idx));
                        }
                    }
                });
    }
}
