/*
 * Builds a file-transfer service from an option set and the host context.
 */
package com.drarotro.common.services.ftp;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.model.output.ftp.AFTPOption;

public interface IFTPServiceFactory {
    IFTPService create(AFTPOption ftpOption, HostContext hostContext);
}
