/*
 * Rule element naming one detector by ID, the operand that DetectorRule looks up in its
 * detector-result map.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = DetectorElement.TYPE)
@Getter
@Setter
public class DetectorElement extends AElementRule
{
    public static final String TYPE = "DetectorElement";

    private String detectorID;

    public DetectorElement()
    {
        super(TYPE);
    }

    /**
     * The parameter called indexID is stored as detectorID.
     */
    public DetectorElement(String indexID)
    {
        this(indexID, TYPE);
    }

    /**
     * Lets the caller store a different type tag, and equals compares that tag as well.
     */
    public DetectorElement(String indexID, String type)
    {
        super(type);
        this.detectorID = indexID;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof DetectorElement )
        {
            DetectorElement other = (DetectorElement) obj;
            // Null-safe on both the ID and the type, so two elements with null IDs and the same
            // type are equal.
            return Objects.equals(this.detectorID, other.detectorID) && Objects.equals(this.getType(), other.getType());
        }
        return false;
    }
}
