/*
 * Sorts key/value pairs like a centre-distance ordering, but first scales each distance by a
 * factor that grows with the sine of the angle between value and key rectangles, weighted by
 * vhandicap. With vhandicap 0 the factor is always 1 and the order reduces to plain distance.
 * Equality and hashing depend only on vhandicap.
 */
package com.drarotro.easycapture.core.business.document.builder.sorter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementProcessor;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;

import java.util.stream.Stream;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = VerticalHandicapOrdonner.TYPE)
public class VerticalHandicapOrdonner extends ElementProcessor implements IOBComparator<PairValue> {
    public static final String TYPE = "VerticalHandicapOrdonner";
    /**
     * Weight applied to |sin(angle)|; the no-arg constructor leaves it at 0.
     */
    private double vhandicap = 0;


    public VerticalHandicapOrdonner(double vhandicap) {
        super(TYPE);
        this.vhandicap = vhandicap;
    }

    public VerticalHandicapOrdonner() {
        super(TYPE);
    }

    public double getVhandicap() {
        return vhandicap;
    }

    public void setVhandicap(double vhandicap) {
        this.vhandicap = vhandicap;
    }

    @Override
    public Stream<PairValue> apply(Stream<PairValue> stream, boolean customizedField) {
        return stream.sorted(this);
    }

    @Override
    @JsonIgnore
    public String getName() {
        return null;
    }

    @Override
    public int compare(PairValue o1, PairValue o2) {
        // Pairs with a key come before keyless ones, and two keyless pairs tie.
        if (o1.equals(o2))return 0;

        if(o1.getKey() != null && o2.getKey()==null) return -1;
        if(o1.getKey() == null && o2.getKey()!=null) return 1;
        if(o1.getKey() == null && o2.getKey()==null) return 0;


       if((((ValueExtended)o1.getKey()).rectangle != null && ((ValueExtended)o2.getKey()).rectangle != null)){
           Double distanceO1 = PhysicalUtils.distanceCenter(((ValueExtended)o1.getValue()).rectangle,((ValueExtended)o1.getKey()).rectangle);
           Double angle01 = PhysicalUtils.angle(((ValueExtended)o1.getValue()).rectangle,((ValueExtended)o1.getKey()).rectangle) ;
           // Example: a distance of 10 at an angle of π/2 radians with vhandicap 0.5 gives 10 ×
           // 1.5 = 15, while the same distance at angle 0 stays 10.
           Double distHand01 =distanceO1*factorOf(angle01);

           Double distanceO2 = PhysicalUtils.distanceCenter(((ValueExtended)o2.getValue()).rectangle,((ValueExtended)o2.getKey()).rectangle);
           Double angle02 = PhysicalUtils.angle(((ValueExtended)o2.getValue()).rectangle,((ValueExtended)o2.getKey()).rectangle);
           Double distHand02 =distanceO2*factorOf(angle02);

           // Both weighted distances are truncated to int before subtracting, so 15.9 and 15.1
           // tie.
           return distHand01.intValue() - distHand02.intValue();
       }
        if((((ValueExtended)o1.getKey()).rectangle != null && ((ValueExtended)o2.getKey()).rectangle == null)) return -1;
        // Reached when o1's key rectangle is missing. An o2 with a rectangle sorts first (1), and
        // two without one tie (0).
        return ((ValueExtended)o2.getKey()).rectangle != null ? 1 : 0;
    }

    private double factorOf(Double angle01) {
       // Math.sin reads the angle in radians. The absolute value keeps the factor at 1 or more
       // whenever vhandicap is non-negative.
       return 1+(Math.abs(Math.sin(angle01))*vhandicap);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VerticalHandicapOrdonner that = (VerticalHandicapOrdonner) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the bit-based hashCode below.
        return Double.compare(that.vhandicap, vhandicap) == 0 ;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(vhandicap);
        return (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "VerticalHandicapOrdonner{" +
                "vhandicap=" + vhandicap +
                '}';
    }
}
