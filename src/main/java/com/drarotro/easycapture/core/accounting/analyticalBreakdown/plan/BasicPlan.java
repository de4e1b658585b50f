/*
 * Concrete plan whose sections are plain Section values, with a mandatory flag, a deep-copying
 * copy constructor, and insertion and lookup keyed by section code.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key="type", value = BasicPlan.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class BasicPlan extends APlan<Section> {

    public static final String TYPE = "BasicPlan";
    public BasicPlan(List<Section> sections, String code, String name, boolean pMandatoryPlan) {
        super(TYPE, sections, code, name);
        this.mandatoryPlan = pMandatoryPlan;
    }


    public BasicPlan()
    {
        super(TYPE);
    }


    public BasicPlan(String code, String name) {
        this(new ArrayList<>(), code, name, false);
    }

    /**
     * Each section is copied through Section's copy constructor, so edits to the copy's sections
     * do not reach the source. A null list stays null.
     */
    public BasicPlan(BasicPlan pBasicPlan) {
        this(pBasicPlan.getSections() != null
                        ? pBasicPlan.getSections().stream().map(Section::new).collect(Collectors.toList())
                        : null,
                pBasicPlan.getCode(),
                pBasicPlan.getName(),
                pBasicPlan.mandatoryPlan);
    }

    /**
     * False unless set through the four-argument constructor, the copy constructor or
     * setMandatoryPlan.
     */
    private boolean mandatoryPlan;

    /**
     * Replaces any section with the same code and also drops every section whose code is null,
     * then appends pSection last. The list is created if absent.
     */
    public void addSection(Section pSection) {
        if (pSection == null) return;

        if (getSections() == null)
            setSections(new ArrayList<>());
        var sections= getSections();
        sections.removeIf(p -> p.getCode() == null || p.getCode().equals(pSection.getCode()));
        sections.add(pSection);
    }

    public boolean getMandatoryPlan() {
        return mandatoryPlan;
    }

    public void setMandatoryPlan(boolean mandatoryPlan) {
        this.mandatoryPlan = mandatoryPlan;
    }

    @JsonIgnore
    @BsonIgnore
    public Section getSection(String sectionCode) {
        if (getSections() == null || sectionCode == null) return null;
        for (Section section : getSections())
            if (sectionCode.equals(section.getCode()))
                return section;
        return null;
    }

}
