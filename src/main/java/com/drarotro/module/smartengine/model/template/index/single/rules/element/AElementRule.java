package com.drarotro.module.smartengine.model.template.index.single.rules.element;

/**
 * Base of the rule elements: holds the type string that {@link IAElementRule} uses as the JSON
 * discriminator; each subclass passes its own TYPE constant.
 */
public abstract class AElementRule implements IAElementRule
{
    private String type;

    public AElementRule(String pType)
    {
        type = pType;
    }

    @Override
    public String getType()
    {
        return type;
    }

    /**
     * Changing the type changes the subtype the element is read back as.
     */
    public void setType(String pType)
    {
        type = pType;
    }
}
