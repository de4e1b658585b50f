/*
 * Distributes amounts by section: it keeps a list of section groups next to the grids it inherits.
 * Groups are added or found either by their details or by name, and sections are found by group
 * name plus code. createVentilateGridFromIndexValue turns a text value into a one-model grid that
 * gives 100 percent to each group's matching section combination. groupSections can be null, so
 * each method checks it or creates it on first use.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

/**
 * The same "type" key and TYPE value let both BSON and JSON pick this subclass, and TYPE is also
 * passed to the superclass.
 */
@BsonDiscriminator(key = "type", value = VentilationBySection.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class VentilationBySection extends AAnalyticalBreakdown
{
    public static final String TYPE = "VentilationBySection";
    private List<GroupSection> groupSections;

    public VentilationBySection(ObjectId pId, List<AVentilateGrid> pGrids, String pBuyerSellerId, List<GroupSection> pGroupSections)
    {
        super(pId, TYPE,pGrids, pBuyerSellerId);
        this.groupSections = pGroupSections;
    }

    public VentilationBySection(String pBuyerSellerId)
    {
        super(null, TYPE,new ArrayList<>(), pBuyerSellerId);
        this.groupSections = new ArrayList<>();
    }

    /**
     * Leaves groupSections null, which the methods below tolerate.
     */
    public VentilationBySection()
    {
        super(TYPE);
    }

    public List<GroupSection> getGroupSections()
    {
        return groupSections;
    }

    public void setGroupSections(List<GroupSection> pGroupSections)
    {
        this.groupSections = pGroupSections;
    }

    /**
     * Matches through GroupSection.isSame and returns the first hit, or null when nothing matches
     * or the list is null.
     */
    private GroupSection getGroupSection(GroupSectionDetails pGroupSectionDetails)
    {
        if(groupSections != null)
        {
            for(GroupSection groupSection : groupSections)
            {
                if(groupSection.isSame(pGroupSectionDetails))
                {
                    return groupSection;
                }
            }
        }
        return null;
    }

    @Override
    public AVentilateGrid createVentilateGridFromIndexValue(String txt)
    {
        if(groupSections == null)
        {
            return null;
        }
        // Each group adds at most one combination for txt, and groups with no match are dropped;
        // with three groups of which two match, the model holds two combinations.
        List<SectionCombination> sectionCombinations = groupSections.stream().map(gs -> gs.getSectionCombination(txt)).filter(Objects::nonNull).collect(Collectors.toList());
        if(sectionCombinations.isEmpty())
        {
            return null;
        }
        // The grid gets no id and one model that assigns the whole 100 percent to the collected
        // combinations together.
        return new VentilateGridBySection(null, Collections.singletonList(new MultipleSectionModel(sectionCombinations, ISectionModelValue.TYPEVALUE.PERCENT, 100D)));
    }

    public void addGroupSection(GroupSectionDetails pGroupSectionDetails, Section[] pSection)
    {
        if(pGroupSectionDetails == null || pSection == null)
        {
            return;
        }
        if(groupSections == null)
        {
            groupSections = new ArrayList<>();
        }
        // Reusing a group found by isSame means repeated calls with equal details append sections
        // to one group instead of creating duplicates.
        GroupSection groupSection = getGroupSection(pGroupSectionDetails);
        if(groupSection == null)
        {
            groupSection = new GroupSection(pGroupSectionDetails, new ArrayList<>());
            groupSections.add(groupSection);
        }
        groupSection.addSection(pSection);
    }

    /**
     * Add a group section if not already exist, return the pGroupSection or the existing one.
     * @param pGroupSection the group to add
     * @return the group section added or already exist
     */
    public GroupSection addGroupSection(GroupSection pGroupSection)
    {
        // A name is required because duplicates are detected by name here, not by isSame as in the
        // other overload.
        if(pGroupSection == null || pGroupSection.getGroupSectionDetails() == null || pGroupSection.getGroupSectionDetails().getName() == null)
        {
            return null;
        }
        if(groupSections == null)
        {
            groupSections = new ArrayList<>();
        }
        // Groups whose details are null are skipped and never count as duplicates.
        for(GroupSection groupSection : groupSections)
        {
            if(groupSection.getGroupSectionDetails() != null && pGroupSection.getGroupSectionDetails().getName().equals(groupSection.getGroupSectionDetails().getName()))
            {
                return groupSection;
            }
        }
        // The caller's own instance is stored, so comparing the returned reference with the
        // argument shows whether it was added or an existing group won.
        groupSections.add(pGroupSection);
        return pGroupSection;
    }

    public GroupSection getGroupByName(String pGroupName)
    {
        // An empty name is treated as not found.
        if(pGroupName == null || pGroupName.isEmpty() || groupSections == null)
        {
            return null;
        }
        for(GroupSection g : groupSections)
        {
            if(g.getGroupSectionDetails() != null && pGroupName.equals(g.getGroupSectionDetails().getName()))
            {
                return g;
            }
        }
        return null;
    }

    public SectionCombination getSectionByCode(String sectionGroup, String sectionCode)
    {
        GroupSection groupSection = getGroupByName(sectionGroup);
        return groupSection == null ? null : groupSection.getSectionCombination(sectionCode);
    }

    public VentilateGridBySection getGridByName(String gridName)
    {
        if(gridName == null || getGrids() == null)
        {
            return null;
        }
        // The predicate admits only VentilateGridBySection instances, which the cast relies on,
        // and takes the first one whose name equals gridName.
        return (VentilateGridBySection) ListOperationUtils.firstOrDefault(getGrids(), g -> g instanceof VentilateGridBySection && gridName.equals(g.getName()));
    }

}
