/*
 * Runs the FTP service over TLS. The client is built as an FTPSClient in implicit or explicit
 * mode, as the options set. After the shared connect and login, data transfers are switched to
 * protection level private.
 */
package com.drarotro.common.services.ftp;

import com.drarotro.easycapture.core.model.output.ftp.FTPSOption;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

public class FTPSService extends FTPService {

    private final FTPSOption ftpsOption;
    private FTPSClient ftpsClient;

    public FTPSService(final FTPSOption ftpsOption) {
        super(ftpsOption);
        this.ftpsOption = ftpsOption;
    }

    @Override
    protected FTPClient createClient() {
        // Kept in its own field so openConnexion can send the FTPS-only commands.
        this.ftpsClient = new FTPSClient(this.ftpsOption.getIsImplicit());

        return this.ftpsClient;
    }

    @Override
    public void openConnexion() throws OBFTPException {
        super.openConnexion();

        try {
            // PBSZ 0 has to be sent before PROT; "P" asks the server to encrypt data transfers.
            ftpsClient.execPBSZ(0);
            ftpsClient.execPROT("P");
        } catch (final IOException pexception) {
            throw new OBFTPException("Can not set ftps connection options", pexception);
        }
    }
}
