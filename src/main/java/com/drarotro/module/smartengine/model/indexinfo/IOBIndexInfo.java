/*
 * Defines the common read view of one extracted index entry and tells Jackson which concrete class
 * to build from the entry's "indexType" value.
 */
package com.drarotro.module.smartengine.model.indexinfo;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.module.smartengine.model.indexinfo.multiple.OBMultipleIndexInfo;
import com.drarotro.module.smartengine.model.indexinfo.single.OBSingleIndexInfo;
import com.drarotro.module.smartengine.model.template.index.indextype.IndexType;

/**
 * The type id is read from the existing indexType property and kept visible, so one value both
 * picks the subclass and is bound into the indexType field; Article and Group map to
 * OBMultipleIndexInfo and the other five names map to OBSingleIndexInfo.
 */
@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "indexType",
		visible = true,
		include = JsonTypeInfo.As.EXISTING_PROPERTY)
@JsonSubTypes({
		@JsonSubTypes.Type(value = OBMultipleIndexInfo.class, name = "Article"),
		@JsonSubTypes.Type(value = OBMultipleIndexInfo.class, name = "Group"),
		@JsonSubTypes.Type(value = OBSingleIndexInfo.class, name = "Date"),
		@JsonSubTypes.Type(value = OBSingleIndexInfo.class, name = "Decimal"),
		@JsonSubTypes.Type(value = OBSingleIndexInfo.class, name = "Barcode"),
		@JsonSubTypes.Type(value = OBSingleIndexInfo.class, name = "Text"),
		@JsonSubTypes.Type(value = OBSingleIndexInfo.class, name = "String")
})
public interface IOBIndexInfo<T extends IndexType> {

	String getIndexID();

	int getIdUnit();

	T getIndexType();

	boolean isLocked();
}
