/*
 * Static geometry helpers for zones and points: Euclidean distances between centers or between
 * horizontal edge points, a direction angle, and tolerant checks for whether two zones share a row
 * or a column. The zone-based overloads read coordinates through IOBZone and reduce to the point
 * forms. Null zones make the distance helpers return Double.MAX_VALUE and the alignment checks
 * return false.
 */
package com.drarotro.easycapture.core.model.physical;

import java.util.stream.DoubleStream;

public class PhysicalUtils {

    private PhysicalUtils(){}

    public static Double distanceCenter(final Point source, final Point dest){
        return distanceCenter(source.getX(),source.getY(),dest.getX(),dest.getY());
    }

    public static Double distanceCenter(final double c1X,final double c1Y,final double c2X,final double c2Y){

        // Plain Euclidean distance, e.g. (0,0) to (3,4) gives 5.
        final double width  =  Math.abs(c2X-c1X);
        final double height =  Math.abs(c2Y-c1Y);

        final double resPow = Math.pow(width,2)+Math.pow(height,2);
        return Math.sqrt(resPow);
    }

    public static Double angle(final Point source, final Point dest){
        final Double x = dest.getX()-source.getX();
        final Double y = dest.getY()-source.getY();
        // The quadrant cases put the result in (-π, π] radians, e.g. dx = -1 with dy = 0 gives π,
        // and identical points give 0.
        if(x>0){
            return Math.atan(y/x);
        }
        if(x<0 && y>=0){
            return Math.atan(y/x)+Math.PI;
        }
        if(x<0 && y<0){
            return Math.atan(y/x)-Math.PI;
        }
        if(x==0 && y>0){
            return Math.PI/2;
        }
        if(x==0 && y<0){
            return -Math.PI/2;
        }
        return 0d;
    }

    /***
     * Compute the distance between the two center of the zone
     */
    public static Double distanceCenter(final IOBZone s1, final IOBZone s2){
        if(s1==null ||s2==null)
            return Double.MAX_VALUE;
        return distanceCenter(s1.getCenterX(),s1.getCenterY(),s2.getCenterX(),s2.getCenterY());
    }


    public static Double shortestDistance(final IOBZone s1, final IOBZone s2){
        if(s1==null ||s2==null) {
            return Double.MAX_VALUE;
        }
        // Each zone is reduced to the left and right ends of its horizontal center line, and the
        // smallest of the four end-to-end distances is returned, e.g. x ranges 0..10 and 20..30 at
        // the same center y give 10.
        final Point startS1 =new Point(s1.getX1(),s1.getCenterY());
        final Point endS1 =new Point(s1.getX2(),s1.getCenterY());
        final Point startS2 =new Point(s2.getX1(),s2.getCenterY());
        final Point endS2 =new Point(s2.getX2(),s2.getCenterY());
        final double res = DoubleStream.of(distanceCenter(startS1,startS2), distanceCenter(startS1,endS2),distanceCenter(endS1,startS2),distanceCenter(endS1,endS2)).min().orElse(Double.MAX_VALUE) ;
        return res;
    }

    public static Double angle(final IOBZone rectSrc,final IOBZone rectDst){
       return angle(rectSrc.getCenter(),rectDst.getCenter());
    }

    public static boolean isInline(IOBZone pZone1, IOBZone pZone2, double errorInPercent) {
        if (pZone1 == null || pZone2 == null) {
            return false;
        }
        // errorInPercent acts as a fraction of the taller height. Heights 20 and 30 with 0.1 give
        // a tolerance of 3, so if pZone1 spans y 100..120, pZone2's center y must lie strictly
        // between 97 and 123.
        double biggestHeight = Math.max(pZone1.getHeight(), pZone2.getHeight());
        double heightTolerance = biggestHeight * errorInPercent;
        return ((pZone1.getCorner2().getY() + heightTolerance) > (pZone2.getCenter().getY())
                && (pZone1.getCorner1().getY() - heightTolerance) < pZone2.getCenter().getY());
    }

    public static boolean isInCol(IOBZone pZone1, IOBZone pZone2, double errorInPercent) {
        if (pZone1 == null || pZone2 == null) {
            return false;
        }

        // The same test as isInline, on the x axis and using the wider width.
        double biggestWidth = Math.max(pZone1.getWidth(), pZone2.getWidth());
        double widthTolerance = biggestWidth * errorInPercent;
        return ((pZone1.getCorner2().getX() + widthTolerance) > (pZone2.getCenter().getX())
                && (pZone1.getCorner1().getX() - widthTolerance) < pZone2.getCenter().getX());
    }

    public static <T extends IOBZone> T getBiggestWidth(T zone1, T zone2) {
        if (zone1 == null) {
            return zone2;
        } else if (zone2 == null) {
            return zone1;
        } else {
            // A tie returns zone2.
            return zone1.getWidth() > zone2.getWidth() ? zone1 : zone2;
        }
    }
}
