/*
 * Keeps a template's detectors together with one split rule and one delete rule, and decides which
 * detectors each rule actually uses. Each rule counts as applicable only when it is present,
 * non-empty and enabled. The split and delete selections filter the detector list by the IDs the
 * rule reports as used. updateMe mutates this state from index update messages, and it keeps the
 * rules consistent after a detector removal by handing them the surviving IDs.
 */
package com.drarotro.easycapture.core.business.document.builder.detector;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.rules.detector.DetectorRule;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class OBDetectorManager {

    /**
     * May be null; updateMe creates it on first edit, and elsewhere it must be a mutable list
     * because removeIf is called on it.
     */
    private List<Detector> detectors;

    private DetectorRule splitRule;
    private DetectorRule deleteRule;

    public OBDetectorManager(List<Detector> detectors, DetectorRule splitRule, DetectorRule deleteRule) {
        super();
        this.detectors = detectors;
        this.splitRule = splitRule;
        this.deleteRule = deleteRule;
    }

    public OBDetectorManager() {
        this(null, null, null);
    }

    public List<Detector> getDetectors() {
        return detectors;
    }

    public void setDetectors(List<Detector> detectors) {
        this.detectors = detectors;
    }

    public DetectorRule getSplitRule() {
        return splitRule;
    }

    public void setSplitRule(DetectorRule splitRule) {
        this.splitRule = splitRule;
    }

    public DetectorRule getDeleteRule() {
        return deleteRule;
    }

    public void setDeleteRule(DetectorRule deleteRule) {
        this.deleteRule = deleteRule;
    }

    @JsonIgnore
    @BsonIgnore
    public boolean hasRulesToApply() {
        // True only when there is at least one detector and at least one of the two rules is
        // applicable; a disabled or empty rule alone gives false.
        return detectors != null
                && !detectors.isEmpty()
                && (hasSplitRuleToApply() || hasDeleteRuleToApply());
    }

    @JsonIgnore
    @BsonIgnore
    public boolean hasSplitRuleToApply() {
        // All three checks must pass, so a present but disabled rule is treated exactly like a
        // missing one.
        return splitRule != null
                && !splitRule.isEmpty()
                && splitRule.getEnabled();
    }

    @JsonIgnore
    @BsonIgnore
    public boolean hasDeleteRuleToApply() {
        return deleteRule != null
                && !deleteRule.isEmpty()
                && deleteRule.getEnabled();
    }

    /**
     * Keeps only the detectors that are Separator instances, cast to that type.
     */
    @JsonIgnore
    @BsonIgnore
    public List<Separator> getSeparators() {
        return ListOperationUtils.filterAndCastList(detectors, Separator.class);
    }

    /**
     * Returns detectors of any subtype whose ID is listed by the split rule; an unapplicable rule
     * or null list gives an empty immutable list.
     */
    @JsonIgnore
    @BsonIgnore
    public List<Detector> getSplitDetectors() {
        if (hasSplitRuleToApply() && detectors != null) {
            List<String> usedIDs = this.splitRule.getUsedID();
            return detectors.stream()
                    .filter(d -> usedIDs.contains(d.getId()))
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    /**
     * Unlike the split selection, only Separator detectors qualify here, so a Unifier listed by
     * the delete rule is never returned.
     */
    @JsonIgnore
    @BsonIgnore
    public List<Separator> getDeleteDetectors() {
        if (hasDeleteRuleToApply() && detectors != null) {
            List<String> usedIDs = this.deleteRule.getUsedID();
            return ListOperationUtils.filterAndCastList(detectors.stream(), Separator.class)
                    .filter(d -> usedIDs.contains(d.getId()))
                    .collect(Collectors.toList());

        }

        return Collections.emptyList();
    }

    /**
     * Returns true when the message changed this manager; unrelated or non-matching messages
     * return false and leave state untouched.
     */
    public boolean updateMe(IndexUpdateMessage message) {
        if (message.isAbout(IndexUpdateMessageKey.EDIT_DETECTOR, Detector.class)) {
            Detector newDetector = (Detector) message.value;
            if (this.detectors == null) {
                this.detectors = new ArrayList<>();
            } else {
                // Dropping the old entry with the same ID before adding keeps IDs unique; entries
                // with a null ID are purged at the same time.
                this.detectors.removeIf(d -> d.getId() == null || d.getId().equals(newDetector.getId()));
            }
            // The edited detector is appended, so it moves to the end of the list rather than
            // keeping its old position.
            this.detectors.add(newDetector);
            return true;
        } else if (message.isAbout(IndexUpdateMessageKey.REMOVE_DETECTOR)) {
            // Null-ID detectors are also removed; the rules are only touched if removeIf reports
            // that something was actually deleted.
            if (this.detectors != null && this.detectors.removeIf(d -> d.getId() == null || message.indexUpdateId.equals(d.getId()))) {
                // The IDs still present are passed to both rules so they can drop references to
                // the detector that is gone.
                List<String> detectorsIds = this.detectors.stream().map(Detector::getId).collect(Collectors.toList());

                if (this.splitRule != null) {
                    this.splitRule.removeUnknowElement(detectorsIds);
                }
                if (this.deleteRule != null) {
                    this.deleteRule.removeUnknowElement(detectorsIds);
                }
                return true;
            }
            return false;
        } else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_SPLIT_RULE_CHANGE, DetectorRule.class)) {
            // The incoming rule replaces the old one wholesale rather than being merged into it.
            this.splitRule = (DetectorRule) message.value;
            return true;
        } else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_DELETE_RULE_CHANGE, DetectorRule.class)) {
            this.deleteRule = (DetectorRule) message.value;
            return true;
        }

        return false;
    }
}
