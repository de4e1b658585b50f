/*
 * Contract for agreement type enums: supplies the log message key.
 */
package com.drarotro.easycapture.core.model.users.agreement;

public interface IAgreementType {
   String getLogMessageID();
}
