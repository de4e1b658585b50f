/*
 * Base record for an analytical breakdown: a buyer ID plus a list of ventilation grids, persisted
 * through BSON and JSON, with the "type" property choosing the concrete class. Jackson maps that
 * property to VentilationByPlan or VentilationBySection. Callers add grids one at a time through
 * addGrid, which replaces any grid with the same name.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableTypedObject;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = VentilationByPlan.class, name = "VentilationByPlan"),
        @JsonSubTypes.Type(value = VentilationBySection.class, name = "VentilationBySection")
})
public class AAnalyticalBreakdown extends OBRecordableTypedObject {

    private List<AVentilateGrid> grids;
    private String buyerID;


    public AAnalyticalBreakdown(ObjectId id, String type, List<AVentilateGrid> grids, String buyerID) {
        super(id,type);
        this.grids = grids;
        this.buyerID = buyerID;
    }

    public AAnalyticalBreakdown(String type) {
        super(type);
    }

    public AAnalyticalBreakdown() {
    }

    public String getBuyerID() {
        return buyerID;
    }


    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    public List<AVentilateGrid> getGrids() {
        return grids;
    }

    public void setGrids(List<AVentilateGrid> grids) {
        this.grids = grids;
    }

    // A null grid is ignored, and the list is created only when first needed. Before appending,
    // every grid whose name is null or equals the new grid's name is dropped. So adding a grid
    // named "North" twice leaves one, and the new grid always ends up last.
    public void addGrid(AVentilateGrid ventilateGrid) {
        if (ventilateGrid == null) return;
        if (this.grids == null)
            this.grids = new ArrayList<>();
        this.grids.removeIf(p -> p.getName() == null || p.getName().equals(ventilateGrid.getName()));
        this.grids.add(ventilateGrid);
    }


    public AVentilateGrid createVentilateGridFromIndexValue(String txt) {
        return null;
    }
}
