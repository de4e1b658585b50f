/*
 * Boolean-valued display choice whose type field and BSON discriminator both equal TYPE, so stored
 * and JSON records map back to this class.
 */
package com.drarotro.easycapture.core.model.users.profil;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * This class implements the user database recording mechanism for UserDisplayChoice of type boolean
 */
@BsonDiscriminator(key = "type", value=UserDisplayChoiceBool.TYPE)
public class UserDisplayChoiceBool extends UserDisplayChoice<Boolean> {
    /**
     * The BSON discriminator annotation, the interface's Jackson subtype name and both
     * constructors all use this value.
     */
    public static final String TYPE="UserDisplayChoiceBool";

    public UserDisplayChoiceBool(final UserDisplayChoiceID pKey, final boolean pValue) {
        super(pKey, pValue, TYPE);
    }

    public UserDisplayChoiceBool() {
        super(TYPE);
    }

    @Override
    public Boolean getValue() {
        return super.getValue();
    }

    @Override
    public void setValue(final Boolean pValue) {
        super.setValue(pValue);
    }
}
