/*
 * Concrete single index entry: the shared fields from OBIndexInfo plus marker and value detection
 * units and the value's source, all set through the constructor and replaceable through setters.
 */
package com.drarotro.module.smartengine.model.indexinfo.single;

import com.drarotro.module.smartengine.model.indexinfo.OBIndexInfo;
import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;

public class OBSingleIndexInfo extends OBIndexInfo<SingleIndexType> implements IOBSingleIndexInfo {

    private IOBDetectionUnit marker;
    private IOBDetectionUnit value;
    /**
     * Null when the object comes from the no-arg constructor, not NONE, so readers must check for
     * null as well as for NONE.
     */
    private OBIndexInfoSource source;

    public OBSingleIndexInfo(String indexID, int idUnit, SingleIndexType indexType,boolean locked, IOBDetectionUnit marker, IOBDetectionUnit value,OBIndexInfoSource source) {
        super(indexID,idUnit,indexType,locked);
        this.marker = marker;
        this.value = value;
        this.source = source;
    }

    /**
     * Leaves every reference null and the id unit at 0; Jackson can still reach this private
     * constructor by reflection and then fill the fields through the setters.
     */
    private OBSingleIndexInfo(){
        this(null,0,null,false,null,null,null);
    }

    @Override
    public IOBDetectionUnit getMarker() {
        return marker;
    }

    public void setMarker(IOBDetectionUnit marker) {
        this.marker = marker;
    }


    @Override
    public IOBDetectionUnit getValue() {
        return value;
    }

    public void setValue(IOBDetectionUnit value) {
        this.value = value;
    }

    @Override
    public OBIndexInfoSource getSource() {
        return source;
    }

    public void setSource(OBIndexInfoSource source) {
        this.source = source;
    }
}
