/*
 * Factory type that ties IOBContextFactory to IThirdPartService and adds no members.
 */
package com.drarotro.easycapture.core.services.corporate.thirdpart;

import com.drarotro.common.IOBContextFactory;

public interface IThirdPartServiceFactory extends IOBContextFactory<IThirdPartService> { };
