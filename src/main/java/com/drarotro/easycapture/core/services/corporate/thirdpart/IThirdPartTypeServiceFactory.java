/*
 * Factory type that ties IOBContextFactory to IThirdPartTypeService and adds no members.
 */
package com.drarotro.easycapture.core.services.corporate.thirdpart;

import com.drarotro.common.IOBContextFactory;

public interface IThirdPartTypeServiceFactory extends IOBContextFactory<IThirdPartTypeService> { };
