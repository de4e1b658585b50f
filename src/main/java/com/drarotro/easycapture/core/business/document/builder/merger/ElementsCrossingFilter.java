/*
 * Filters a stream of marker and value pairs by where the value sits relative to its marker, then
 * sorts the pairs that survive. The bit-flag constraint is handed to a SelectorInCross, which is
 * built lazily on the first apply and dropped whenever the constraint changes. Pairs without a
 * marker, or whose marker has no rectangle, and all pairs of a customized field pass through
 * untouched. Every result is ordered by the configured comparator, which is DistanceOrdonner
 * unless one is supplied. Name, constraint and comparator are exposed through setters and getters,
 * and these three fields define equality.
 */
package com.drarotro.easycapture.core.business.document.builder.merger;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.sorter.DistanceOrdonner;
import com.drarotro.easycapture.core.business.document.builder.sorter.IOBComparator;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.physical.IOBZone;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = ElementsCrossingFilter.TYPE)
public class ElementsCrossingFilter extends ElementProcessor {

    public static final String TYPE = "ElementsCrossingFilter";
    /**
     * Direction flags are separate bits and can be ORed, e.g. SEARCH_LEFT | SEARCH_DOWN = 9.
     */
    public static final int SEARCH_LEFT = 1;
    public static final int SEARCH_RIGHT = 1 << 1;
    public static final int SEARCH_UP = 1 << 2;
    public static final int SEARCH_DOWN = 1 << 3;
    private String name;
    private int constraintSearch;

    @JsonIgnore
    @BsonIgnore
    private SelectorInCross selector;
    private IOBComparator<PairValue> ordonner;

    public ElementsCrossingFilter(String name, int constraintSearch) {
        super(TYPE);
        this.name = name;
        this.constraintSearch = constraintSearch;
        this.ordonner = DistanceOrdonner.getInstance();
    }

    public ElementsCrossingFilter(String name, int constraintSearch, IOBComparator<PairValue> ordonner) {
        super(TYPE);
        this.name = name;
        this.constraintSearch = constraintSearch;
        this.ordonner = ordonner;
    }

    /**
     * Leaves name and comparator null and the constraint 0 until setters are called.
     */
    public ElementsCrossingFilter() {
        super(TYPE);
    }

    @Override
    public Stream<PairValue> apply(Stream<PairValue> stream, boolean customizedField) {
        // Lazy construction means a constraint set by a setter or by deserialization is picked up
        // on the next call.
        if (selector == null)
            selector = new SelectorInCross(constraintSearch);

        List<PairValue> result = new LinkedList<>();
        // The whole stream is materialised, because filtering is followed by a full sort.
        List<PairValue> stremList = stream.collect(Collectors.toList());
        for (PairValue value : stremList) {
            // Pairs that carry no marker position cannot be located, so they are kept rather than
            // dropped.
            if (customizedField || value.getKey() == null || ((ValueExtended) value.getKey()).rectangle == null) {
                result.add(value);
            } else {
                IOBZone markerArea = ((ValueExtended) value.getKey()).rectangle;
                // A value without a rectangle makes the selector return false, so such a pair is
                // dropped.
                IOBZone valueArea = ((ValueExtended) value.getValue()).rectangle;
                boolean selected = selector.isValueSelected(markerArea, valueArea);
                if (selected)
                    result.add(value);
            }
        }
        // Sorting applies to kept pass-through pairs as well as selected ones.
        List<PairValue> sortedResult = result.stream().sorted(ordonner).collect(Collectors.toList());
        return sortedResult.stream();
    }

    @Override
    @JsonIgnore
    public String getName() {
        return name;
    }

    public int getConstraintSearch() {
        return constraintSearch;
    }

    public IOBComparator<PairValue> getOrdonner() {
        return ordonner;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConstraintSearch(int constraintSearch) {
        this.constraintSearch = constraintSearch;
        // Dropping the selector forces apply to rebuild it with the new flags.
        this.selector = null;
    }

    public void setOrdonner(IOBComparator<PairValue> ordonner) {
        this.ordonner = ordonner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ElementsCrossingFilter that = (ElementsCrossingFilter) o;

        // The cached selector is left out of equality and hashCode because it only mirrors
        // constraintSearch.
        if (constraintSearch != that.constraintSearch) return false;
        if (!Objects.equals(name, that.name)) return false;
        return Objects.equals(ordonner, that.ordonner);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + constraintSearch;
        result = 31 * result + (ordonner != null ? ordonner.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ElementsCrossingFilter{" +
                "name='" + name + '\'' +
                ", constraintSearch=" + constraintSearch +
                ", ordonner=" + ordonner +
                '}';
    }
}
