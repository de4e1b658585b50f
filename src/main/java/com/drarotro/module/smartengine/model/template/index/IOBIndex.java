package com.drarotro.module.smartengine.model.template.index;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.module.smartengine.model.template.index.indextype.IndexType;
import com.drarotro.module.smartengine.model.template.index.multiple.OBArticleIndex;
import com.drarotro.module.smartengine.model.template.index.multiple.OBGroupIndex;
import com.drarotro.module.smartengine.model.template.index.single.OBBarcodeIndex;
import com.drarotro.module.smartengine.model.template.index.single.OBDateIndex;
import com.drarotro.module.smartengine.model.template.index.single.OBDecimalIndex;
import com.drarotro.module.smartengine.model.template.index.single.OBStringIndex;
import com.drarotro.module.smartengine.model.template.index.single.OBTextIndex;

/**
 * Index Interface with all the generic functions.
 * An index is an element in the OCR result to be extracted. Indexes can be of several types, such as string, date,
 * number, .... This structure is very important in order to convert and adapt the information from the OCR engine.
 * The different types of index are detailed below.
 * Jackson is used to automatically convert everything into JSON.
 * In addition, @JsonTypeInfo is used to be able to convert JSON into Object (it decodes the class that should be used
 * to store the data.
 * @param <T> Template of the type of the result for the index.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property  = "indexType",
        include = JsonTypeInfo.As.EXISTING_PROPERTY
    )
@JsonSubTypes({
    // Each name here must equal the value of a SingleIndexType or MultipleIndexType constant,
    // because indexType is both the type id and a real property.
    @JsonSubTypes.Type(value = OBArticleIndex.class, name="Article"),
    @JsonSubTypes.Type(value = OBGroupIndex.class, name="Group"),
    @JsonSubTypes.Type(value = OBDateIndex.class, name="Date"),
    @JsonSubTypes.Type(value = OBDecimalIndex.class, name="Decimal"),
    @JsonSubTypes.Type(value = OBBarcodeIndex.class, name="Barcode"),
    @JsonSubTypes.Type(value = OBTextIndex.class, name="Text"),
    @JsonSubTypes.Type(value = OBStringIndex.class, name="String")
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface IOBIndex<T extends IndexType> {

    /**
     * Unique identifier of the index.
     */
    String getIndexID();

    /**
     * Type of the index : SingleIndexType or MultipleIndexType
     */
    T getIndexType();

    /**
     * Say if the index is mandatory to be found or not.
     */
    boolean getMandatory();

}
