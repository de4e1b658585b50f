/*
 * Index that carries an analytical breakdown grid rather than a captured value. It keeps the
 * common fields and leaves formatting, trimming and capture filling empty. Cloning copies the
 * fields.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * The discriminator value equals TYPE, which both constructors pass up, so storage and JSON agree
 * on the subtype.
 */
@BsonDiscriminator(key = "type", value = AnalyticalIndexInfo.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class AnalyticalIndexInfo extends IndexInfo {
    public static final String TYPE = "AnalyticalIndexInfo";


    /**
     * Analytical breakdown grid attached to the index
     */
    private AVentilateGrid ventilateGrid;


    public AnalyticalIndexInfo(String id, int idUnit, String name, int numPage, DocIndexType docIndexType, boolean lockValue, AVentilateGrid pVentilateGrid) {
        super(id, idUnit, name, numPage, docIndexType, lockValue, TYPE);
        ventilateGrid = pVentilateGrid;
    }

    public AnalyticalIndexInfo() {
        super(TYPE);
    }

    public AVentilateGrid getVentilateGrid() {
        return ventilateGrid;
    }

    public void setVentilateGrid(AVentilateGrid ventilateGrid) {
        this.ventilateGrid = ventilateGrid;
    }


    @Override
    public void formatIndex(HostConfiguration hostConfiguration) {
        //No need for AnalyticalIndexInfo
    }

    /**
     * Empty: trimming and capture filling leave the grid unchanged.
     */
    @Override
    public void trimValue() {

    }

    @Override
    public void fillTextPropositionByCapture() {

    }

    @Override
    public AIndexInfo cloneIndex() {
        // The grid is passed by reference, so the clone and the original share one AVentilateGrid.
        return new AnalyticalIndexInfo(getId(), getIdUnit(), getName(), getNumPage(), getDocIndexType(), getLockValue(), getVentilateGrid());
    }

}
