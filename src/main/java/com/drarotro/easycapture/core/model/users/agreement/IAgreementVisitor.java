/*
 * Visitor letting callers handle each agreement subclass without casts.
 */
package com.drarotro.easycapture.core.model.users.agreement;

public interface IAgreementVisitor {

   <T> T visit(Visitor<T> visitor);

   interface Visitor<T>{

      T visit(ActionAgreement agreement);

      T visit(UserAgreement agreement);
   }
}
