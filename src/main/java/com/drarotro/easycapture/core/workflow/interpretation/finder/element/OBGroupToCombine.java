package com.drarotro.easycapture.core.workflow.interpretation.finder.element;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Représente un groupe d'index à combiner.
 */
public class OBGroupToCombine extends AOBElementToCombine {

    /**
     * Liste des IDs des extracteurs actifs du groupe
     */
    private final List<String> docIndexExtractorsIDs;

    /**
     * Liste des règles d'index par expression des extracteurs du groupe mais qui utilisent des index externes au groupe
     */
    private final List<ARuleIndexExpression> rulesWithOutsideGroupIndex;

    /**
     * Liste des règles d'index par zone de positionnement des extracteurs du groupe qui utilisent des index externes au groupe
     */
    private final List<ARuleIndexZone> zoneRulesWithOutsideGroupIndex;

    /**
     * Liste d'instances d'index. Chaque liste correspond à une itération. Ces listes regroupent les index de manière à ce que chaque itération corresponde aux index venant d'un même enfant.
     */
    private List<List<DocumentIndexInfo>> indexes;

    /**
     * Extracteur associé
     */
    private DocIndexExtractorSimpleGroup docIndexExtractor;

    /**
     * Extracteurs du groupe qui doivent être recalculés
     */
    private List<DocIndexExtractorImpl> docIndexExtractorsToRecalculate;

    public OBGroupToCombine(List<List<DocumentIndexInfo>> indexes, DocIndexExtractorSimpleGroup pGroupIndex) {
        this.indexes = indexes;
        this.docIndexExtractor = pGroupIndex;
        // The active IDs must be filled before the two rule lists below, because both filters test
        // rule dependencies against this list.
        this.docIndexExtractorsIDs = pGroupIndex.getDocIndexExtractors().stream().filter(DocIndexExtractor::getIsActivated).map(DocIndexExtractor::getId).collect(Collectors.toList());

        // Rules are kept only when they depend on at least one index outside the active IDs. A
        // rule whose dependencies are all in the group, or which has none, is dropped.
        rulesWithOutsideGroupIndex = getRulesWithOutsideGroupIndex();
        zoneRulesWithOutsideGroupIndex = getZoneRulesWithOutsideGroupIndex();

        // This runs last and reads only the group's extractors, not the rule lists.
        searchExtractorsToRecalculate();
    }

    public DocIndexExtractorSimpleGroup getDocIndexExtractor() {
        return docIndexExtractor;
    }

    /**
     * The active IDs, rule lists and recalculation list stay as computed from the constructor's
     * group; replacing the group here does not refresh them.
     */
    public void setDocIndexExtractor(DocIndexExtractorSimpleGroup docIndexExtractor) {
        this.docIndexExtractor = docIndexExtractor;
    }

    /**
     * Without a group extractor, the maximum iteration count is 0.
     */
    public int getMaxIteration() {
        if (docIndexExtractor != null)
            return docIndexExtractor.getMaxIterationNumber();
        return 0;
    }

    public List<List<DocumentIndexInfo>> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<List<DocumentIndexInfo>> indexes) {
        this.indexes = indexes;
    }

    public List<DocIndexExtractorImpl> getDocIndexExtractors() {
        if (docIndexExtractor != null) {
            return docIndexExtractor.getDocIndexExtractorImpls();
        }
        return Collections.emptyList();
    }

    public List<DocIndexExtractorImpl> getDocIndexExtractorstoRecalculate() {
        return docIndexExtractorsToRecalculate;
    }

    private void searchExtractorsToRecalculate() {
        if (getDocIndexExtractors() != null) {
            // Each extractor decides for itself, given the whole extractor list of the group,
            // whether it must be recalculated.
            docIndexExtractorsToRecalculate = getDocIndexExtractors().stream().filter(i -> i.shouldBeRecalculate(getDocIndexExtractors())).collect(Collectors.toList());
        } else {
            docIndexExtractorsToRecalculate = Collections.emptyList();
        }
    }

    @Override
    public int getElementNumber() {
        return indexes.size();
    }

    @Override
    public boolean canBeGenerated() {
        // A group only supplies iterations that were found; it never produces new ones.
        return false;
    }

    @Override
    public void addElement(List<DocumentIndexInfo> list, int elementNumber) {
        // An iteration number beyond the known iterations adds nothing to the list instead of
        // failing.
        if (indexes.size() > elementNumber) {
            list.addAll(indexes.get(elementNumber));
        }
    }

    @Override
    public List<String> getIndexIDs() {
        return docIndexExtractorsIDs;
    }

    @Override
    public List<ARuleIndexExpression> getExpressionRules() {
        return rulesWithOutsideGroupIndex;
    }

    /**
     * Donne les règles par expression d'index qui utilisent des index externes au groupe
     *
     * @return Liste de règles
     */
    private List<ARuleIndexExpression> getRulesWithOutsideGroupIndex() {
        if (getDocIndexExtractors() == null) {
            return Collections.emptyList();
        }

        // Only activated extractors contribute expression rules.
        return getDocIndexExtractors().stream()
                                      .filter(e -> e.getRuleIndexExpressionList() != null && e.getIsActivated())
                                      .flatMap(e -> e.getRuleIndexExpressionList().stream())
                                      .filter(r -> !docIndexExtractorsIDs.containsAll(r.getUsedIndexIDToCalculate()))
                                      .collect(Collectors.toList());
    }

    @Override
    public List<ARuleIndexZone> getZoneRules() {
        return zoneRulesWithOutsideGroupIndex;
    }

    /**
     * Donne les règles de positionnement qui utilisent des index externes au groupe
     *
     * @return Liste de règles
     */
    public List<ARuleIndexZone> getZoneRulesWithOutsideGroupIndex() {
        if (getDocIndexExtractors() == null) {
            return Collections.emptyList();
        }

        // Unlike expression rules, zone rules are taken from every extractor, activated or not.
        return getDocIndexExtractors().stream()
                                      .filter(e -> e.getRuleIndexZoneList() != null)
                                      .flatMap(e -> e.getRuleIndexZoneList().stream())
                                      .filter(r -> !docIndexExtractorsIDs.containsAll(r.getUsedIndexIDToCalculate()))
                                      .collect(Collectors.toList());
    }

    /**
     * Recalcule les index si nécessaire
     *
     * @param combination Liste d'index à recalculer ou non
     * @return Liste d'index inchangés ou recalculés selon les besoins
     */
    public List<DocumentIndexInfo> recalculateIndex(List<DocumentIndexInfo> combination) {
        // The same list instance is returned when nothing needs recalculating. Otherwise a new
        // list of the same size and order is built.
        if (docIndexExtractorsToRecalculate.isEmpty()) {
            return combination;
        } else {
            List<DocumentIndexInfo> recalculatedIndexes = new ArrayList<>(combination.size());

            // IDs are collected once so every deduced index is checked against the same set.
            List<String> indexIds = getIndexIDs(combination);

            for (DocumentIndexInfo oldIndex : combination) {
                recalculatedIndexes.add(recalculIndexInfoIfNeeded(combination, indexIds, oldIndex));
            }

            return recalculatedIndexes;
        }
    }

    /**
     * Recalcule si nécessaire une valeur d'index
     *
     * @param combination Ensemble de tous les index
     * @param indexIds    Liste des index de l'ensemble
     * @param c           Index à recalculer ou non
     * @return Nouvel index si recalcul nécessaire, sinon index inchangé
     */
    private DocumentIndexInfo recalculIndexInfoIfNeeded(List<DocumentIndexInfo> combination, List<String> indexIds, DocumentIndexInfo c) {
        // Only deduced indexes are recalculated; all others are returned unchanged.
        if (c.getSource() == IndexInfoSource.DEDUCED) {
            // Index déduit : a-t-il besoin d'être recalculé ?
            DocIndexExtractorImpl extractor = getIndexToRecalculateByIndexID(c.getId());
            // Recalculation happens only when the extractor can use IDs from the combination
            // beyond the group's own active IDs. For example, it can draw on an index coming from
            // outside the group.
            if (extractor != null && extractor.canDeduceWithMoreThanGivenIds(indexIds, docIndexExtractorsIDs)) {
                // The index is cloned so the instance held in the iteration lists keeps its
                // earlier value.
                DocumentIndexInfo newIndexInfo = c.cloneIndex();
                // The deduction reads the whole combination, including indexes from outside the
                // group.
                newIndexInfo.setValue(new DetectionUnitSource(extractor.deduce(combination)));
                return newIndexInfo;
            }
        }
        return c;
    }

    private List<String> getIndexIDs(List<DocumentIndexInfo> combination) {
        List<String> recalculatedIndexes = new ArrayList<>(combination.size());

        for (DocumentIndexInfo index : combination) {
            recalculatedIndexes.add(index.getId());
        }

        return recalculatedIndexes;
    }

    /**
     * Récupère l'extracteur associé à l'indentifiant d'index
     *
     * @param indexId sujet. Index id.
     * @return Extracteur de déduction
     */
    private DocIndexExtractorImpl getIndexToRecalculateByIndexID(String indexId) {
        // An extractor matches when its ID equals the index ID. The first match wins, and null
        // means the index is not one that needs recalculating.
        for (DocIndexExtractorImpl extractor : docIndexExtractorsToRecalculate) {
            if (extractor.getId().equals(indexId)) {
                return extractor;
            }
        }
        return null;
    }
}
