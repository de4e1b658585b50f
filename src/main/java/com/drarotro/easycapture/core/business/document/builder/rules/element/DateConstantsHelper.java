/*
 * Turns a DateConstants value into a Joda DateTime.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.DateConstants;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.joda.time.DateTime;

public class DateConstantsHelper
{
    private DateConstantsHelper()
    {
        // Utility class, not meant to be instantiated
    }

    @JsonIgnore
    @BsonIgnore
    public static DateTime getDateTime(DateConstants constant)
    {
        // A null constant throws NullPointerException from the switch; every other value reaches
        // default and yields the current instant in the JVM default time zone.
        switch (constant)
        {
            default: return DateTime.now();
        }
    }
}
