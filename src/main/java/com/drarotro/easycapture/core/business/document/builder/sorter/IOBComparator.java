package com.drarotro.easycapture.core.business.document.builder.sorter;

import java.util.Comparator;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * A comparator the processors sort pairs with; stored with the "type" of its class.
 */
@BsonDiscriminator(key = "type")
public interface IOBComparator<T> extends Comparator<T> {
}
