/*
 * Holds a value together with its raw text, the Rectangle area where it was found and a page
 * number. It is tagged "DetectedValueInfo" for both BSON and JSON.
 */
package com.drarotro.easycapture.core.model.part.value;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "DetectedValueInfo")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class DetectedValueInfo extends ValueInfo {

    /**
     * This is passed to the superclass as the type, so it matches the BSON discriminator value.
     */
    public static final String TYPE = "DetectedValueInfo";

    private Rectangle rectangle;
    private int page;

    public DetectedValueInfo(String pLinkerID, String pValue,String pRawValue, Rectangle pRectangle, int pPage) {
        super(TYPE, pLinkerID, pValue, pRawValue);
        this.page = pPage;
        this.rectangle = pRectangle;
    }

    /**
     * This no-argument constructor leaves rectangle null and page 0 until the setters are called.
     */
    public DetectedValueInfo() {
        super(TYPE);
    }

    /**
     * This returns the stored Rectangle through its IOBZone type, which Rectangle must implement
     * for this to compile.
     */
    public IOBZone getRectangle() {
        return rectangle;
    }

    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
