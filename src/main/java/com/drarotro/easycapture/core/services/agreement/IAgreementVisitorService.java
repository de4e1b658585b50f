/*
 * Binds the agreement visitor to Void, so its visits produce no result.
 */
package com.drarotro.easycapture.core.services.agreement;

import com.drarotro.easycapture.core.model.users.agreement.IAgreementVisitor;

public interface IAgreementVisitorService extends IAgreementVisitor.Visitor<Void> {
}
