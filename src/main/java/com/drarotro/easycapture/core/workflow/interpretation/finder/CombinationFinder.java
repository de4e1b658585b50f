package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.engine.HostConfigurationOBEngine;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.SearchConstraint;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.workflow.interpretation.finder.element.AOBElementToCombine;
import com.drarotro.easycapture.core.workflow.interpretation.finder.element.OBElementToCombine;
import com.drarotro.easycapture.core.workflow.interpretation.finder.element.OBGroupToCombine;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Enumerates candidate index combinations with a depth-first cursor, pruning partial combinations
 * with zone and expression rules and stopping at the configured result limit.
 */
public class CombinationFinder implements ICombinationFinder {

    private final HostContext hostContext;
    private final long maxResultCombination;
    private boolean isCancelled = false;

    @Inject
    public CombinationFinder(@Assisted HostContext pHostContext) {
        this.hostContext = pHostContext;
        HostConfigurationOBEngine confEngine =  hostContext.getHostConfiguration() != null ? hostContext.getHostConfiguration().getHostConfigurationOBEngine() : null;
        // Without an engine configuration the result cap is 500000.
        this.maxResultCombination = (confEngine != null) ? confEngine.getMaxCombinationResult() : 500000L;
    }

    @Override
    public void cancel(){
        // Only sets a flag; running loops see it through engineCanceled() on their next pass.
        this.isCancelled = true;
    }

    private boolean engineCanceled(){
        // Yields so other threads, including the one calling cancel(), get CPU time during long
        // loops.
        Thread.yield();
        return this.isCancelled;
    }

    @Override
    public List<List<DocumentIndexInfo>> getCombination(List<AOBElementToCombine> sourceValues, boolean insertDeduceValues, boolean pIsGroupCalculation) {
        // sort value to optimize nb combination if we reach the limit
        sourceValues.sort(Comparator.comparingInt(AOBElementToCombine::getElementNumber));
        List<OBGroupToCombine> groupToCombines = ListOperationUtils.filterAndCastListForLoop(sourceValues, OBGroupToCombine.class);
        // reduce group if it's necessary to not conflict with alone restrictions
        if(!groupToCombines.isEmpty()) {
            reduceGroupResultIfNecessary(sourceValues, groupToCombines);
        }
        // don't insert deduceValues if limit is too high
        boolean canDeduceNormalValues = insertDeduceValues;
        if(canDeduceNormalValues) {
            double quotCalcul = calculateProductResult(sourceValues);
            long limitToAddDeducedValue = hostContext.getHostConfiguration() != null && hostContext.getHostConfiguration().getHostConfigurationOBEngine() != null ? hostContext.getHostConfiguration().getHostConfigurationOBEngine().getLimitToAddDeducedValue() : 5000L;
            // Product of value counts, for example 10 x 20 x 30 = 6000, which is above the default
            // 5000, so no deduced values are added.
            canDeduceNormalValues = quotCalcul <= limitToAddDeducedValue;
        }

        return getCombination(sourceValues, groupToCombines, canDeduceNormalValues, pIsGroupCalculation);
    }

    /**
     * Zero counts are skipped so an empty element does not reduce the product to 0. A double is
     * used, so very large products lose precision but do not overflow.
     */
    private double calculateProductResult(List<AOBElementToCombine> sourceValues){
        double result = 1;
        for(AOBElementToCombine elementToCombine : sourceValues){
            if(elementToCombine.getElementNumber() > 0){
                result = result * elementToCombine.getElementNumber();
            }
        }
        return result;
    }

    /**
     * Reduce group if it's necessary to not conflict with alone restrictions
     * @param sourceValues all values to combine
     * @param groupToCombines groups in sourceValues
     */
    private void reduceGroupResultIfNecessary(List<AOBElementToCombine> sourceValues, List<OBGroupToCombine> groupToCombines) {

        List<OBElementToCombine> elementToCombines = ListOperationUtils.filterAndCastListForLoop(sourceValues, OBElementToCombine.class);
        BigInteger quotCalcul = getMaxCombinationIterationElement(elementToCombines);
        BigInteger maxSizeWithAloneIndex = BigInteger.valueOf(hostContext.getHostConfiguration() != null && hostContext.getHostConfiguration().getHostConfigurationOBEngine() != null ? hostContext.getHostConfiguration().getHostConfigurationOBEngine().getCartesianProductMaxSizeWithAloneIndex() : 500000L);
        // first step: remove deduced index in group
        if(getMaxCombinationIterationGroup(groupToCombines).multiply(quotCalcul).compareTo(maxSizeWithAloneIndex) >= 0){
            groupToCombines.forEach(g -> g.getIndexes().removeIf(idxs -> idxs.stream().anyMatch(idx -> !idx.getLockValue() && idx.isDeduced())));
        }
        // second step: remove index arounds page
        if(getMaxCombinationIterationGroup(groupToCombines).multiply(quotCalcul).compareTo(maxSizeWithAloneIndex) >= 0) {
            int maxGroupIteration = groupToCombines.stream().mapToInt(OBGroupToCombine::getMaxIteration).max().orElse(0);
            // Drops index sets whose unit id is at or above the current maximum, one level per
            // pass, and stops at 1 so the first unit is kept.
            while(getMaxCombinationIterationGroup(groupToCombines).multiply(quotCalcul).compareTo(maxSizeWithAloneIndex) >= 0 && maxGroupIteration > 1 ){
                if(engineCanceled()){
                    return;
                }
                int maxIteration = maxGroupIteration;
                groupToCombines.forEach(g -> g.getIndexes().removeIf(idxs -> idxs.stream().anyMatch(idx -> !idx.getLockValue() && idx.getIdUnit() >= maxIteration)));
                maxGroupIteration--;
            }

            List<Integer> groupNbPage = groupToCombines.stream()
                    .flatMapToInt(c-> c.getIndexes().stream().flatMapToInt(i-> i.stream().mapToInt(AIndexInfo::getNumPage)))
                    .distinct().sorted().boxed().collect(Collectors.toList());
            List<Integer> aloneNbPage = elementToCombines.stream()
                    .flatMapToInt(i -> i.getValues().stream().mapToInt(AIndexInfo::getNumPage))
                    .distinct().sorted().boxed().collect(Collectors.toList());
            // The product is recalculated here because alone values are also removed. The last
            // distinct page of each list is always kept.
            while(getMaxCombinationIterationGroup(groupToCombines).multiply(getMaxCombinationIterationElement(elementToCombines)).compareTo(maxSizeWithAloneIndex) >= 0 && (groupNbPage.size() > 1 || aloneNbPage.size() > 1)){
                if(engineCanceled()){
                    return;
                }
                if(aloneNbPage.size() > 1) {
                    int pageAlone = aloneNbPage.get(0);
                    aloneNbPage.remove(0);
                    // Removes the earliest page of alone values, and any earlier values, before
                    // the group is trimmed.
                    elementToCombines.forEach(e -> e.getValues().removeIf(v -> !v.getLockValue() && v.getNumPage() <= pageAlone));
                }
                if(groupNbPage.size() > 1 && getMaxCombinationIterationGroup(groupToCombines).multiply(getMaxCombinationIterationElement(elementToCombines)).compareTo(maxSizeWithAloneIndex) >= 0){
                    int pageGroup = groupNbPage.get(0);
                    groupNbPage.remove(0);
                    groupToCombines.forEach(e -> e.getIndexes().removeIf(idxs -> idxs.stream().anyMatch(idx -> !idx.getLockValue() && idx.getNumPage() <= pageGroup)));
                }
            }
        }
    }

    private BigInteger getMaxCombinationIterationGroup(List<OBGroupToCombine> groupToCombines) {
        BigInteger result = BigInteger.ONE;
        for(AOBElementToCombine elementToCombine : groupToCombines) {
            if (elementToCombine.getElementNumber() > 0) {
                result = result.multiply(BigInteger.valueOf(elementToCombine.getElementNumber()));
            }
        }
        return result;
    }

    private BigInteger getMaxCombinationIterationElement(List<OBElementToCombine> groupToCombines) {
        BigInteger result = BigInteger.ONE;
        for(AOBElementToCombine elementToCombine : groupToCombines) {
            if (elementToCombine.getElementNumber() > 0) {
                result = result.multiply(BigInteger.valueOf(elementToCombine.getElementNumber()));
            }
        }
        return result;
    }

    private List<List<DocumentIndexInfo>> getCombination(List<AOBElementToCombine> sourceValues, List<OBGroupToCombine> groupToCombines, boolean canDeduceValues, boolean pIsGroupCalculation) {
        // check if there are indexes to process
        if(sourceValues.isEmpty()){
            // Nothing to combine, so an immutable empty list is returned.
            return Collections.emptyList();
        }
        // all result found
        List<List<DocumentIndexInfo>> finalCombination = Collections.synchronizedList(new ArrayList<>());
        // all partial combination that was found
        List<List<DocumentIndexInfo>> partialCombinationList = new ArrayList<>(sourceValues.size());
        // all rules applicable that can be executed on the index wentnback in calcul
        List<List<ARuleIndexExpression>> ruleExpression = new ArrayList<>(sourceValues.size());
        List<List<ARuleIndexZone>> ruleZone = new ArrayList<>(sourceValues.size());
        // Rules for position i only see the indexes of elements 0..i, so a rule is checked as soon
        // as all the indexes it uses are present.
        for (int i = 0; i < sourceValues.size(); i++) {
            List<AOBElementToCombine> subSourceValue = sourceValues.subList(0, i + 1);
            List<String> indexIdsAvailable = getAvailableIDs(subSourceValue);
            // filter floating rule index (search constraint is None)
            ruleExpression.add(getApplicableExpressionRule(subSourceValue, indexIdsAvailable, sourceValues.get(i).getIndexIDs()));
            ruleZone.add(getApplicableZoneRule(subSourceValue, indexIdsAvailable, sourceValues.get(i).getIndexIDs()));
        }
        // init the cursor that manage the combination pick
        CombinationCursor combinationCursor = new CombinationCursor(sourceValues, canDeduceValues, !pIsGroupCalculation);
        // loop until all possible combinations have been explored
        while (combinationCursor.hasUnexploredCombinations()) {
            // stop if canceled or reaching the max capacity for calcul
            if(engineCanceled() || finalCombination.size() >= maxResultCombination){
                // Returns the results found so far, so a cancelled or capped run gives a partial
                // result.
                return finalCombination;
            }
            int cursorPosition = combinationCursor.cursorSize() - 1;
            // Partial combination k is the accepted prefix through position k; the combination at
            // this position starts from a copy of entry cursorPosition-1.
            int previousPartialCombinationIndex = cursorPosition - 1;
            // get the previous combination if it exist
            List<DocumentIndexInfo> combination;
            if(previousPartialCombinationIndex >= 0 && partialCombinationList.size() > previousPartialCombinationIndex) {
                combination = new ArrayList<>(partialCombinationList.get(previousPartialCombinationIndex));
            } else {
                combination = new ArrayList<>();
            }

            if(combinationCursor.containDeducedValueInCurrentPosition()){
                // add the deduced value and recalculate group indexes
                AOBElementToCombine aobElementToCombine = sourceValues.get(cursorPosition) ;
                // A cast that only holds for OBElementToCombine; a deduced value is only offered
                // for elements that can be generated.
                combination.add(((OBElementToCombine) aobElementToCombine).createIndexInfo(combination));
                for(OBGroupToCombine g : groupToCombines){
                    combination = g.recalculateIndex(combination);
                }
            }else if(!combinationCursor.containEmptyValueInCurrentPosition()){
                // add element in combination if it isn't an empty or deduced value
                AOBElementToCombine aobElementToCombine = sourceValues.get(cursorPosition) ;
                aobElementToCombine.addElement(combination, combinationCursor.getCursorLastIndex());
            }
                // for any empty combination our deduced without existing best combination we check it
            boolean incrementNextPosition = false;
            // A deduced or empty pick is dropped when an existing result already covers it with
            // equal values at equal or shorter marker distance.
            if((!combinationCursor.containDeducedValueInCurrentPosition() && !combinationCursor.containEmptyValueInCurrentPosition()) || !containAlreadyBestCombination(finalCombination, combination)) {
                // An empty pick on an empty prefix is passed forward without rule checks, because
                // checkRulesZone rejects empty lists.
                if (combinationCursor.containEmptyValueInCurrentPosition() && combination.isEmpty()) {
                    if (!combinationCursor.isFullCombination()) {
                        incrementNextPosition = true;
                    }
                } else if (checkRulesZone(combination, ruleZone.get(cursorPosition))) {
                    if (combinationCursor.containDeducedValue()) {
                        if(combinationCursor.isFullCombination()){
                            // Deduced values are computed again on the full combination, because
                            // their inputs may have been placed after them.
                            combination = calculDeducedIndex(sourceValues, combination);
                            if (checkRulesIndex(combination, ruleExpression.stream().flatMap(List::stream).distinct().collect(Collectors.toList()))) {
                                finalCombination.add(combination);
                            }
                        } else {
                            incrementNextPosition = true;
                        }
                    } else if (checkRulesIndex(combination, ruleExpression.get(cursorPosition))) {
                        if (combinationCursor.isFullCombination()) {
                            finalCombination.add(combination);
                        } else {
                            incrementNextPosition = true;
                        }
                    }
                }
            }
            if(incrementNextPosition){
                // if the combination is uncomplete add a column
                combinationCursor.incrementNextPosition();
                partialCombinationList.add(combination);
            }else {
                // else increx the index at current position
                combinationCursor.incrementCurrentCursor();
                // Trim prefixes deeper than the cursor, which may have removed several slots.
                while (partialCombinationList.size() >= combinationCursor.cursorSize()) {
                    partialCombinationList.remove(partialCombinationList.size() - 1);
                }
            }
        }
        return finalCombination;
    }

    /**
     * Get all index IDs of the elements to combine
     * @param sourceValues index to combine
     * @return List of index IDs of the elements to combine
     */
    private List<String> getAvailableIDs(List<AOBElementToCombine> sourceValues) {
        List<String> ids = new ArrayList<>(sourceValues.size());
        for( AOBElementToCombine elem : sourceValues){
            ids.addAll(elem.getIndexIDs());
        }
        return ids;
    }

    /**
     * Get rule expression that are in index to combine
     * @param sourceValues  index to combine
     * @param indexIdsAvailable all index ID available
     * @param pRelevantIDs ID of the index that must be use in rule
     * @return rule expression that are in index to combine for this IDs
     */
    private List<ARuleIndexExpression> getApplicableExpressionRule(List<AOBElementToCombine> sourceValues, List<String> indexIdsAvailable, List<String> pRelevantIDs) {
        List<ARuleIndexExpression> rules = new ArrayList<>();
        for( AOBElementToCombine elem : sourceValues){
            for(ARuleIndexExpression rule : elem.getExpressionRules()){
                if(rule.getSearchConstraint() != SearchConstraint.None && pRelevantIDs.stream().anyMatch(rule::isIndexUsed) && rule.hasEnoughIndexToProcess(indexIdsAvailable)){
                    rules.add(rule);
                }
            }
        }
        return rules;
    }

    /**
     * Get rule zone that are in index to combine
     * @param sourceValues index to combine
     * @param indexIdsAvailable all index ID available
     * @param relevantIDs ID of the index that must be use in rule
     * @return rule zone that are in index to combine for this IDs
     */
    private List<ARuleIndexZone> getApplicableZoneRule(List<AOBElementToCombine> sourceValues, List<String> indexIdsAvailable, List<String> relevantIDs) {
        List<ARuleIndexZone> rules = new ArrayList<>();
        for( AOBElementToCombine elem : sourceValues){
            for(ARuleIndexZone rule : elem.getZoneRules()){
                if(relevantIDs.stream().anyMatch(rule::isIndexUsed) && rule.hasEnoughIndexToProcess(indexIdsAvailable)) {
                    rules.add(rule);
                }
            }
        }
        return rules;
    }

    /**
     * Calculate a deduced index value
     * @param sourceValues original element to combine
     * @param combination combination result
     * @return combination updated with deduced index value 
     */
    private List<DocumentIndexInfo> calculDeducedIndex(List<AOBElementToCombine> sourceValues, List<DocumentIndexInfo> combination) {
        List<DocumentIndexInfo> resultList = new ArrayList<>(combination.size());
        for(DocumentIndexInfo idx : combination){
            // Non-deduced entries, and deduced ones with no matching element, are kept as they
            // are.
            DocumentIndexInfo idxToAdd = idx;
            if(idx.isDeduced()){ // find the element that can deduced the value
                for(AOBElementToCombine elem : sourceValues) {
                    if(elem instanceof OBElementToCombine && ((OBElementToCombine) elem).getId().equals(idx.getId())){
                        idxToAdd = ((OBElementToCombine) elem).createIndexInfo(combination);
                        break;
                    }
                }
            }
            resultList.add(idxToAdd);
        }
        return resultList;
    }

    /**
     * Check if newCombination don't exist or is better than combinations
     * @param combinations reference combination
     * @param newCombination combination to check
     * @return true if the new combination is not the better (a better value is found at the same place and distance from marker)
     */
    private boolean containAlreadyBestCombination(List<List<DocumentIndexInfo>> combinations, List<DocumentIndexInfo> newCombination){
        for(List<DocumentIndexInfo> combination : combinations){
            if(compareCombinations(combination, newCombination)){
                return true;
            }
        }
        return false;
    }

    /**
     * compare if the combination is as good as newCombination or better
     * @param combination reference combination
     * @param newCombination combination to compare
     * @return true if the reference is same or better (the same values at the same or a shorter distance from marker)
     */
    private boolean compareCombinations(List<DocumentIndexInfo> combination, List<DocumentIndexInfo> newCombination){
        // Compared as multisets of formatted values; a null value never matches.
        if(combination == null || newCombination == null || combination.size() != newCombination.size()){
            return false;
        }
        for(DocumentIndexInfo idxA : newCombination){
            boolean found = false;
            for(DocumentIndexInfo idxB : combination){
                if(idxA.getFormattedValue() != null && idxA.getFormattedValue().equals(idxB.getFormattedValue()) && idxB.getDistanceWithMarker() <= idxA.getDistanceWithMarker() ){
                    found = true;
                    break;
                }
            }
            if(!found){
                return false;
            }
        }
        return true;
    }

    /**
     * check if the combination respect rules on zone
     * @param combination combination to check
     * @param rules rules to check
     * @return true if all rules are ok
     */
    private boolean checkRulesZone(List<DocumentIndexInfo> combination, List<ARuleIndexZone> rules){
        if(combination == null || combination.isEmpty()){
            return false;
        }
        // A null rule list passes, but an empty or null combination always fails.
        if(rules == null){
            return true;
        }
        for(ARuleIndexZone rule : rules){
            if(!rule.isRuleValid(combination)){
                return false;
            }
        }
        return true;
    }

    /**
     * check if the combination respect rules on index
     * @param combination combination to check
     * @param rules rules to check
     * @return true if all rules are ok
     */
    private boolean checkRulesIndex(List<DocumentIndexInfo> combination, List<ARuleIndexExpression> rules){
        if(combination == null || combination.isEmpty()){
            return false;
        }
        if(rules == null){
            return true;
        }
        for(ARuleIndexExpression rule : rules){
            if(!rule.isRuleValid(combination)){
                return false;
            }
        }
        return true;
    }


}
