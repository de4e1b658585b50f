/*
 * Rule element holding one PageConstants value, FirstPage or LastPage, with equality decided by
 * that value alone.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public class PageConstantElement extends AElementRule implements IPageConstantElement
{
    private PageConstants value;

    public static final String TYPE = "PageConstantElement";

    public PageConstantElement(PageConstants pPageCount)
    {
        super(TYPE);
        value = pPageCount;
    }

    /**
     * Leaves value null until setValue is called.
     */
    public PageConstantElement(){
        super(TYPE);
    }

    @Override
    public PageConstants getValue()
    {
        return value;
    }

    public void setValue(PageConstants pPageCount)
    {
        value = pPageCount;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Enum values are compared by identity, so two elements with a null value are equal, and
        // any other class yields false.
        if( obj instanceof PageConstantElement)
        {
            PageConstantElement objElement = (PageConstantElement) obj;
            return value == objElement.value;
        }
        return false; // early exit wrong object
    }

}
