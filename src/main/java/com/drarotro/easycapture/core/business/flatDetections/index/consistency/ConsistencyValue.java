/*
 * Mutable pair of an external data table and a consistency result, with a clone that copies each
 * part.
 */
package com.drarotro.easycapture.core.business.flatDetections.index.consistency;

import com.drarotro.easycapture.core.model.scripts.result.JSE_Consistency_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Datatable;

public class ConsistencyValue{
    private JSE_Datatable externalDatas;
    private JSE_Consistency_Result consistencyResult;
    public ConsistencyValue(){

    }
    public ConsistencyValue(JSE_Datatable externalDatas, JSE_Consistency_Result consistencyResult){
        this.externalDatas = externalDatas;
        this.consistencyResult= consistencyResult;
    }

    public JSE_Datatable getExternalDatas() {
        return externalDatas;
    }

    public void setExternalDatas(JSE_Datatable externalDatas) {
        this.externalDatas = externalDatas;
    }

    public JSE_Consistency_Result getConsistencyResult() {
        return consistencyResult;
    }

    public void setConsistencyResult(JSE_Consistency_Result consistencyResult) {
        this.consistencyResult = consistencyResult;
    }

    @Override
    public ConsistencyValue clone(){
        // Each non-null part is copied through its own clone() and a null part stays null, so the
        // copy holds its own references, which the setters on either object replace independently.
        return new ConsistencyValue((externalDatas==null)?null:externalDatas.clone(), (consistencyResult==null)?null:consistencyResult.clone());
    }
}
