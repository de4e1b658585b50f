/*
 * Sorts key/value pairs by how far each value's rectangle sits from its key's rectangle, measured
 * centre to centre, nearest first. One shared instance is kept. Every instance compares equal and
 * hashes alike, so any instance behaves the same.
 */
package com.drarotro.easycapture.core.business.document.builder.sorter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementProcessor;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;

import java.util.stream.Stream;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = DistanceOrdonner.TYPE)
public class DistanceOrdonner extends ElementProcessor implements IOBComparator<PairValue> {
    public static final String TYPE = "DistanceOrdonner";
    /**
     * Created when the class loads; getInstance and the private Jackson helper both return this
     * same object.
     */
    private static DistanceOrdonner instance = new DistanceOrdonner();

    public DistanceOrdonner() {
        super(TYPE);
    }

    public static DistanceOrdonner getInstance() {
        return instance;
    }

    private static DistanceOrdonner getInstanceForJackson(){
        return DistanceOrdonner.getInstance();
    }

    @Override
    public Stream<PairValue> apply(Stream<PairValue> stream, boolean customizedField) {
       // Stream.sorted is stable on ordered streams, so pairs that compare equal keep their
       // incoming order.
       return stream.sorted(this);
    }

    @Override
    @JsonIgnore
    public String getName() {
        return null;
    }

    /**
     * Pairs with a key sort before pairs without one. The distance ordering needs key and value to
     * be ValueExtended and the value rectangle to be set. Two null-keyed pairs compare equal.
     */
    @Override
    public int compare(PairValue o1, PairValue o2) {
        // Equal pairs return before any cast to ValueExtended.
        if (o1.equals(o2))return 0;

        if(o1.getKey() != null && o2.getKey()==null) return -1;
        if(o1.getKey() == null && o2.getKey()!=null) return 1;
        if(o1.getKey() == null && o2.getKey()==null) return 0;


       // Distances are truncated to int before subtracting. So 3.7 and 3.2 both become 3 and tie,
       // while 5.1 against 3.9 gives 5 - 3 = 2, placing the first pair after the second.
       if((((ValueExtended)o1.getKey()).rectangle != null && ((ValueExtended)o2.getKey()).rectangle != null)){
           Double distanceO1 = PhysicalUtils.distanceCenter(((ValueExtended)o1.getValue()).rectangle,((ValueExtended)o1.getKey()).rectangle);
           Double distanceO2 = PhysicalUtils.distanceCenter(((ValueExtended)o2.getValue()).rectangle,((ValueExtended)o2.getKey()).rectangle);
           return distanceO1.intValue() - distanceO2.intValue();
       }
        // A key with a rectangle sorts before a key without one; two keys without one compare equal.
        if((((ValueExtended)o1.getKey()).rectangle != null && ((ValueExtended)o2.getKey()).rectangle == null)) return -1;
        // Reached only when at least one key rectangle is missing. Both missing ties here;
        // otherwise o1 lacks one and o2 has one, which gives 1.
        if((((ValueExtended)o1.getKey()).rectangle == null && ((ValueExtended)o2.getKey()).rectangle == null)) return 0;
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality depends on the class alone because there are no fields, and the constant
        // hashCode matches that.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return 42;
    }

    @Override
    public String toString() {
        return TYPE;
    }
}
