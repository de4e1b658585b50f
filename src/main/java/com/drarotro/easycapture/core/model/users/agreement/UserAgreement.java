/*
 * An agreement given by a user, such as to a scheduled accounting export, stamped with a date.
 */
package com.drarotro.easycapture.core.model.users.agreement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonProperty;

@BsonDiscriminator(key = "type", value = UserAgreement.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class UserAgreement extends AAgreement<UserAgreementType>{

   public static final String TYPE = "UserAgreement";

   @JsonCreator
   @BsonCreator
   public UserAgreement(
         final @BsonProperty("agreementType") UserAgreementType agreementType,
         final @BsonProperty("date") Date date
   ) {
      // TYPE is passed as the discriminator so it matches the @BsonDiscriminator value above.
      super(TYPE, agreementType);
      // defaults to the current date when none is given
      this.date = date == null ? new Date() : date;
   }

   /**
    * Never null once constructed, so readers of getDate need no null check.
    */
   public final Date date;

   public Date getDate() {
      return date;
   }

   @Override
   public <T> T visit(final Visitor<T> visitor) {
      // Double dispatch to the UserAgreement overload.
      return visitor.visit(this);
   }
}
