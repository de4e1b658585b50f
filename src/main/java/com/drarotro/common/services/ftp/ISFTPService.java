/*
 * Contract for saving a given file as the know-host file, deleting it, and retrieving it; saving
 * may throw IOException.
 */
package com.drarotro.common.services.ftp;

import java.io.File;
import java.io.IOException;

public interface ISFTPService {
    void saveKnowHostFile(File tempKnowHostFile) throws IOException;
    void deleteKnowHostFile();
    File getKnowHostFile();
}
