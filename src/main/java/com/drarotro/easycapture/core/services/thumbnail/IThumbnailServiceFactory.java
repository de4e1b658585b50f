package com.drarotro.easycapture.core.services.thumbnail;

import com.drarotro.common.IOBContextFactory;

/**
 * The object with this factory provides object with an
 * {@link IThumbnailService} interface
 *
 */
public interface IThumbnailServiceFactory
		extends IOBContextFactory<IThumbnailService>
{

}
