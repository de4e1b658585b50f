/*
 * Base of the agreement records that are stored and sent as JSON, each holding a type constant
 * fixed at construction. The "type" discriminator selects UserAgreement or ActionAgreement when
 * reading, and each subclass answers the visitor with its own overload.
 */
package com.drarotro.easycapture.core.model.users.agreement;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = UserAgreement.class, name = "UserAgreement"),
    @JsonSubTypes.Type(value = ActionAgreement.class, name = "ActionAgreement"),

})
public abstract class AAgreement<T extends IAgreementType> extends OBTypedObject implements IAgreementVisitor{
   // Set once in the constructor; through IAgreementType it supplies the log message key.
   private final T agreementType;

   public AAgreement(String type, T agreementType) {
      super(type);
      this.agreementType = agreementType;
   }

   public T getAgreementType() {
      return agreementType;
   }
}
