/*
 * Geometric tests on pairs or lists of zones, plus conversion between this package's Rectangle and
 * IOBZone and the smart engine's zone type. Strict alignment takes the widest or tallest zone as
 * the reference and requires every other zone's center to fall strictly inside its span. Loose
 * alignment also accepts any overlap of the X or Y ranges, with edges included.
 */
package com.drarotro.easycapture.core.model.physical;

import com.drarotro.module.smartengine.model.template.index.single.searchzone.OBZone;

import java.util.Arrays;
import java.util.List;

public class RectangleUtils {

    private RectangleUtils() {
        // Hide default constructor
    }

    public static boolean isAlignedValue(final IOBZone r1, final IOBZone r2) {
        List<IOBZone> rectangles = Arrays.asList(r1, r2);
        return isInCol(rectangles) || isInLine(rectangles);
    }

    /**
     * Null zones and null-rectangle zones are rejected up front. The list checks skip null
     * rectangles, so without this guard a pair containing one could pass as aligned.
     */
    public static boolean isAlmostAligned(final IOBZone r1, final IOBZone r2) {
        if (r1 == null || r2 == null || r1.isNullRectangle() || r2.isNullRectangle()) {
            return false;
        }
        return isAlignedValue(r1, r2) || isAlmostVerticalAligned(r1, r2) || isAlmostHorizontalAligned(r1, r2);
    }

    /**
     * True when the X ranges overlap, with touching edges included. Example: 0..10 and 10..20
     * match because 10 lies in 0..10.
     */
    private static boolean isAlmostVerticalAligned(final IOBZone r1, final IOBZone r2) {
        if (r1 == null || r2 == null) {
            return false;
        }
        return isInsideCoord(r1.getX1(), r1.getX2(), r2.getX1())
                || isInsideCoord(r1.getX1(), r1.getX2(), r2.getX2())
                || isInsideCoord(r2.getX1(), r2.getX2(), r1.getX1())
                || isInsideCoord(r2.getX1(), r2.getX2(), r1.getX2());
    }

    /**
     * Same overlap test as isAlmostVerticalAligned, applied to the Y ranges.
     */
    private static boolean isAlmostHorizontalAligned(final IOBZone r1, final IOBZone r2) {
        if (r1 == null || r2 == null) {
            return false;
        }
        return isInsideCoord(r1.getY1(), r1.getY2(), r2.getY1())
                || isInsideCoord(r1.getY1(), r1.getY2(), r2.getY2())
                || isInsideCoord(r2.getY1(), r2.getY2(), r1.getY1())
                || isInsideCoord(r2.getY1(), r2.getY2(), r1.getY2());
    }

    /**
     * Bounds are inclusive and x1 must not exceed x2, otherwise nothing matches.
     */
    private static boolean isInsideCoord(final double x1, final double x2, final double y) {
        return y >= x1 && y <= x2;
    }

    /**
     * Bounds are strict, so a center lying exactly on r1's left or right edge does not count.
     */
    private static boolean isVerticalAlignement(final IOBZone r1, final IOBZone r2) {
        if (r1 == null || r2 == null) {
            return false;
        }
        return r1.getX2() > r2.getCenterX() && r1.getX1() < r2.getCenterX();
    }

    private static boolean isHorizontalAlignement(final IOBZone r1, final IOBZone r2) {
        if (r1 == null || r2 == null) {
            return false;
        }
        return r1.getY2() > r2.getCenterY() && r1.getY1() < r2.getCenterY();
    }

    /**
     * An empty list gives true. Example: if the widest zone spans 0..100, a zone centered at 50
     * passes and one centered at 100 fails.
     */
    public static boolean isInCol(final List<IOBZone> rectangles) {
        final IOBZone largest = getLargest(rectangles);
        for (IOBZone rec : rectangles) {
            if (rec == largest || rec.isNullRectangle()) {
                continue;
            }
            if (!isVerticalAlignement(largest, rec)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirror of isInCol that uses heights and Y ranges, with the tallest zone as the reference.
     */
    public static boolean isInLine(final List<IOBZone> rectangles) {
        final IOBZone highest = getHighest(rectangles);
        for (IOBZone rec : rectangles) {
            if (rec == highest || rec.isNullRectangle()) {
                continue;
            }
            if (!isHorizontalAlignement(highest, rec)) {
                return false;
            }
        }
        return true;
    }

    public static IOBZone getLargest(final List<IOBZone> rectangles) {
        if (rectangles == null) {
            return null;
        }
        // The comparison is strict, so on equal widths the later element wins; an empty list
        // yields null.
        return rectangles.stream().reduce((r1, r2) -> r1.getWidth() > r2.getWidth() ? r1 : r2).orElse(null);
    }

    public static IOBZone getHighest(final List<IOBZone> rectangles) {
        if (rectangles == null) {
            return null;
        }
        // Same tie rule as getLargest: of two equally tall zones, the later one is returned.
        return rectangles.stream().reduce((r1, r2) -> r1.getHeight() > r2.getHeight() ? r1 : r2).orElse(null);
    }

    /**
     * Copies the four corner coordinates into a new smart engine zone.
     */
    public static com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone toSmartEngineZone(final Rectangle rectangle) {
        if (rectangle == null) {
            return null;
        }
        return new OBZone(rectangle.getX1(), rectangle.getY1(), rectangle.getX2(), rectangle.getY2());
    }

    public static Rectangle fromSmartEngineZone(final com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone obZone) {
        if (obZone == null) {
            return null;
        }
        return new Rectangle(obZone.getX1(), obZone.getY1(), obZone.getX2(), obZone.getY2());
    }

    public static com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone toSmartEngineZone(final IOBZone position) {
        if (position == null) {
            return null;
        }
        return new OBZone(position.getX1(), position.getY1(), position.getX2(), position.getY2());
    }
}
