/*
 * Holds the settings of one Sage connection (server, database, login, password and company name)
 * together with a list of document mappings. crypt and unCrypt replace the password in place
 * through the OBCrypto they are given. clone makes a copy that keeps the settings but not the
 * mappings.
 */
package com.drarotro.easycapture.core.accounting.plugins.sage;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.OMDocumentMapping;

import java.util.ArrayList;
import java.util.List;

public class SageOMConnection {

    private String serverName;
    private String databaseName;
    private String login;
    private String password;
    private String spcCompanyName;
    /**
     * Stays null after the no-argument constructor until it is set, and removeDocumentType checks
     * for that.
     */
    private List<OMDocumentMapping> mappings;

    public SageOMConnection(String serverName, String databaseName, String login, String password,
            String spcCompanyName, List<OMDocumentMapping> mappings) {
        this.serverName = serverName;
        this.databaseName = databaseName;
        this.login = login;
        this.password = password;
        this.spcCompanyName = spcCompanyName;
        this.mappings = mappings;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public SageOMConnection() {
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * No flag records whether the password is already encrypted, so each call transforms the
     * current value again, and calls must alternate with unCrypt.
     */
    public void crypt(OBCrypto obCrypto) {
        password = obCrypto.encrypt(password);
    }

    public void unCrypt(OBCrypto obCrypto) {
        password = obCrypto.decrypt(password);
    }

    public List<OMDocumentMapping> getMappings() {
        return mappings;
    }

    public void setMappings(List<OMDocumentMapping> mappings) {
        this.mappings = mappings;
    }

    public String getSpcCompanyName() {
        return spcCompanyName;
    }

    public void setSpcCompanyName(String spcCompanyName) {
        this.spcCompanyName = spcCompanyName;
    }

    @Override
    public SageOMConnection clone() {
        // The copy gets a new empty list, so its mappings start empty and later changes to it
        // never touch this object's mappings.
        return new SageOMConnection(serverName, databaseName, login, password, spcCompanyName,new ArrayList<>());
    }

    public boolean removeDocumentType(String pDocumentTypeID) {
        if (mappings != null && pDocumentTypeID != null) {
            // Returns true only when at least one mapping matched. equals is called on the given
            // id, so a mapping with a null document type is simply kept.
            return mappings.removeIf(m -> pDocumentTypeID.equals(m.getDocumentType()));
        } else {
            return false;
        }
    }
    
    
}
