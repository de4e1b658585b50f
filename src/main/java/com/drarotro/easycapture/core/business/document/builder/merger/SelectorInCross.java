/*
 * Decides whether a value zone lies in one of the allowed directions from a marker zone, with
 * directions given as bit flags. isValueSelected combines PhysicalUtils column and line alignment,
 * both computed with a tolerance argument of 0.1, with side tests of the value's centre against
 * the marker's corners. A straight direction needs alignment plus its one flag. A diagonal needs
 * both of its flags and no alignment. Equality and hashCode depend only on the flag set.
 */
package com.drarotro.easycapture.core.business.document.builder.merger;

import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;
import com.drarotro.easycapture.core.model.physical.Point;

public class SelectorInCross {
    public static final int SEARCH_LEFT = 1;
    public static final int SEARCH_RIGHT = 1 << 1;
    public static final int SEARCH_UP = 1 << 2;
    public static final int SEARCH_DOWN = 1 << 3;

    /**
     * Default allows all four directions, a mask of 15.
     */
    private int constraintSearch = SEARCH_DOWN | SEARCH_UP | SEARCH_LEFT | SEARCH_RIGHT;

    public SelectorInCross(int constraintSearch) {
        this.constraintSearch = constraintSearch;
    }

    public SelectorInCross() {
    }

    public int getConstraintSearch() {
        return constraintSearch;
    }

    public void setConstraintSearch(int constraintSearch) {
        this.constraintSearch = constraintSearch;
    }

    public boolean isValueSelected(IOBZone markerArea, IOBZone valueArea) {
        // A missing zone on either side is never selected.
        if (markerArea == null || valueArea == null)
            return false;
        boolean isInCol = PhysicalUtils.isInCol(markerArea, valueArea, 0.1);
        boolean isInLine = PhysicalUtils.isInline(markerArea, valueArea, 0.1);
        Point startBound = markerArea.getCorner1();
        Point endBound = markerArea.getCorner2();
        Point valueCenter = valueArea.getCenter();

        // Right and down are tested against corner1, left and up against corner2, with the value's
        // centre as the point.
        boolean isRight = startBound.isRight(valueCenter);
        boolean isLeft = endBound.isLeft(valueCenter);
        boolean isUp = endBound.isAbove(valueCenter);
        boolean isDown = startBound.isBellow(valueCenter);

        // Example with mask SEARCH_RIGHT | SEARCH_DOWN = 10: a value in line and to the right is
        // selected; one to the right and below but not aligned is selected through the diagonal
        // clause; one in line to the left is rejected because bit 1 is off.
        return isInLine && isLeft && constraintActived(SEARCH_LEFT) ||
                isInLine && isRight && constraintActived(SEARCH_RIGHT) ||
                isInCol && isDown && constraintActived(SEARCH_DOWN) ||
                isInCol && isUp && constraintActived(SEARCH_UP) ||
                isRight && isDown && constraintActived(SEARCH_DOWN) && constraintActived(SEARCH_RIGHT) ||
                isRight && isUp && constraintActived(SEARCH_UP) && constraintActived(SEARCH_RIGHT) ||
                isLeft && isDown && constraintActived(SEARCH_DOWN) && constraintActived(SEARCH_LEFT) ||
                isLeft && isUp && constraintActived(SEARCH_UP) && constraintActived(SEARCH_LEFT);
    }

    private boolean constraintActived(int constraint) {
        // Tests a single bit: for mask 10, 10 & 1 = 0 gives false and 10 & 2 = 2 gives true. For a
        // combined argument such as 3, any one matching bit is enough.
        return (constraint & this.constraintSearch) >= 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectorInCross that = (SelectorInCross) o;

        return constraintSearch == that.constraintSearch;
    }

    @Override
    public int hashCode() {
        return constraintSearch;
    }
}
