package com.drarotro.easycapture.core.services.output.dms;

import com.drarotro.common.IOBContextFactory;

/**
 * Creates an IOutputDMS bound to a given context.
 */
public interface IOutputDMSFactory extends IOBContextFactory<IOutputDMS> {
}
