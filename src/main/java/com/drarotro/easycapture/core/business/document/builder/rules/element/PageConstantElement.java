/*
 * Rule element naming a page position, first or last page, and testing whether an index's page
 * matches it. The element carries the "PageConstantElement" type tag for the BSON discriminator.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.PageConstants;

import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = PageConstantElement.TYPE)
@Getter
@Setter
public class PageConstantElement extends AElementRule
{
    private PageConstants value;

    public static final String TYPE = "PageConstantElement";

    public PageConstantElement(PageConstants value)
    {
        super(TYPE);
        this.value = value;
    }

    public PageConstantElement()
    {
        super(TYPE);
    }

    /**
     * Page numbers are compared as 1-based. Example: with nbTotalPage 5, an info on page 5 matches
     * LastPage and one on page 1 matches FirstPage; in a one-page document page 1 matches both.
     */
    public boolean belongToPage(IndexInfo info, int nbTotalPage)
    {
        if (info == null)
        {
            return false;
        }
        // A null value throws NullPointerException from the switch; a null info already returned
        // false.
        switch (this.value)
        {
        case LastPage:
            return info.getNumPage() == nbTotalPage;
        case FirstPage:
            return info.getNumPage() == 1;
        // Page constants other than FirstPage and LastPage never match.
        default:
            return false;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof PageConstantElement)
        {
            PageConstantElement other = (PageConstantElement)obj;
            return this.value == other.value;
        }
        return false;
    }
}
