/*
 * Factory contract that produces an agreement visitor service from a host context plus the acting
 * user.
 */
package com.drarotro.easycapture.core.services.agreement;

import com.drarotro.common.IOBParamContextFactory;
import com.drarotro.easycapture.core.model.users.OBUser;

public interface IAgreementVisitorServiceFactory extends IOBParamContextFactory<IAgreementVisitorService, OBUser> {
}
