/*
 * Holds one template's settings (send, duplicate-control, accounting, custom type, parent and
 * document type) on top of the extractor list kept by GenericTemplate, and derives from that list
 * the views other code reads. Indexes linked by detection rules are gathered into ID sets by
 * createGroupSet and then mapped back to extractors or their parent groups. Repeating simple
 * groups are expanded into numbered copies, and script extractors are gathered from the top level
 * and from inside groups. Changes arrive either as whole-template copies through
 * updateHeaderTemplate and updateGeneralInfos, or as keyed IndexUpdateMessage values in UpdateMe,
 * which hands unknown keys to the parent class. calculHash hashes the JSON form with identity and
 * a few flags reset.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.detector.OBDetectorManager;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

import play.libs.Json;

@OBSpecialDAORegister
public class Template extends GenericTemplate {
    /**
     * Set by the TEMPLATE_AUTO_VALIDATE message in UpdateMe and reset during calculHash, so it
     * never changes the hash.
     */
    private boolean autoSend = false;
    private boolean autoValidAccountEntries = false;

    /**
     * Toggled by TEMPLATE_LOCK_IF_DUPLICATE; copied by updateGeneralInfos but not by
     * updateHeaderTemplate.
     */
    private boolean blockValidationIfDuplicate = false;

    /**
     * Toggled by TEMPLATE_CHECK_DUPLICATE_ON_MODIFICATION in UpdateMe.
     */
    private boolean checkDuplicateOnIndexChange = false;

    /**
     * Reset to null during calculHash and restored afterwards; UpdateMe calls equals on it, so it
     * must be non-null when a name change arrives.
     */
    private String name;

    private boolean oneClickSend = false;

    private CustomType customType;

    /**
     * Index IDs under duplicate control; may stay null until a TEMPLATE_DUPLICATE_INDEX_ADD
     * message creates it. Lookup in isControlDuplicateIndex is exact, while removal ignores case
     * and also drops null entries.
     */
    private List<String> indexesToManageDuplicate;

    private boolean accountingEnable;
    private boolean multipleAccountingEnable;
    private String parentID;

    private String documentType;


    /**
     * May be null; UpdateMe creates an empty OBDetectorManager the first time a detector-related
     * message arrives.
     */
    private OBDetectorManager detectorManager;

    /**
     * Leaves id null and the template non-default; the duplicate-control list and detector manager
     * stay null and every send and duplicate flag stays false.
     */
    public Template(List<DocIndexExtractor> extractors, String documentType, String name, CustomType customType, boolean accountingEnable, boolean multipleAccountingEnable, String parentID, int maxPageToInterpret) {
        super(null, extractors, false, maxPageToInterpret);
        this.name = name;
        this.customType = customType;
        this.accountingEnable = accountingEnable;
        this.parentID = parentID;
        this.documentType = documentType;
        this.multipleAccountingEnable = multipleAccountingEnable;
    }
    /**
     * Same as the first constructor, but also sets the duplicate-control list and the default
     * flag.
     */
    public Template(List<DocIndexExtractor> extractors, List<String> indexesToManageDuplicate, String documentType, String name, CustomType customType, boolean accountingEnable, boolean multipleAccountingEnable, String parentID, boolean pIsDefault, int maxPageToInterpret) {
        super(null, extractors, pIsDefault, maxPageToInterpret);
        this.indexesToManageDuplicate = indexesToManageDuplicate;
        this.name = name;
        this.customType = customType;
        this.accountingEnable = accountingEnable;
        this.parentID = parentID;
        this.documentType = documentType;
        this.multipleAccountingEnable = multipleAccountingEnable;
    }

    /**
     * Sets every field this class declares, including the detector manager and all send and
     * duplicate flags.
     */
    public Template(ObjectId id, boolean autoSend, boolean oneClickSend, List<DocIndexExtractor> extractors, List<String> indexesToManageDuplicate, boolean isDefault, String documentType, String name, CustomType customType, boolean accountingEnable, boolean multipleAccountingEnable, String parentID, final boolean blockValidationIfDuplicate, boolean pCheckDuplicateOnIndexChange, boolean pAutoValidAccountEntries, int maxPageToInterpret, OBDetectorManager detectorManager) {
        super(id,extractors,isDefault,maxPageToInterpret);
        this.autoSend = autoSend;
        this.oneClickSend = oneClickSend;
        this.indexesToManageDuplicate = indexesToManageDuplicate;
        this.name = name;
        this.customType = customType;
        this.accountingEnable = accountingEnable;
        this.multipleAccountingEnable = multipleAccountingEnable;
        this.parentID = parentID;
        this.blockValidationIfDuplicate = blockValidationIfDuplicate;
        this.documentType = documentType;
        this.checkDuplicateOnIndexChange = pCheckDuplicateOnIndexChange;
        this.autoValidAccountEntries = pAutoValidAccountEntries;
        this.detectorManager = detectorManager;
    }
    /**
     * Leaves every field at its default, so name, customType, the lists and detectorManager are
     * null until set.
     */
    public Template(){}


    public boolean getAutoValidAccountEntries() {
        return autoValidAccountEntries;
    }

    public void setAutoValidAccountEntries(boolean autoValidAccountEntries) {
        this.autoValidAccountEntries = autoValidAccountEntries;
    }

    public boolean getCheckDuplicateOnIndexChange() {
        return checkDuplicateOnIndexChange;
    }

    public void setCheckDuplicateOnIndexChange(boolean checkDuplicateOnIndexChange) {
        this.checkDuplicateOnIndexChange = checkDuplicateOnIndexChange;
    }

    public boolean getMultipleAccountingEnable() {
        return multipleAccountingEnable;
    }

    public void setMultipleAccountingEnable(boolean multipleAccountingEnable) {
        this.multipleAccountingEnable = multipleAccountingEnable;
    }

    public boolean getAccountingEnable() {
        return accountingEnable;
    }

    public void setAccountingEnable(boolean accountingEnable) {
        this.accountingEnable = accountingEnable;
    }

    /**
     * Exact, case-sensitive match; a null or empty ID, or a null list, gives false, and null
     * entries in the list are skipped.
     */
    public boolean isControlDuplicateIndex(String idIndex) {
        if (idIndex != null && !idIndex.isEmpty() && indexesToManageDuplicate != null) {
            return indexesToManageDuplicate.stream().anyMatch(i -> i != null && i.equals(idIndex));
        }
        return false;
    }

    public List<String> getIndexesToManageDuplicate() {
        return indexesToManageDuplicate;
    }

    public void setIndexesToManageDuplicate(List<String> indexesToManageDuplicate) {
        this.indexesToManageDuplicate = indexesToManageDuplicate;
    }

    public CustomType getCustomType() {
        return customType;
    }

    public void setCustomType(CustomType customType) {
        this.customType = customType;
    }

    /**
     * The is/get pairs for autoSend, blockValidationIfDuplicate and oneClickSend read the same
     * field.
     */
    public boolean isAutoSend() {
        return autoSend;
    }

    public boolean getAutoSend() {
        return autoSend;
    }

    public boolean isBlockValidationIfDuplicate() {
        return blockValidationIfDuplicate;
    }
    public boolean getBlockValidationIfDuplicate() {
        return blockValidationIfDuplicate;
    }

    public void setBlockValidationIfDuplicate(boolean blockValidationIfDuplicate) {
        this.blockValidationIfDuplicate = blockValidationIfDuplicate;
    }

    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    public boolean isOneClickSend() {
        return oneClickSend;
    }

    public boolean getOneClickSend() {
        return oneClickSend;
    }

    public void setOneClickSend(boolean oneClickSend) {
        this.oneClickSend = oneClickSend;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OBDetectorManager getDetectorManager() {
        return detectorManager;
    }

    public void setDetectorManager(OBDetectorManager detectorManager) {
        this.detectorManager = detectorManager;
    }

    /**
     * Keeps the DocIndexExtractorImpl extractors returned by getExtractorByClass that have no
     * detection rules of their own, are not used in another extractor's rule detection, and are
     * both activated and captured. The annotations keep this derived list out of JSON and BSON.
     */
    @JsonIgnore
    @BsonIgnore
    public List<DocIndexExtractorImpl> getIndexesWithoutRulesOrGroup() {
        if (getExtractors() == null) {
            return Collections.emptyList();
        }

        return getExtractorByClass(DocIndexExtractorImpl.class).stream()
                .filter(docIndexExtractor -> !docIndexExtractor.hasRulesForDetection() && ! isIndexUsedInRuleDetection(docIndexExtractor))
                .filter(docIndexExtractor -> docIndexExtractor.IsActivated() && docIndexExtractor.IsCaptured())
                .collect(Collectors.toList());
    }

    /**
     * Counterpart of getIndexesWithoutRulesOrGroup: the activated, captured DocIndexExtractorImpl
     * extractors that do have detection rules; whether other rules use them is not checked.
     */
    @JsonIgnore
    @BsonIgnore
    public List<DocIndexExtractorImpl> getIndexesWithRulesWithoutGroup() {
        if (getExtractors() == null) {
            return Collections.emptyList();
        }
        return getExtractorByClass(DocIndexExtractorImpl.class).stream()
                .filter(DocIndexExtractorImpl::hasRulesForDetection)
                .filter(docIndexExtractor -> docIndexExtractor.IsActivated() && docIndexExtractor.IsCaptured())
                .collect(Collectors.toList());
    }

    /**
     * Each extractor checks its own mandatory rules against the given infos with this template as
     * context; a null list passes at once and an empty one passes because allMatch on an empty
     * stream is true.
     */
    public boolean checkMandatoryRules(List<DocumentIndexInfo> infos) {
        if (this.getExtractors() == null) {
            return true;
        }
        return this.getExtractors().stream().allMatch(docIndexExtractor -> docIndexExtractor.validMandatoryRules(infos, this));
    }

    @JsonIgnore
    @BsonIgnore
    public List<List<DocIndexExtractor>> getSetOfExtracorsWithRules() {

        //set des rules ent elles
        List<List<String>> extactorSet = getSimpleGroupExtractors().stream()
                .map(g -> g.getActiveCapturedIndex().stream()
                        .map(DocIndexExtractor::getId)
                        .collect(Collectors.toList())
                ).collect(Collectors.toList());
        // Each entry is the ID list that one rule-bearing index depends on; createGroupSet merges
        // it with every set it overlaps, starting from one set per simple group holding its
        // active, captured sub-index IDs.
        List<List<String>> indexIDS = getIndexesWithRulesWithoutGroup().stream()
                .map(DocIndexExtractorImpl::getRulesUsedIndexIDS)
                .collect(Collectors.toList());
        extactorSet = createGroupSet(extactorSet, indexIDS);

        // Second pass for rules inside simple groups; only sub-indexes that are
        // DocIndexExtractorImpl contribute.
        indexIDS = getSimpleGroupExtractors().stream()
                .flatMap(group -> ListOperationUtils.filterAndCastList(group.getActiveCapturedIndex().stream(), DocIndexExtractorImpl.class))
                .map(DocIndexExtractorImpl::getRulesUsedIndexIDS)
                .collect(Collectors.toList());
        // Then each ID becomes its extractor or, for a sub-index, its parent group. distinct runs
        // on the template's own objects before filterActivatedGroupIndex builds new group objects,
        // so several IDs of one group give a single entry. Unknown IDs give null, which passes
        // through filterActivatedGroupIndex and is then dropped, and inactive or uncaptured
        // results are removed.
        extactorSet = createGroupSet(extactorSet, indexIDS);

        // je doit remplacer toutes mes id par des docextractor
        return extactorSet.stream().map(l -> l.stream().
                map(this::getExtractorOrParentExtractorByID)
                .distinct()
                .map(this::filterActivatedGroupIndex)
                .filter(Objects::nonNull)
                .filter(d -> d.getIsActivated() && d.getIsCaptured())
                .collect(Collectors.toList())
        ).collect(Collectors.toList());
    }

    /**
     * Pour les index de type group simple on doit filtrer les sous indexes non capturés
     */
    private DocIndexExtractor filterActivatedGroupIndex(DocIndexExtractor e) {
        // Only simple groups are rebuilt: a new group is made from e and given just its activated
        // sub-indexes that are also captured, so the object returned is not the template's own
        // group. If none remain it returns null and the caller drops it; other extractors and null
        // pass through unchanged.
        if (e instanceof DocIndexExtractorSimpleGroup ) {
            final DocIndexGroupedExtractor groupedExtractor = new DocIndexExtractorSimpleGroup((DocIndexExtractorSimpleGroup) e);
            final List<SimpleDocIndexExtractor> docIndexExtractorImplsActivated = groupedExtractor.getDocIndexExtractorsActivated().stream()
                    .filter(DocIndexExtractor::getIsCaptured).collect(Collectors.toList());
            groupedExtractor.setDocIndexExtractors(docIndexExtractorImplsActivated);
            if (docIndexExtractorImplsActivated != null && !docIndexExtractorImplsActivated.isEmpty()) {
                return groupedExtractor;
            }
            return null;
        }
        return e;
    }

    /**
     * Scans top-level extractors in order and returns the first hit: a simple extractor whose own
     * ID matches, or a grouped extractor holding a matching sub-extractor, in which case the group
     * itself is returned. Other kinds are skipped, a null or unknown ID gives null, and the
     * extractor list must be non-null because it is iterated directly.
     */
    public DocIndexExtractor getExtractorOrParentExtractorByID(String pIndexID) {
        for (DocIndexExtractor extractor : this.getExtractors()) {
            if (extractor instanceof SimpleDocIndexExtractor) {
                if (extractor.getId() != null && extractor.getId().equals(pIndexID)) {
                    return extractor;
                }
            } else if (extractor instanceof DocIndexGroupedExtractor) {
                for (DocIndexExtractor subExtractor : ((DocIndexGroupedExtractor) extractor).getDocIndexExtractors()) {
                    if (subExtractor != null && subExtractor.getId() != null && subExtractor.getId().equals(pIndexID)) {
                        return extractor;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike getExtractorOrParentExtractorByID, looks only at grouped extractors and leaves the
     * match to containIndexID; a null ID or no match gives null.
     */
    public DocIndexGroupedExtractor getParentExtractorByID(String pIndexID) {
        if (pIndexID != null) {
            for (DocIndexGroupedExtractor extractor : this.getExtractorByClass(DocIndexGroupedExtractor.class)) {
                if (extractor.containIndexID(pIndexID)) {
                    return extractor;
                }
            }
         }
        return null;
    }

    /**
     * Resolves the ID to its extractor or parent group and tests for DocIndexArticleLine; null,
     * empty or unknown IDs give false, since instanceof is false on null.
     */
    public boolean isChildOfAnArticleLine(String pIndexID) {
        return (pIndexID!= null && !pIndexID.isEmpty() && getExtractorOrParentExtractorByID(pIndexID) instanceof DocIndexArticleLine);
    }

    /**
     * Merges ID sets that share members. For each rule's ID list, every current set with an ID in
     * common is pulled out, its IDs and then the rule's IDs are joined without duplicates in
     * first-seen order, and the merged set is appended after the sets that did not overlap.
     * Example: sets [a,b], [c], [d] with rule IDs [b,c,e] give [d], [a,b,c,e]. A rule touching no
     * set still adds its own set, an empty rule list adds an empty set, and IDs chained through
     * several rules end in one set.
     */
    private List<List<String>> createGroupSet(List<List<String>> pExtactorSet, List<List<String>> indexIDS) {
        List<List<String>> extactorSet = pExtactorSet;
        for (List<String> indexID : indexIDS) {
            // Sets sharing no ID with this rule's list are carried over unchanged.
            final List<List<String>> extactorSetNonMatching = extactorSet.stream()
                    .filter(a -> a.stream().noneMatch(ai -> indexID.stream().anyMatch(b -> b.equals(ai))))
                    .collect(Collectors.toList());
            // The overlapping sets are flattened into one list; contains compares list contents,
            // and lists with equal contents always fall on the same side.
            final List<String> extactorSetMatching = extactorSet.stream()
                    .filter(l -> !extactorSetNonMatching.contains(l))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());

            //remove duplicate
            List<String> newSetOfID = new LinkedList<>();
            // Linear duplicate checks keep insertion order, with IDs from existing sets placed
            // before the rule's new IDs.
            for (String extactorIDMatching : extactorSetMatching) {
                if (newSetOfID.stream().noneMatch(a -> a.equals(extactorIDMatching))) {
                    newSetOfID.add(extactorIDMatching);
                }
            }
            for (String extactorIDMatching : indexID) {
                if (newSetOfID.stream().noneMatch(a -> a.equals(extactorIDMatching))) {
                    newSetOfID.add(extactorIDMatching);
                }
            }
            // The merged set goes last, and the resulting list is the input for the next rule.
            extactorSetNonMatching.add(newSetOfID);
            extactorSet = extactorSetNonMatching;
        }
        return extactorSet;
    }

    /**
     * Also drops the ID from the duplicate-control list, ignoring case; the returned value
     * reflects only the removal from the extractors.
     */
    @Override
    public boolean removeIndexByID(String indexID) {
        final boolean result = super.removeIndexByID(indexID);
        removeIndexFromManageDuplicate(indexID);
        return result;
    }

    /**
     * Removes entries equal to pIndex ignoring case and, along with them, every null entry; true
     * if anything was removed, false when the list is null.
     */
    private boolean removeIndexFromManageDuplicate(String pIndex) {
        if (this.indexesToManageDuplicate != null) {
            return this.indexesToManageDuplicate.removeIf(i -> i == null || i.equalsIgnoreCase(pIndex));
        }
        return false;
    }

    /**
     * Top-level simple groups that are activated, captured and still have to be found; both passes
     * of getSetOfExtracorsWithRules start from this list.
     */
    @JsonIgnore
    @BsonIgnore
    private List<DocIndexExtractorSimpleGroup> getSimpleGroupExtractors() {
        if (getExtractors() == null) {
            return Collections.emptyList();
        }
        return ListOperationUtils.filterAndCastList(getExtractors().stream(), DocIndexExtractorSimpleGroup.class)
                .filter(DocIndexExtractor::getIsActivated)
                .filter(DocIndexExtractor::getIsCaptured)
                .filter(DocIndexGroupedExtractor::hasToBeFind)
                .collect(Collectors.toList());
    }

    /**
     * Flattens the template: all top-level simple extractors first, then the sub-indexes of every
     * simple group, expanded per iteration by duplicateIndexesByMaxGroupIteration. Top-level
     * extractors of any other kind are left out.
     */
    @JsonIgnore
    @BsonIgnore
    public List<DocIndexExtractor> getExtractorsMultiplyByGroupIteration() {
        if (getExtractors() == null) {
            return Collections.emptyList();
        }
        final List<DocIndexExtractor> extractors = new LinkedList<>();
        extractors.addAll(ListOperationUtils.filterAndCastList(getExtractors().stream(), SimpleDocIndexExtractor.class).collect(Collectors.toList()));
        extractors.addAll(ListOperationUtils.filterAndCastList(getExtractors().stream(), DocIndexExtractorSimpleGroup.class)
                .flatMap(extractor -> duplicateIndexesByMaxGroupIteration(extractor).stream())
                .collect(Collectors.toList()));
        return extractors;
    }

    /**
     * With a maximum of one iteration the group's sub-index list is returned as given, with no new
     * objects or renaming. Otherwise each sub-index is copied as a DocIndexExtractorImpl once per
     * iteration; the first copy keeps the ID and mandatory flag, later ones get an ID suffix and
     * become optional, and all names get the iteration number. Example: max 3, ID amt, name Total
     * gives amt/Total 1, amt_1/Total 2, amt_2/Total 3. A maximum of zero or less gives an empty
     * list.
     */
    private List<SimpleDocIndexExtractor> duplicateIndexesByMaxGroupIteration(DocIndexExtractorSimpleGroup groupExtractors) {
        final List<SimpleDocIndexExtractor> groupExtractor = groupExtractors.getDocIndexExtractors();
        if(groupExtractors.getMaxIterationNumber() == 1) {
            return groupExtractor;
        }

        final List<SimpleDocIndexExtractor> finalExtractors = new LinkedList<>();
        for(int i=1; i<=groupExtractors.getMaxIterationNumber() ; i++) {
            for(SimpleDocIndexExtractor extractor : groupExtractor) {
                final DocIndexExtractorImpl newExtractor = new DocIndexExtractorImpl(extractor);
                if (i > 1) {
                    newExtractor.setId(extractor.getId() + "_" + (i-1));
                    newExtractor.setIsMandatory(false);
                }
                newExtractor.setDocIndexName(extractor.getDocIndexName() + " " + i);
                finalExtractors.add(newExtractor);
            }
        }
        return finalExtractors;
    }
    /**
     * Collects script extractors from the top level and, through each grouped extractor's
     * getScriptExtractors, from inside groups; returns a new empty list when the extractor list is
     * null or holds none.
     */
    @JsonIgnore
    @BsonIgnore
    public List<DocIndexScriptExtractor> getScriptExtractors() {
        final List<DocIndexScriptExtractor> extractors = new ArrayList<>();

        if (getExtractors() == null) {
            return extractors;
        }
        for (DocIndexExtractor extractor : getExtractors()) {
            if (extractor instanceof DocIndexScriptExtractor) {
                extractors.add((DocIndexScriptExtractor) extractor);
            } else if (extractor instanceof DocIndexGroupedExtractor) {
                final DocIndexGroupedExtractor groupExtractor = (DocIndexGroupedExtractor) extractor;
                extractors.addAll(groupExtractor.getScriptExtractors());
            }
        }
        return extractors;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /**
     * Hashes the JSON text of the template with id, default flag, name, accounting flag and
     * autoSend reset, so templates differing only in those values hash alike; the five fields are
     * put back before returning. Getters marked JsonIgnore stay out of the JSON and so out of the
     * hash.
     */
    public int calculHash() {
        //perform hash
        final ObjectId tmpIid = this.getId();
        final boolean tmpIsDefault = this.getIsDefault();
        final String tmpName = this.getName();
        final boolean tmpAccountingEnable = this.getAccountingEnable();
        final boolean pSendAuto = this.getAutoSend();

        this.setId(null);
        this.setIsDefault(false);
        this.setName(null);
        this.setAccountingEnable(false);
        this.setAutoSend(false);

        int hash = Json.toJson(this).toString().hashCode();

        this.setId(tmpIid);
        this.setIsDefault(tmpIsDefault);
        this.setName(tmpName);
        this.setAccountingEnable(tmpAccountingEnable);
        this.setAutoSend(pSendAuto);
        return hash;
    }

    /**
     * Simple extractors from getAllSimpleDocIndexExtractor that are activated and whose transcode
     * values link to accounting.
     */
    @JsonIgnore
    @BsonIgnore
    public List<SimpleDocIndexExtractor> getAllIndexInfosWithAccountLink() {
        return getAllSimpleDocIndexExtractor().stream()
                .filter(idx -> idx.getIsActivated() && idx.hasTranscodValuesWithAccountingLink())
                .collect(Collectors.toList());
    }

    /**
     * Copies only the header fields (name, custom type, both accounting flags and parent ID) from
     * another template; send and duplicate settings, extractors and documentType are left alone,
     * and null is a no-op.
     */
    public void updateHeaderTemplate(Template pTemplate) {
        if (pTemplate == null) {
            return;
        }
        this.name = pTemplate.name;
        this.customType = pTemplate.customType;
        this.accountingEnable = pTemplate.accountingEnable;
        this.multipleAccountingEnable = pTemplate.multipleAccountingEnable;
        this.parentID  = pTemplate.parentID;


    }


    /**
     * Parent infos are copied for any GenericTemplate; the Template fields follow only when the
     * source is a Template. parentID, documentType and detectorManager are not copied, and the
     * duplicate-control list is shared by reference, so in-place changes through either template
     * show in both.
     */
    @Override
    public void updateGeneralInfos(GenericTemplate pTemplate) {
        super.updateGeneralInfos(pTemplate);

        if (! (pTemplate instanceof Template)) {
            return;
        }
        final Template indexTemplate = (Template) pTemplate;
        this.accountingEnable = indexTemplate.accountingEnable;
        this.autoSend = indexTemplate.autoSend;
        this.autoValidAccountEntries  = indexTemplate.autoValidAccountEntries;
        this.blockValidationIfDuplicate = indexTemplate.blockValidationIfDuplicate;
        this.checkDuplicateOnIndexChange = indexTemplate.checkDuplicateOnIndexChange;
        this.customType = indexTemplate.customType;
        this.indexesToManageDuplicate = indexTemplate.indexesToManageDuplicate;
        this.multipleAccountingEnable = indexTemplate.multipleAccountingEnable;
        this.name = indexTemplate.name;
        this.oneClickSend = indexTemplate.oneClickSend;
    }






    /**
     * Applies one keyed change and returns true only when the stored value actually changed. Each
     * branch matches both the key and the value type through isAbout, and unmatched keys go to the
     * parent class.
     */
    @Override
    protected boolean UpdateMe(IndexUpdateMessage message) {
        if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_MULTIPLE_ACCOUNTING_ENABLE, Boolean.class)) {
            if (multipleAccountingEnable != (Boolean) message.value) {
                multipleAccountingEnable = (Boolean) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_ACCOUNTING_ENABLE, Boolean.class)) {
            if (accountingEnable != (Boolean) message.value) {
                accountingEnable = (Boolean) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_CUSTOMTYPE, CustomType.class)) {
            // Compared through the current value, so customType must be non-null here, as name
            // must be in the next branch.
            if (!customType.equals(message.value)) {
                customType = (CustomType) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_NAME_CHANGE, String.class)) {
            if (!name.equals(message.value)) {
                name = (String) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_AUTO_VALIDATE, Boolean.class)) {
            if (autoSend != (Boolean) message.value) {
                autoSend = (Boolean) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_AUTO_VALIDATE_ACCOUNT_ENTRY, Boolean.class)) {
            if (autoValidAccountEntries != (Boolean) message.value) {
                autoValidAccountEntries= (Boolean) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_LOCK_IF_DUPLICATE, Boolean.class)) {
            if (blockValidationIfDuplicate != (Boolean) message.value) {
                blockValidationIfDuplicate = (Boolean) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_CHECK_DUPLICATE_ON_MODIFICATION, Boolean.class)) {
            if (checkDuplicateOnIndexChange != (Boolean) message.value) {
                checkDuplicateOnIndexChange = (Boolean) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_DUPLICATE_INDEX_REMOVE, String.class)) {
            return removeIndexFromManageDuplicate((String) message.value);
        } else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_DUPLICATE_INDEX_ADD, String.class)) {
            // The list is created on the first add; null, empty or already present IDs are refused
            // with false. The presence check is case-sensitive, whereas removal ignores case.
            final String idIndex = (String) message.value;
            if (indexesToManageDuplicate == null) {
                indexesToManageDuplicate = new ArrayList<>();
            }
            if (! indexesToManageDuplicate.contains(idIndex) && idIndex != null && !idIndex.isEmpty()) {
                return indexesToManageDuplicate.add(idIndex);
            }
            return false;
        } else if(message.indexUpdateMessageKey != null && message.indexUpdateMessageKey.concernDetectorManager()) {
            if (detectorManager == null) {
                detectorManager = new OBDetectorManager();
            }
            return getDetectorManager().updateMe(message);
        }


        return super.UpdateMe(message);
    }
    /**
     * Custom type becomes BUYER and accounting is turned off; the multiple-accounting flag and all
     * other fields are left untouched.
     */
    @JsonIgnore
    @BsonIgnore
    public void setNoThirdpartAttributs() {
        this.setCustomType(CustomType.BUYER);
        this.setAccountingEnable(false);
    }


    /**
     * True if any extractor still has to be found; a null or empty list gives false.
     */
    public boolean hasIndexesToDetect() {
        if (getExtractors() == null) {
            return false;
        }
        return getExtractors().stream().anyMatch(DocIndexExtractor::hasToBeFind);
    }
    /**
     * Activated SimpleDocIndexExtractor entries, as returned by getActivatedByClass, that have
     * loaded transcode values.
     */
    public List<SimpleDocIndexExtractor> getIndexesWithTranscod() {
        return getActivatedByClass(SimpleDocIndexExtractor.class)
                .stream()
                .filter(SimpleDocIndexExtractor::hasLoadedValueTranscod)
                .collect(Collectors.toList());
    }

}
