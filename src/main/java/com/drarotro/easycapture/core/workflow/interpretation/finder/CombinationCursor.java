package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.easycapture.core.workflow.interpretation.finder.element.AOBElementToCombine;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Odometer over the elements to combine: slot i holds the pick for element i, from 0 to
 * getElementNumber()-1, then optionally one deduced slot and one empty slot. Slots are added left
 * to right and dropped when exhausted.
 */
public class CombinationCursor {

    private final ArrayList<Integer> cursor;
    private final List<com.drarotro.easycapture.core.workflow.interpretation.finder.element.AOBElementToCombine> elementsToCombine;
    private final boolean canDeduceValues;
    private final boolean canInjectEmptyValues;
    private int indexDeducedValue;
    private int indexEmptyValue;

    /**
     * Constructor
     * @param elementsToCombine elements to combine
     * @param canDeduceValues allow generating deduced values
     * @param canInjectEmptyValues allow injecting empty values
     */
    public CombinationCursor(List<com.drarotro.easycapture.core.workflow.interpretation.finder.element.AOBElementToCombine> elementsToCombine, boolean canDeduceValues, boolean canInjectEmptyValues) {
        this.cursor = new ArrayList<>(elementsToCombine.size());
        this.elementsToCombine = elementsToCombine;
        // -1 means no slot currently holds a deduced or an empty value; at most one slot can hold
        // each.
        this.indexDeducedValue = -1;
        this.indexEmptyValue = -1;
        this.canDeduceValues = canDeduceValues;
        this.canInjectEmptyValues = canInjectEmptyValues;
        // Starts with a single slot at 0 so the first element is explored at once.
        incrementNextPosition();
    }

    /**
     * increment the value at the current cursor position
     */
    public void incrementCurrentCursor(){
        int lastCursElement = cursor.size() -1;
        cursor.set(lastCursElement, cursor.get(lastCursElement) + 1);
        refreshIndexSpecialValues();
    }

    /**
     * increment a new dimension
     */
    public void incrementNextPosition(){
        cursor.add(0);
        refreshIndexSpecialValues();
    }

    /**
     * update the special values flag deduced / empty
     */
    private void refreshIndexSpecialValues() {
        // find special value index if deducedValue or EmptyValue and that's the end of list for this position
        int lastCursElement = cursor.size() - 1;
        // Slot 0 is never removed; its overflow is what hasUnexploredCombinations detects as the
        // end of the walk.
        while(lastCursElement > 0 && isIndexOutOfElementList(lastCursElement)){
            // Clear the special flags before dropping the slot that carried them, otherwise later
            // slots would stay barred from using them.
            if(containDeducedValueInCurrentPosition()) {
                indexDeducedValue = -1;
            }
            if(containEmptyValueInCurrentPosition()) {
                indexEmptyValue = -1;
            }
            // circle to the previous position in the list
            cursor.remove(lastCursElement);
            lastCursElement = cursor.size() - 1;
            cursor.set(lastCursElement, cursor.get(lastCursElement) + 1);
        }

        if(elementsToCombine.isEmpty()){
            return;
        }
        // find which special value is at the end of the list
        int indexOffset = elementsToCombine.get(lastCursElement).getElementNumber() - cursor.get(lastCursElement);
        if(indexOffset == 0 && canDeduceValues && elementsToCombine.get(lastCursElement).canBeGenerated()){
            indexDeducedValue = lastCursElement;
        } else if (indexOffset <= 0){
            indexDeducedValue = -1;
            indexEmptyValue = lastCursElement;
        }
    }

    /**
     * Check if the cursor has gone past the last element for this position
     * @param indexComparison the position to check in the cursor
     * @return true if the cursor is too large
     */
    private boolean isIndexOutOfElementList(int indexComparison){
        AOBElementToCombine aobElementToCombine = elementsToCombine.get(indexComparison);
        int maxElement = aobElementToCombine.getElementNumber();
        // if we have already find special element you can't use them
        if((!containDeducedValue() || containDeducedValueInPosition(indexComparison)) && (!containEmptyValue() || containEmptyValueInPosition(indexComparison))){
            if(canDeduceValues && aobElementToCombine.canBeGenerated()){
                maxElement+=1;
            }
            if(canInjectEmptyValues){
                maxElement+=1;
            }
        }
        return cursor.get(indexComparison) >= maxElement;
    }

    /**
     * @return true if it remains possible combinations
     */
    public boolean hasUnexploredCombinations() {
        // An empty element list has nothing to explore, and get(0) below would fail on it.
        return !elementsToCombine.isEmpty() && !isIndexOutOfElementList(0);
    }

    /**
     * @return true if the combination is completed
     */
    public boolean isFullCombination() {
        return cursor.size() == elementsToCombine.size();
    }

    /**
     * @return true if the cursor include the deducedValue
     */
    public boolean containDeducedValue(){
        // An empty value anywhere hides the deduced flag.
        return indexDeducedValue > -1 && !containEmptyValue();
    }

    /**
     * @return true if the cursor include the deducedValue at the current position
     */
    public boolean containDeducedValueInCurrentPosition(){
        return containDeducedValueInPosition(cursor.size() - 1);
    }

    /**
     * @return true if the cursor include the deducedValue at the position
     * @param position position to check
     */
    private boolean containDeducedValueInPosition(int position){
        // The empty flag takes precedence when both point at the same position.
        return indexDeducedValue == position && !containEmptyValueInPosition(position);
    }

    /**
     * @return true if the cursor include the EmptyValue
     */
    public boolean containEmptyValue(){
        return indexEmptyValue > -1;
    }

    /**
     * @return true if the cursor include the EmptyValue at the current position
     */
    public boolean containEmptyValueInCurrentPosition(){
        return containEmptyValueInPosition(cursor.size() - 1);
    }

    /**
     * @return true if the cursor include the EmptyValue at the position
     * @param position position to check
     */
    private boolean containEmptyValueInPosition(int position){
        return indexEmptyValue == position;
    }

    /**
     * Get the cursor size
     * @return the cursor size in List size
     */
    public int cursorSize() {
        return cursor.size();
    }

    /**
     * Get the cursor index value for the current position
     * @return value at the current position
     */
    public int getCursorLastIndex() {
        // Fails with an IndexOutOfBoundsException if the cursor has no slot.
        return cursor.get(cursorSize() - 1);
    }

    /**
     * Return the state of the current cursor
     * @return state
     */
    public String printState(){
        return "Cursor: [" +
                cursor.stream().map(Object::toString)
                        .collect(Collectors.joining("][")) +
                "] Values: [" +
                elementsToCombine.stream().map(e -> Integer.toString(e.getElementNumber()))
                        .collect(Collectors.joining("][")) +
                "] Full: " + isFullCombination() +
                " deduceValue: " + indexDeducedValue +
                " emptyValue: " + indexEmptyValue;
    }
}
