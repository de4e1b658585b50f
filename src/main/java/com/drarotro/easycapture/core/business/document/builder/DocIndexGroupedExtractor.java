/*
 * Holds a list of child index extractors and passes each lifecycle call (reset, clean, plug,
 * export, update messages, mandatory checks) down to them. It also offers lookup, add and remove
 * by ID, and a merge from another group. Two derived lists are built lazily and kept in fields:
 * activated implementation children, and activated, captured, non-TEXT ones. Every method that
 * swaps or edits the child list sets both lists back to null, so the next read rebuilds them.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.gateway.GatewayList;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Serialized to JSON polymorphically: the concrete type is written to and read from a "type"
 * property under each subclass's registered name.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class DocIndexGroupedExtractor extends DocIndexExtractor {
    /**
     * Child extractors of the group, in order. This may be null until addIndex or a setter creates
     * it, which is why most methods check it before use.
     */
    private List<SimpleDocIndexExtractor> docIndexExtractors;
    /**
     * Lazily built list of activated, captured children whose index type is not TEXT. Null means
     * stale, and getNonTextIndexToSearch rebuilds it. Not written to JSON or BSON.
     */
    @JsonIgnore
    @BsonIgnore
    private List<DocIndexExtractorImpl> nonTextIndexToSearch = null;
    /**
     * Lazily built list of activated children that are DocIndexExtractorImpl instances. Null means
     * it must be recomputed. Not written to JSON or BSON.
     */
    @JsonIgnore
    @BsonIgnore
    private List<DocIndexExtractorImpl> cacheDocIndexExtractorImplsActivated = null;

    /**
     * The list passed in is stored as is, not copied, so later edits made through the caller's
     * reference show up in this group.
     */
    public DocIndexGroupedExtractor(String id, String docIndexName, boolean isActivated, boolean isMandatory, DocIndexType docIndexType, boolean isCaptured, List<SimpleDocIndexExtractor> pDocIndexExtractors, String pType) {
        super(id, docIndexName, isActivated, isMandatory, docIndexType, isCaptured, pType);
        docIndexExtractors = pDocIndexExtractors;
    }

    /**
     * Leaves the child list null, so every list-reading method falls back to its empty-list
     * branch.
     */
    public DocIndexGroupedExtractor(String pType) {
        super(pType);
    }

    @Override
    public void resetCustomizedIndexZone() {
        if (docIndexExtractors != null)
            docIndexExtractors.forEach(DocIndexExtractor::resetCustomizedIndexZone);
    }

    @Override
    public void updateFromOtherExtractor(DocIndexExtractor pOther) {
        // An extractor that is not a group is ignored entirely, so neither the base fields nor the
        // children change.
        if (!(pOther instanceof DocIndexGroupedExtractor other)) {
            return;
        }
        super.updateFromOtherExtractor(other);

        // Base fields are copied first, then the children are merged by ID.
        this.updateIndexExtractors(other);
    }

    public void addIndex(SimpleDocIndexExtractor extractor) {
        if (extractor == null) return;
        if (docIndexExtractors == null) docIndexExtractors = new LinkedList<>();
        // Removes any child with the same ID, and also every child whose ID is null, before
        // appending. For example, children [A, B, null-id] plus a new B become [A, B(new)].
        docIndexExtractors.removeIf(e -> e.getId() == null || e.getId().equals(extractor.getId()));
        docIndexExtractors.add(extractor);
        // Both caches are derived from the child list, so they are cleared after any change to it.
        nonTextIndexToSearch = null; cacheDocIndexExtractorImplsActivated = null;
    }

    /**
     * Merges by ID. If other is empty, this group is cleared. If this group is empty, it adopts
     * other's list instance. Otherwise, IDs missing from other are removed, matching IDs are
     * updated in place and new ones are appended. For example, [A, B] merged with [B', C] gives [B
     * updated from B', C].
     */
    private void updateIndexExtractors(DocIndexGroupedExtractor other) {
        nonTextIndexToSearch = null; cacheDocIndexExtractorImplsActivated = null;
        if (other.getDocIndexExtractors() == null || other.getDocIndexExtractors().isEmpty()) {
            docIndexExtractors = new ArrayList<>();
        } else if (docIndexExtractors == null || docIndexExtractors.isEmpty()) {
            docIndexExtractors = other.getDocIndexExtractors();
        } else {
            // IDs are collected into a list first, so the removals do not alter the child list
            // while it is being streamed.
            List<String> indexesToRemove = docIndexExtractors.stream().map(DocIndexExtractor::getId).filter(Objects::nonNull).filter(i -> other.getExtractorByID(i) == null).collect(Collectors.toList());
            indexesToRemove.forEach(this::removeIndexByID);

            other.getDocIndexExtractors().forEach(e -> {
                DocIndexExtractor oldExtractor = getExtractorByID(e.getId());
                if (oldExtractor != null) {
                    oldExtractor.updateFromOtherExtractor(e);
                } else {
                    docIndexExtractors.add(e);
                }
            });
        }
    }

    /**
     * Linear search in list order. Returns the first child whose ID equals pID, or null when none
     * matches or the list is null.
     */
    public SimpleDocIndexExtractor getExtractorByID(String pID) {
        if (docIndexExtractors != null)
            for (SimpleDocIndexExtractor extractor : docIndexExtractors) {
                if (extractor.getId().equals(pID)) return extractor;
            }
        return null;
    }

    public boolean containIndexID(String pID) {
        return getExtractorByID(pID) != null;
    }

    public boolean removeIndexByID(String indexID) {
        if (docIndexExtractors == null) return false;
        nonTextIndexToSearch = null; cacheDocIndexExtractorImplsActivated = null;
        // Returns true if anything was removed. Children with a null ID are removed too, whatever
        // indexID is.
        return docIndexExtractors.removeIf(e -> e.getId() == null || e.getId().equals(indexID));
    }

    public List<SimpleDocIndexExtractor> getDocIndexExtractors() {
        // Never returns null. With no list, a new empty ArrayList is returned but not stored, so
        // adding to it does not change the group.
        return Objects.requireNonNullElseGet(docIndexExtractors, ArrayList::new);
    }

    @JsonIgnore
    @BsonIgnore
    public List<DocIndexExtractorImpl> getDocIndexExtractorImpls() {
        if (docIndexExtractors != null)
            return ListOperationUtils.filterAndCastList(docIndexExtractors.stream(), DocIndexExtractorImpl.class).collect(Collectors.toList());
        return new ArrayList<>();
    }

    // Computed on first call, then cached
    @JsonIgnore
    @BsonIgnore
    public List<DocIndexExtractorImpl> getDocIndexExtractorImplsActivated() {
        // The cache is cleared only by addIndex, removeIndexByID, setDocIndexExtractors and the
        // merge. If a child's activated flag changes between those calls, the cached list does not
        // show it until one of them runs.
        if (cacheDocIndexExtractorImplsActivated == null) {
            cacheDocIndexExtractorImplsActivated = ListOperationUtils.filterAndCastListForLoop(getDocIndexExtractorImpls(), DocIndexExtractorImpl.class, DocIndexExtractor::getIsActivated);
        }
        return cacheDocIndexExtractorImplsActivated;
    }

    @BsonIgnore
    @JsonIgnore
    public List<SimpleDocIndexExtractor> getDocIndexExtractorsActivated() {
        // Unlike the impl variant, this is recomputed on each call and includes children of every
        // subtype.
        return getDocIndexExtractors().stream().filter(DocIndexExtractor::getIsActivated).collect(Collectors.toList());
    }

    public void setDocIndexExtractors(List<SimpleDocIndexExtractor> docIndexExtractors) {
        this.docIndexExtractors = docIndexExtractors;
        nonTextIndexToSearch = null; cacheDocIndexExtractorImplsActivated = null;
    }

    @JsonIgnore
    @BsonIgnore
    public List<DocIndexScriptExtractor> getScriptExtractors() {
        if (getDocIndexExtractors() != null) {
            return ListOperationUtils.filterAndCastList(getDocIndexExtractors().stream(), DocIndexScriptExtractor.class).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @JsonIgnore
    @BsonIgnore
    public List<SimpleDocIndexExtractor> getActiveCapturedIndex() {
        if (getDocIndexExtractors() != null)
            return getDocIndexExtractors().stream().filter(DocIndexExtractor::getIsActivated).filter(DocIndexExtractor::getIsCaptured).collect(Collectors.toList());
        return Collections.emptyList();
    }

    @JsonIgnore
    @BsonIgnore
    public int getNBActiveCapturedIndex() {
        // Counts the cached non-text list, so TEXT-typed and non-impl children are not counted
        // even when they are activated and captured.
        return getNonTextIndexToSearch().size();
    }

    @JsonIgnore
    @BsonIgnore
    public List<DocIndexExtractorImpl> getNonTextIndexToSearch() {
        if (nonTextIndexToSearch == null) {
            // Built from the activated-impl cache, so it goes stale in the same cases; both caches
            // are cleared together.
            nonTextIndexToSearch = getDocIndexExtractorImplsActivated().stream().filter(DocIndexExtractor::IsCaptured).filter(docIndexExtractor -> docIndexExtractor.getDocIndexType() != DocIndexType.TEXT).collect(Collectors.toList());
        }
        return nonTextIndexToSearch;
    }

    @Override
    public boolean validMandatoryRules(List<DocumentIndexInfo> infos, GenericTemplate template) {
        if (this.getDocIndexExtractors() != null)
            return this.getDocIndexExtractors().stream().allMatch(d -> d.validMandatoryRules(infos, template));
        return true;
    }

    @Override
    public boolean hasToBeFind() {
        // True only when this group itself must be found and at least one child must be found too.
        return super.hasToBeFind() && docIndexExtractors != null && docIndexExtractors.stream().anyMatch(DocIndexExtractor::hasToBeFind);
    }

    @Override
    public boolean isIndexUsedInRuleDetection(String pIndexID) {
        // Only activated, captured children are asked.
        return docIndexExtractors != null && getActiveCapturedIndex().stream().anyMatch(e -> e.isIndexUsedInRuleDetection(pIndexID));
    }

    @Override
    public void cleanInfos() {
        if (docIndexExtractors != null) docIndexExtractors.forEach(DocIndexExtractor::cleanInfos);
    }

    @Override
    public boolean update(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
        // A message addressed to this group's own ID is handled here and not forwarded to the
        // children.
        if (pMessage.indexUpdateId != null && pMessage.indexUpdateId.equals(getId()))
            return updateMe(pMessage, parent);
        if (docIndexExtractors != null)
            return this.docIndexExtractors.stream().map(e -> e.update(pMessage, this)).reduce((r1, r2) -> r1 || r2).orElse(false);
        else return false;
    }

    @Override
    public void plugExtractorWithEnvironment(GatewayList gl, String dmsConfigID) {
        // Base plugging runs before the children are plugged.
        super.plugExtractorWithEnvironment(gl, dmsConfigID);

        if (docIndexExtractors != null)
            docIndexExtractors.forEach(d -> d.plugExtractorWithEnvironment(gl, dmsConfigID));
    }

    @Override
    public void cleanForExport() {
        super.cleanForExport();
        if (docIndexExtractors != null)
            docIndexExtractors.forEach(DocIndexExtractor::cleanForExport);
    }

}
