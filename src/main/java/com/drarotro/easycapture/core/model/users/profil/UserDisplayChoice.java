package com.drarotro.easycapture.core.model.users.profil;

import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * This class implements the user database recording mechanism for UserDisplayChoice
 * @param <T> the type of the value related to the key
 */
@BsonDiscriminator(key = "type")
public abstract class UserDisplayChoice<T> extends OBPairValue<UserDisplayChoiceID, T> implements IUserDisplayChoice<T> {
    //necessary for user database record
    private String type;

    /**
     * pType must equal the subclass's discriminator value, or the stored record cannot be mapped
     * back to that subclass.
     */
    public UserDisplayChoice(final UserDisplayChoiceID pKey, final T pValue, final String pType) {
        super(pKey, pValue);
        type = pType;
    }

    /**
     * Leaves the key and value unset; this form exists for deserialisation, which fills them in
     * afterwards.
     */
    public UserDisplayChoice(final String pType) {
        type = pType;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(final String pType) {
        this.type = pType;
    }

    @Override
    public UserDisplayChoiceID getKey() {
        return super.getKey();
    }

    @Override
    public void setKey(final UserDisplayChoiceID pKey) {
        super.setKey(pKey);
    }

    @Override
    public T getValue() {
        return super.getValue();
    }

    @Override
    public void setValue(final T pValue) {
        super.setValue(pValue);
    }
}
