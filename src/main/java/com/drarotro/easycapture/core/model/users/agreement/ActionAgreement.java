/*
 * An agreement to one action, holding its action type, the identifier of the target it concerns
 * and a detail string.
 */
package com.drarotro.easycapture.core.model.users.agreement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonProperty;

@BsonDiscriminator(key = "type", value = ActionAgreement.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class ActionAgreement extends AAgreement<ActionAgreementType> {

   public static final String TYPE = "ActionAgreement";

   private final String targetID;

   private final String detail;

   /**
    * Jackson and the BSON codec both rebuild the object through this constructor, so each property
    * name must match the stored field name or that value comes back null.
    */
   @JsonCreator
   @BsonCreator
   public ActionAgreement(@BsonProperty("agreementType") final ActionAgreementType agreementType,
         @BsonProperty("targetID") final String targetID, @BsonProperty("detail") String detail) {
      // TYPE is passed as the discriminator so it matches the @BsonDiscriminator value above.
      super(TYPE, agreementType);
      this.targetID = targetID;
      this.detail = detail;
   }

   public String getTargetID() {
      return targetID;
   }

   public String getDetail() {
      return detail;
   }

   @Override
   public <T> T visit(final Visitor<T> visitor) {
      // Double dispatch: calls the Visitor overload for ActionAgreement.
      return visitor.visit(this);
   }
}
