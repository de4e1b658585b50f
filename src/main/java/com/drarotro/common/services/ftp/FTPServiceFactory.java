/*
 * Picks the service implementation from the runtime class of the options. Only SFTP also receives
 * the host context, and any other option type gets null.
 */
package com.drarotro.common.services.ftp;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.model.output.ftp.AFTPOption;
import com.drarotro.easycapture.core.model.output.ftp.FTPOption;
import com.drarotro.easycapture.core.model.output.ftp.FTPSOption;
import com.drarotro.easycapture.core.model.output.ftp.SFTPOption;

import javax.inject.Inject;

public class FTPServiceFactory implements IFTPServiceFactory {

    @Inject
    public FTPServiceFactory() {
    }

    @Override
    public IFTPService create(AFTPOption ftpOption, HostContext hostContext) {
        // FTPSOption must be tested first: FTPSService passes it to FTPService's constructor as an
        // FTPOption, so it would also match the next branch.
        if (ftpOption instanceof FTPSOption) return new FTPSService((FTPSOption) ftpOption);
        else if (ftpOption instanceof FTPOption) return new FTPService((FTPOption) ftpOption);
        else if (ftpOption instanceof SFTPOption)
            return new SFTPService((SFTPOption) ftpOption, hostContext);
        return null;
    }
}
