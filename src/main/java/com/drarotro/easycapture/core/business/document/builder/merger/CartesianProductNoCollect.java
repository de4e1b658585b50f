/*
 * Pairs markers with values from one page and builds DocIndexes from the result. extract forms
 * every marker and value combination and falls back to null-marker pairs when no markers are
 * given. collect still turns the whole stream into a list and passes it, with the extractor,
 * parent id, buyer and third party, to the DocIndexes constructor. All instances compare equal
 * because they carry no behaviour-affecting state.
 */
package com.drarotro.easycapture.core.business.document.builder.merger;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = CartesianProductNoCollect.TYPE)
public class CartesianProductNoCollect extends ElementMerger {

    public static final String TYPE = "CartesianProductNoCollect";

    private final String name;

    public CartesianProductNoCollect() {
        super(TYPE);
        name = TYPE;
    }

    private CartesianProductNoCollect(String name) {
        super(TYPE);
        this.name = name;
    }

    @Override
    public Stream<PairValue> extract(List<ValueExtended> markers, List<ValueExtended> values, int numPage) {
        // A null value list gives an empty stream whatever the markers are.
        if (values == null)
            return Stream.empty();
        // With a null or empty marker list, each value becomes a pair keyed by null; e.g. 2 values
        // give 2 pairs.
        if (markers == null || markers.isEmpty()) {
            List<PairValue> result = new LinkedList<>();
            for (ValueExtended val : values)
                result.add(PairValue.of(null, val, numPage));
            return result.stream();
        }

        // Marker-major cross product: 3 markers and 2 values give 6 pairs, and no value-only pairs
        // are added when markers exist.
        List<PairValue> result = new LinkedList<>();
        for (ValueExtended marker : markers)
            for (ValueExtended val : values)
                result.add(PairValue.of(marker, val, numPage));
        return result.stream();

    }

    @Override
    public DocIndexes collect(Stream<PairValue> stream, DocIndexExtractorImpl docIndexExtractor, String parentID, Buyer pBuyer, ThirdPart pThirdPart) {
        // Consumes the stream fully, so it cannot be reused after this call.
        return new DocIndexes(stream.collect(Collectors.toList()), docIndexExtractor, parentID, pBuyer, pThirdPart);
    }

    @Override
    public String getName() {
        return TYPE;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the class, and the constant hashCode stays consistent with
        // that.
        return this == o || o != null && getClass() == o.getClass();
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
