/*
 * Abstract base for rules that compute one index from a list of rule elements. It keeps two
 * derived ID lists built from those elements: the IDs of every IndexElement it reads, and those
 * same IDs plus its own indexID. The full constructor, setElementsRule and setIndexID each rebuild
 * both lists. An object made with the type-only constructor has no lists until one of those
 * setters runs. isRuleValid checks that every listed ID appears among the document's index infos
 * before handing off to the subclass's isRuleValidApply, and isIndexUsed and filterUsedIndexInfo
 * query the same list.
 */
package com.drarotro.easycapture.core.business.document.builder.rules;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.IndexElement;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Jackson writes and reads the concrete subtype's logical name under the "type" property.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type")
public abstract class ARuleIndex extends ARule<AElementRule>
{
    /**
     * Unique identifier of the index
     */

    private String indexID;

    private boolean canBeIgnored;

    /**
     * IDs of the IndexElement entries, in element order, with duplicates kept.
     */
    private List<String> usedIndexIDToCalculate;

    /**
     * Same IDs with this rule's own indexID appended last, so validation also requires the rule's
     * own index to be present.
     */
    private List<String> usedIndexID;

    public ARuleIndex(String name, String type, String indexID, List<AElementRule> elementsRule, boolean canBeIgnored)
    {
        super(name, type, elementsRule);
        this.indexID = indexID;
        this.canBeIgnored = canBeIgnored;
        // Runs after indexID is assigned because usedIndexID includes it.
        refreshUsedIds();
    }

    public ARuleIndex(String pType)
    {
        // Does not build the ID lists; setElementsRule or setIndexID must run before isRuleValid,
        // isIndexUsed or filterUsedIndexInfo are used.
        super(pType);
    }

    @Override
    public void setElementsRule(List<AElementRule> elementsRule)
    {
        super.setElementsRule(elementsRule);
        refreshUsedIds();
    }

    private void refreshUsedIds()
    {
        usedIndexIDToCalculate = computeIndexIDToCalculate();
        // Copies into a new ArrayList so the appended own ID stays out of usedIndexIDToCalculate,
        // and because Collections.emptyList from the null case rejects add.
        usedIndexID = new ArrayList<>(usedIndexIDToCalculate);
        usedIndexID.add(indexID);
    }

    private List<String> computeIndexIDToCalculate()
    {
        if (getElementsRule() == null)
        {
            return Collections.emptyList();
        }

        List<String> idxToCalculate = new ArrayList<>();

        for (AElementRule elementRule : getElementsRule())
        {
            if (elementRule instanceof IndexElement)
            {
                idxToCalculate.add(((IndexElement) elementRule).getIndexID());
            }
        }
        return idxToCalculate;
    }

    /**
     * Each used ID is looked up linearly in indexInfos. Example: usedIndexID [A, B, self] with
     * infos holding only A and self means B is missing, so the result is validWithoutAllElements
     * and isRuleValidApply never runs.
     */
    public boolean isRuleValid(List<DocumentIndexInfo> indexInfos, boolean validWithoutAllElements)
    {
        // We parse all index used
        for (String usedID : usedIndexID)
        {
            boolean found = false;
            // We search if the used index is present in the document
            for(DocumentIndexInfo indexInfo : indexInfos)
            {
                if(indexInfo.getId().equals(usedID))
                {
                    found = true;
                    break;
                }
            }
            // If the current index is used in the rule but isn't present in the document, we ignore it
            if(!found)
            {
                // Returns on the first missing ID without checking the rest.
                return validWithoutAllElements;
            }
        }
        // We apply the rule on the document
        return isRuleValidApply(indexInfos);
    }

    /**
     * Derived from the elements, so it is kept out of JSON and BSON and rebuilt on load through
     * the setters.
     */
    @JsonIgnore
    @BsonIgnore
    public List<String> getUsedIndexIDToCalculate()
    {
        return usedIndexIDToCalculate;
    }

    protected abstract boolean isRuleValidApply(List<DocumentIndexInfo> indexes);

    public boolean isIndexUsed(String pIndexID)
    {
        for (String elementIDS : usedIndexID )
        {
            if(elementIDS.equals(pIndexID))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the input order and keeps every info whose ID matches, including repeated IDs.
     */
    public List<DocumentIndexInfo> filterUsedIndexInfo(List<DocumentIndexInfo> indexes)
    {
        List<DocumentIndexInfo> filteredIdx = new ArrayList<>();
        for (DocumentIndexInfo index : indexes)
        {
            if(usedIndexID.contains(index.getId()))
            {
                filteredIdx.add(index);
            }
        }
        return filteredIdx;
    }

    public boolean getCanBeIgnored()
    {
        return canBeIgnored;
    }

    public void setCanBeIgnored(boolean canBeIgnored)
    {
        this.canBeIgnored = canBeIgnored;
    }

    public String getIndexID()
    {
        return indexID;
    }

    public void setIndexID(String indexID)
    {
        this.indexID = indexID;
        // Rebuilds the lists so the appended own ID follows the new value.
        refreshUsedIds();
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof ARuleIndex))
        {
            return false;
        }
        // Two rules are equal only if the parent comparison passes and the indexIDs match, null
        // included.
        return super.equals(obj) && Objects.equals(indexID,((ARuleIndex) obj).indexID );
    }

}
