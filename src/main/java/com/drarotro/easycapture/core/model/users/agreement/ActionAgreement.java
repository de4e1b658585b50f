package com.drarotro.easycapture.core.model.users.agreement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = ActionAgreement.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class ActionAgreement extends AAgreement<ActionAgreementType> {

   public static final String TYPE = "ActionAgreement";

   private final String targetID;

   private final String detail;

   @JsonCreator
   public ActionAgreement(final ActionAgreementType agreementType, final String targetID, String detail) {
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
      return visitor.visit(this);
   }
}
