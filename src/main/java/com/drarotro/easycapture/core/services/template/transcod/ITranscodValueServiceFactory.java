/*
 * Typed factory: it binds IOBContextFactory to ITranscodValueService and adds nothing.
 */
package com.drarotro.easycapture.core.services.template.transcod;

import com.drarotro.common.IOBContextFactory;

public interface ITranscodValueServiceFactory extends IOBContextFactory<ITranscodValueService> {

}
