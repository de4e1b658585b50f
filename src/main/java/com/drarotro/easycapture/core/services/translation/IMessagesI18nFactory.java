package com.drarotro.easycapture.core.services.translation;

import com.drarotro.common.IOBContextFactory;

/**
 * The object with this factory provide an {@link IMessagesI18n} interface
 *
 */
public interface IMessagesI18nFactory extends IOBContextFactory<IMessagesI18n>
{

}
