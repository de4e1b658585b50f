/*
 * Abstract base for index descriptions, tagged "IndexInfo" in a "type" property for both BSON and
 * Jackson; every constructor hands a type string to AIndexInfo.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key="type",value="IndexInfo")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property="type")
public abstract class IndexInfo extends AIndexInfo {

	public static final String TYPE = "IndexInfo";
   
	public static final int DEFAULT_ID_UNIT = 1;
	
	public IndexInfo(String id, int idUnit, String name, int numPage, DocIndexType docIndexType, boolean lockValue, String pType) {
		super(id, idUnit,name,numPage,docIndexType, lockValue, pType);
	}

    /**
     * Subclasses pass their own type name here instead of TYPE.
     */
    public IndexInfo(String pType) {
    	super(pType);
    }

    /**
     * Empty constructor
     */
    public IndexInfo() {
       // Uses TYPE so a bare instance carries the same tag the discriminator annotation writes.
       super(TYPE);
    }
	
 
	
    
}
