/*
 * Exposes a value's text, its bounding rectangle, and the rectangle covering a character range,
 * keeping the zone out of JSON and BSON serialization.
 */
package com.drarotro.easycapture.core.model.sourceinformation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public interface ISourceInformationValue {
    
    String text();
    
    Rectangle getSubTextZone(int offsetBegin, int OffsetEnd);
    
    @JsonIgnore
    @BsonIgnore
    Rectangle getZone();
 
}
