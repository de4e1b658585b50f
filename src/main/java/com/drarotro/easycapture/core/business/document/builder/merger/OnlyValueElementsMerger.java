/*
 * Turns each value found on a page into a pair with no marker, ignoring any markers, and gathers
 * those pairs into DocIndexes. extract emits one pair per value in list order. collect turns the
 * stream into a list and passes it, with the extractor, parent id, buyer and third party, to the
 * DocIndexes constructor. Instances compare equal whatever name they were built with, because
 * equality depends only on the class.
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

@BsonDiscriminator(key = "type", value = OnlyValueElementsMerger.TYPE)
public class OnlyValueElementsMerger extends ElementMerger {

    public static final String TYPE = "OnlyValueElementsMerger";
    private final String name;

    public OnlyValueElementsMerger() {
        super(TYPE);
        name = TYPE;
    }

    public OnlyValueElementsMerger(String pName) {
        super(TYPE);
        name = pName;
    }

    @Override
    public Stream<PairValue> extract(List<ValueExtended> markers, List<ValueExtended> values, int numPage) {
        // A null value list gives an empty stream.
        if (values == null)
            return Stream.empty();
        // Markers are never read, so 4 markers with 2 values still give exactly 2 null-keyed
        // pairs.
        List<PairValue> result = new LinkedList<>();
        for (ValueExtended val : values)
            result.add(PairValue.of(null, val, numPage));
        return result.stream();
    }

    @Override
    public DocIndexes collect(Stream<PairValue> stream, DocIndexExtractorImpl docIndexExtractor, String parentID, Buyer pBuyer, ThirdPart pThirdPart) {
        // Consumes the stream fully, keeping the order extract produced.
        return new DocIndexes(stream.collect(Collectors.toList()), docIndexExtractor, parentID, pBuyer, pThirdPart);
    }

    @Override
    public String getName() {
        return TYPE;
    }

    @Override
    public boolean equals(Object o) {
        // The name field plays no part in equality, and the constant hashCode stays consistent
        // with that.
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
