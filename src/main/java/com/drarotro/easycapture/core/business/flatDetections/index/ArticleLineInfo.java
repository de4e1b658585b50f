/*
 * Holds one article line as a list of child IndexInfo objects and passes formatting, trimming and
 * capture filling down to each child. The constructor, setIndexInfos, setIdUnit and addIndexInfo
 * give children the line's idUnit. Three derived values are cached in fields not written to JSON:
 * the document children, the non-empty children and the count of values aligned with their marker.
 * They must be cleared whenever children change; addIndexInfo clears all three and updateIndexInfo
 * clears one. isSameIndex compares the common fields and then the children.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = ArticleLineInfo.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class ArticleLineInfo extends AIndexInfo {
    public static final String TYPE = "ArticleLineInfo";


    /**
     * Starting value for averagePosition and averageGap, both shown by toString.
     */
    private static final double INITIAL_VALUE = -42.0;

    private List<IndexInfo> indexInfos;


    @JsonIgnore
    private double averagePosition = INITIAL_VALUE;
    @JsonIgnore
    private double averageGap = INITIAL_VALUE;
    /**
     * A negative count means not yet computed; getNbAlignedValueWithMarker recounts when it sees
     * one, and addIndexInfo sets it back to -1.
     */
    @JsonIgnore
    private int nbAlignedValueWithMarker = -1;


    /**
     * Filled on first read and never stored; updateIndexInfo and addIndexInfo clear it, while
     * setIndexInfos leaves it as it was.
     */
    @JsonIgnore
    @BsonIgnore
    private List<DocumentIndexInfo> cacheDocumentIndexInfos = null;

    /**
     * Goes through setIndexInfos, so each given child takes this line's idUnit right away; the
     * list itself is kept, not copied.
     */
    public ArticleLineInfo(String id, int idUnit, String name, int numPage, DocIndexType docIndexType, boolean lockValue, List<IndexInfo> pIndexInfos) {
        super(id, idUnit, name, numPage, docIndexType, lockValue, TYPE);
        setIndexInfos(pIndexInfos);
    }

    public ArticleLineInfo() {
        super(TYPE);
    }

    public List<IndexInfo> getIndexInfos() {
        return indexInfos;
    }


    /**
     * Each child is cloned through its own cloneIndex, and the clones are filtered and cast back
     * to IndexInfo, so the copy gets its own list. A null list stays null, and this(...) then sets
     * the clones' idUnit to the copied one.
     */
    protected ArticleLineInfo(ArticleLineInfo pSrc) {
        this(pSrc.getId(), pSrc.getIdUnit(), pSrc.getName(), pSrc.getNumPage(), pSrc.getDocIndexType(), pSrc.getLockValue(),
                pSrc.getIndexInfos() != null ? ListOperationUtils.filterAndCastList(pSrc.getIndexInfos().stream()
                        .map(AIndexInfo::cloneIndex).collect(Collectors.toList()),
                        IndexInfo.class) : null);
    }

    /**
     * Clone this index info for an extaction usage, or modify it without an impact for the main object.
     *
     * @return
     */
    public ArticleLineInfo cloneIndex() {
        // Declared as ArticleLineInfo, so callers get the line type without a cast.
        return new ArticleLineInfo(this);
    }


    @JsonIgnore
    @BsonIgnore
    public List<DocumentIndexInfo> getDocumentIndexInfos() {
        // Built on the first call from the current children and reused after that.
        if (cacheDocumentIndexInfos == null) {
            cacheDocumentIndexInfos = ListOperationUtils.filterAndCastListForLoop(indexInfos, DocumentIndexInfo.class);
        }
        return cacheDocumentIndexInfos;
    }

    public void setIndexInfos(List<IndexInfo> indexInfos) {
        // The list is kept by reference, so later changes the caller makes to it skip the caches
        // and the idUnit reset.
        this.indexInfos = indexInfos;
        //Initiate the info
        resetIndexIDUnit();
    }

    private void resetIndexIDUnit() {
        if (indexInfos != null) {
            // Overwrites each child's unit with the line's, so a child built with another idUnit
            // follows its line.
            indexInfos.forEach(i -> i.setIdUnit(getIdUnit()));
        }
    }

    @Override
    public void setIdUnit(int idCount) {
        super.setIdUnit(idCount);
        // After the line's own unit changes, it is pushed to the children so they stay in step.
        resetIndexIDUnit();
    }

    @Override
    public void trimValue() {
        if (indexInfos == null) {
            return;
        }
        indexInfos.forEach(AIndexInfo::trimValue);
    }

    @Override
    public void fillTextPropositionByCapture() {
        // A locked line keeps its children's text as it is, even where a child is not locked
        // itself.
        if (indexInfos == null || getLockValue()) {
            return;
        }
        indexInfos.forEach(AIndexInfo::fillTextPropositionByCapture);
    }

    public void formatIndex(HostConfiguration hostConfiguration) {
        if (indexInfos == null) {
            return;
        }
        indexInfos.forEach(i -> i.formatIndex(hostConfiguration));
    }

    public IndexInfo getIndexInfoByID(String id) {
        if (indexInfos == null || id == null) {
            return null;
        }

        for (IndexInfo indexInfo : indexInfos) {
            // Returns the first child whose id equals the given one; a null list or a null id
            // gives null.
            if (indexInfo.getId().equals(id)) {
                return indexInfo;
            }
        }
        return null;
    }

    public DocumentIndexInfo getIndexDocumentIndexInfoByID(String id) {
        if (indexInfos == null || id == null) {
            return null;
        }

        for (IndexInfo indexInfo : indexInfos) {
            // Children with the id that are not DocumentIndexInfo are skipped, and the search goes
            // on to later children.
            if (indexInfo.getId().equals(id) && indexInfo instanceof DocumentIndexInfo) {
                return (DocumentIndexInfo) indexInfo;
            }
        }
        return null;
    }


    /**
     * Holds only children that have a rectangle and non-empty text; it is built once and only
     * cleared when addIndexInfo adds a child.
     */
    @JsonIgnore
    @BsonIgnore
    private List<DocumentIndexInfo> cacheNonEmptyIndexInfoValue = null;

    @JsonIgnore
    @BsonIgnore
    private List<DocumentIndexInfo> getNonEmptyIndexInfoValue() {
        if (cacheNonEmptyIndexInfoValue == null) {
            if (indexInfos != null) {
                // A child counts only if its value, the value's rectangle and a non-empty text are
                // all present; a value with text "" is left out.
                cacheNonEmptyIndexInfoValue = ListOperationUtils.filterAndCastListForLoop(indexInfos, DocumentIndexInfo.class,
                        i -> i.getValue() != null && i.getValue().getRectangle() != null && i.getValue().getText() != null && !i.getValue().getText().isEmpty());
            } else {
                // With no child list the cache holds an empty list, which stays cached even if
                // setIndexInfos later sets a list.
                cacheNonEmptyIndexInfoValue = Collections.emptyList();
            }
        }
        return cacheNonEmptyIndexInfoValue;
    }

    @JsonIgnore
    @BsonIgnore
    public int getNbAlignedValueWithMarker() {
        // Counted once, then cached until addIndexInfo adds a child; other changes do not update the count.
        if (nbAlignedValueWithMarker < 0) {
            // Example: three non-empty children, two with a marker, of which one has its marker
            // almost aligned with its value, give 1.
            nbAlignedValueWithMarker = 0;
            for (DocumentIndexInfo idx : getNonEmptyIndexInfoValue()) {
                // Children without a marker are not counted.
                if (idx.getMarker() != null && idx.getValue() != null) {
                    //todo ADD KM FOR CHECKING GAP ABOUT POSITION
                    //test alignement
                    if (RectangleUtils.isAlmostAligned(idx.getMarker().getRectangle(), idx.getValue().getRectangle())) {
                        nbAlignedValueWithMarker++;
                    }
                }
            }
        }
        //todo improve this method by removing one item every time and compute gap and value position for every combination and select only one

        return nbAlignedValueWithMarker;
    }

    public void addIndexInfo(IndexInfo indexInfo) {
        // A null child is ignored and the caches are kept.
        if (indexInfo == null) {
            return;
        }

        if (indexInfos == null) {
            indexInfos = new ArrayList<>();
        }
        // The new child takes this line's idUnit, whatever it had before.
        indexInfo.setIdUnit(getIdUnit());
        indexInfos.add(indexInfo);
        // All three cached values depend on the children, so each is reset and rebuilt on the next
        // read. There is no duplicate check: adding a child whose id already exists keeps both.
        cacheDocumentIndexInfos = null;
        cacheNonEmptyIndexInfoValue = null;
        nbAlignedValueWithMarker = -1;
    }

    @Override
    public String toString() {
        if (indexInfos == null) {
            return "empty Article Line";
        }
        return "ArticleLineInfo{" +
                "averagePosition=" + averagePosition +
                ", averageGap=" + averageGap +
                ", nbAlignedValueWithMarker=" + nbAlignedValueWithMarker +
                ", indexInfos=" + String.join(";", indexInfos.stream().map(Object::toString).collect(Collectors.toList())) +
                '}';
    }

    /**
     * Collects every document child with the id, in list order; a null list or a null id gives an
     * empty list, not null.
     */
    public List<DocumentIndexInfo> getDocumentIndexInfosByID(String pID) {
        if (indexInfos == null || pID == null) {
            return Collections.emptyList();
        }
        List<DocumentIndexInfo> resultIndexInfos = new ArrayList<>();
        for (IndexInfo indexInfo : indexInfos) {
            if (pID.equals(indexInfo.getId()) && indexInfo instanceof DocumentIndexInfo) {
                resultIndexInfos.add((DocumentIndexInfo) indexInfo);
            }
        }
        return resultIndexInfos;
    }

    public <T extends IndexInfo> List<T> getIndexInfosFromAllByID(String pID, Class<T> pClass) {
        List<T> result = new ArrayList<>();
        // Unlike the other lookups, this one expects a non-null child list and a non-null pID. It
        // keeps children of the given class that carry that id.
        for (IndexInfo indexInfo : getIndexInfos()) {
            if (pID.equals(indexInfo.getId()) && pClass.isInstance(indexInfo)) {
                result.add(pClass.cast(indexInfo));
            }
        }
        return result;
    }

    public void updateIndexInfo(IndexInfo indexInfo) {
        if (indexInfo == null) {
            return;
        }
        if (indexInfos == null) {
            indexInfos = new ArrayList<>();
        }
        // Replaces the first child with the same id and appends the new one at the end, so order
        // changes: ids A, B, C updated with B become A, C, B. If none matches, the child is simply
        // added.
        IndexInfo oldInfo = getIndexInfoByID(indexInfo.getId());
        if (oldInfo != null) {
            indexInfos.remove(oldInfo);
        }
        indexInfos.add(indexInfo);
        // Only the document cache is cleared. The new child keeps its own idUnit, and the
        // non-empty cache and aligned count stay as they were.
        cacheDocumentIndexInfos = null;
    }

    /**
     * Check the template index and update the list of indexInfo. This function can called if at least one index as changed.
     *
     * @param articleLine
     */
    public void completeIndexInfosFromTemplate(DocIndexArticleLine articleLine) {
        // Nothing happens for a null template or a null extractor list.
        if (articleLine == null || articleLine.getDocIndexExtractorImpls() == null) {
            return;
        }
        if (indexInfos == null) {
            indexInfos = new ArrayList<>();
        }
        articleLine.getDocIndexExtractorImpls().forEach(i -> {
            // Only extractors with no child of the same id yet get a new child. It is built by the
            // extractor and added through addIndexInfo, so existing children and their values are
            // kept.
            if (getIndexInfoByID(i.getId()) == null) {
                addIndexInfo(i.buildIndexInfo());
            }
        });
    }

    /**
     * @param o
     * @param hostConfiguration
     * @return true if the indexes are the same and no need to add a new ArticleLines
     */
    @Override
    public boolean isSameIndex(AIndexInfo o, HostConfiguration hostConfiguration) {
        if (!super.isSameIndex(o, hostConfiguration)) {
            return false;
        }
        if (o instanceof ArticleLineInfo oCast) {
            //check contents
            return
                    (oCast.getIndexInfos() == null && indexInfos == null) ||
                            (indexInfos != null && oCast.getIndexInfos() != null && indexInfos.size() == oCast.getIndexInfos().size() && indexInfos
                                    .stream()
                                    .allMatch(i -> oCast.getIndexInfos().stream().anyMatch(ii -> i.isSameIndex(ii, hostConfiguration))));
        }
        // An object that passes the base comparison but is not an article line is never the same.
        return false;
    }
}
