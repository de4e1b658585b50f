/*
 * Defines the strategy that pairs header cells with data cells and turns those pairs into document
 * indexes. A caller first calls extract, which builds a stream of PairValue from the label and
 * data lists, bounded by maxSize. It then passes that stream to collect, along with the extractor,
 * an id, a buyer and a third party, to build the DocIndexes. The type annotations let both Jackson
 * and the BSON codec choose the implementation from a "type" property holding one of four merger
 * names.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMerger;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMergerWithNull;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductNoCollect;
import com.drarotro.easycapture.core.business.document.builder.merger.OnlyValueElementsMerger;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;

import java.util.List;
import java.util.stream.Stream;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * The same "type" key is used by the BSON discriminator and by Jackson, so a stored document
 * carries one name that both libraries resolve; each name in the subtype list must match what is
 * already stored.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = CartesianProductMerger.class, name = "CartesianProductMerger"),
        @JsonSubTypes.Type(value = CartesianProductMergerWithNull.class, name = "CartesianProductMergerWithNull"),
        @JsonSubTypes.Type(value = CartesianProductNoCollect.class, name = "CartesianProductNoCollect"),
        @JsonSubTypes.Type(value = OnlyValueElementsMerger.class, name = "OnlyValueElementsMerger")
})
public interface IElementsMerger extends IOBRecordableTypedObject {

    String getName();
    /**
     * Extraction des 2 cells.
     * /!\ les datas peuvent être à null.
     *
     * @param labels liste des colonnes qui contient les headers
     * @param datas  liste des colonnes qui contient les datas
     * @return le merge des 2 colonnes    cartesien ou pas....
     */
    Stream<PairValue> extract(List<ValueExtended> labels, List<ValueExtended> datas, int maxSize);


    // The stream returned by extract is meant to be consumed here, and a Java stream can only be
    // consumed once, so it must not be read before this call.
    DocIndexes collect(Stream<PairValue> collectedStream, DocIndexExtractorImpl impl, String gloupeDocIndexId, Buyer buyer, ThirdPart thirdPart);

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();
}
