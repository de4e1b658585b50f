package com.drarotro.easycapture.core.business.document.builder.sorter;

import java.util.Comparator;

/**
 * A comparator the processors sort pairs with.
 */
public interface IOBComparator<T> extends Comparator<T> {
}
