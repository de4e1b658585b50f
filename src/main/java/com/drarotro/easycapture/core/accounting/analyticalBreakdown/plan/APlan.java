/*
 * Common shape of an analytical plan: a code, a name and a list of sections whose element type is
 * fixed by the subclass. The "type" property chooses BasicPlan or PlanModel in both BSON and
 * Jackson, and subclasses pass their type string up through the constructor. isEmpty and isSame
 * are kept out of BSON, and isEmpty out of JSON too, so neither is stored as a field.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = BasicPlan.class, name = "BasicPlan"),
        @JsonSubTypes.Type(value = PlanModel.class, name = "PlanModel")
})
public abstract class APlan<T> extends OBTypedObject {


    // Omitted from JSON when null or empty.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<T> sections;
    private String code;
    private String name;


    public APlan(String type, List<T> sections, String code, String name) {
        super(type);
        this.sections = sections;
        this.code = code;
        this.name = name;
    }

    public APlan(String type) {
        super(type);
    }

    public APlan() {
        super();
    }

    public List<T> getSections() {
        return sections;
    }

    public void setSections(List<T> sections) {
        this.sections = sections;
    }


    public String getCode() {
        return code;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @BsonIgnore
    @JsonIgnore
    public boolean isEmpty() {
        return sections == null || sections.isEmpty();
    }

    // Plans match on name and code only, with null treated as an empty string, so a plan with a
    // null code matches one whose code is empty. Sections are not compared.
    @BsonIgnore
    public boolean isSame(APlan pPlan) {
        if (pPlan == null) return false;
        var nameToCompare = name != null ? name : "";
        var planNameToCompare = pPlan.name != null ? pPlan.name : "";
        var codeToCompare = code != null ? code : "";
        var planCodeToCompare = pPlan.code != null ? pPlan.code : "";
        return nameToCompare.equals(planNameToCompare) && codeToCompare.equals(planCodeToCompare);
    }



}
