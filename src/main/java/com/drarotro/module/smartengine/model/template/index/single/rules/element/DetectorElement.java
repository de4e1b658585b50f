/*
 * Rule element that names a detector by its identifier, where equality needs both the identifier
 * and the element type to match.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

import java.util.Objects;

public class DetectorElement extends AElementRule implements IDetectorElement
{
    public static final String TYPE = "DetectorElement";

    private String detectorID;

    public DetectorElement(){
        super(TYPE);
    }

    public DetectorElement(String pIndexID)
    {
        this(pIndexID, TYPE);
    }

    /**
     * Lets a caller supply a type other than TYPE; the single-argument constructor delegates here
     * with TYPE.
     */
    public DetectorElement(String pIndexID, String pType)
    {
        super(pType);
        detectorID = pIndexID;
    }

    @Override
    public String getDetectorID()
    {
        return detectorID;
    }

    public void setDetectorID(String pIndexID)
    {
        detectorID = pIndexID;
    }

    @Override
    public boolean equals(Object obj)
    {
        if( obj instanceof DetectorElement)
        {
            DetectorElement  objElement = (DetectorElement ) obj;
            // Objects.equals makes null identifiers and null types compare equal to each other
            // instead of throwing.
            return Objects.equals(detectorID, objElement.detectorID)
                    && Objects.equals(getType(), objElement.getType());
        }
        return false; // early exit wrong object
    }
}
