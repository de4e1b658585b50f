/*
 * Types of agreement a user gives; the single constant reports its log message key.
 */
package com.drarotro.easycapture.core.model.users.agreement;

public enum UserAgreementType implements IAgreementType{
   ACCOUNTING_SCHEDULED_EXPORT;

   @Override
   public String getLogMessageID() {
      return "log.agreement.user.accounting.scheduled.export";
   }
}
