/*
 * Truncates the stream of merged pairs to its first maxResult elements and ignores the
 * customizedField flag. The TYPE value is the discriminator stored with it, so decoding rebuilds
 * this class.
 */
package com.drarotro.easycapture.core.business.document.builder.merger;

import com.drarotro.easycapture.core.model.docData.PairValue;

import java.util.stream.Stream;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Keeps only the first maxResult pairs, in the order they come.
 */
@BsonDiscriminator(key = "type", value = LimitResultFilter.TYPE)
public class LimitResultFilter extends ElementProcessor {

    public static final String TYPE = "LimitResultFilter";

    private String name;
    private int maxResult;

    public LimitResultFilter(String name, int maxResult) {
        super(TYPE);
        this.name = name;
        this.maxResult = maxResult;
    }

    /**
     * Leaves name null and maxResult at 0; until setMaxResult is called, apply returns an empty
     * stream, since limit(0) keeps nothing.
     */
    public LimitResultFilter() {
        super(TYPE);
    }

    @Override
    public Stream<PairValue> apply(Stream<PairValue> stream, boolean customizedField) {
        // With maxResult 3 and five pairs, the first three pass; Stream.limit throws
        // IllegalArgumentException if maxResult is negative.
        return stream.limit(maxResult);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMaxResult() {
        return maxResult;
    }

    public void setMaxResult(int maxResult) {
        this.maxResult = maxResult;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only maxResult is compared, so two filters with different names but the same limit are
        // equal, and hashCode agrees.
        return o != null && getClass() == o.getClass() && maxResult == ((LimitResultFilter) o).maxResult;
    }

    @Override
    public int hashCode() {
        return maxResult;
    }
}
