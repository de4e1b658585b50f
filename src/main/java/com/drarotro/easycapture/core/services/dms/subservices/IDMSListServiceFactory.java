/*
 * Factory type for IDMSListService, built on IOBParamContextFactory with a list of DMSConfig as
 * its parameter.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.drarotro.common.IOBParamContextFactory;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

import java.util.List;

public interface IDMSListServiceFactory extends IOBParamContextFactory<IDMSListService, List<DMSConfig>> {}
