/*
 * Persisted record of application-level settings and counters: a database update label, the
 * capture version, the last update time, whether authentication is checked, whether
 * keep-connection is on, a default document type and archive counts. The full constructor rebuilds
 * a stored record. The configuration constructor creates a fresh one: it takes the version from
 * the app.version key, sets the time to now, turns keep-connection off and derives authentication
 * from the host branding. putInitialParams can be called again later to recompute the
 * authentication flag.
 */
package com.drarotro.easycapture.core.model.general;

import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.context.configuration.ApplicationBranding;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.typesafe.config.Config;

import java.util.Date;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@OBSpecialDAORegister
public class AppInformation extends OBRecordableObject {

    /**
     * Both pairs hold the same two strings, so an authentication state and a keep-connection state
     * compare equal when both are on or both are off.
     */
    public static final String AUTHENTICATION_STATE_ACTIVATED = "ACTIVATE";
    public static final String AUTHENTICATION_STATE_DEACTIVATED = "DEACTIVATE";
    public static final String KEEP_CONNEXION_STATE_ACTIVATED = "ACTIVATE";
    public static final String KEEP_CONNEXION_STATE_DEACTIVATED = "DEACTIVATE";

    private String databaseVersion;
    private Date updateDate;
    private String captureVersion;
    private boolean checkAuthentification;
    private boolean enableKeepConnexion;
    private String defaultDocumentType;
    private ArchivedObject archivedObject;

    public AppInformation(boolean checkAuthentification, boolean enableKeepConnexion, ObjectId id, String databaseVersion, Date updateDate,
                          String defaultDocumentType, String captureVersion, ArchivedObject archivedObject) {
        super(id);
        this.checkAuthentification = checkAuthentification;
        this.enableKeepConnexion = enableKeepConnexion;
        this.databaseVersion = databaseVersion;
        this.updateDate = updateDate;
        this.captureVersion = captureVersion;
        this.archivedObject = archivedObject;
        this.defaultDocumentType = defaultDocumentType;
    }

    /**
     * Config.getString throws if app.version is missing or is not a string. The archive counts and
     * the default document type stay null here.
     */
    public AppInformation(HostConfiguration pHostConfiguration, Config playConfiguration) {
        this.enableKeepConnexion = false;
        // Hard-coded update label stamped on every record built from configuration.
        this.databaseVersion = "Update20250205";
        this.captureVersion = playConfiguration.getString("app.version");
        this.updateDate = new Date();
        putInitialParams(pHostConfiguration);
    }

    /**
     * Leaves every field at its default: null references and false flags.
     */
    public AppInformation() {        
    }

    @BsonIgnore
    public void putInitialParams(HostConfiguration hostConfiguration) {
        // Authentication is turned off only when the host branding equals the one
        // ApplicationBranding constant compared here. A null branding throws NullPointerException,
        // because equals is called on it.
        checkAuthentification = !hostConfiguration.getBranding().equals(ApplicationBranding.BERGERLEVRAULT);
    }

    public ArchivedObject getArchivedObject() {
        return this.archivedObject;
    }

    public void setArchivedObject(ArchivedObject archivedObject) {
        this.archivedObject = archivedObject;
    }

    public String getCaptureVersion() {
        return captureVersion;
    }

    public void setCaptureVersion(String captureVersion) {
        this.captureVersion = captureVersion;
    }

    public boolean getCheckAuthentification() {
        return checkAuthentification;
    }

    public void setCheckAuthentification(boolean checkAuthentification) {
        this.checkAuthentification = checkAuthentification;
    }

    public boolean getEnableKeepConnexion() {
        return enableKeepConnexion;
    }

    public void setEnableKeepConnexion(boolean enableKeepConnexion) {
        this.enableKeepConnexion = enableKeepConnexion;
    }

    public String getDefaultDocumentType() {
        return defaultDocumentType;
    }

    public void setDefaultDocumentType(String defaultDocumentType) {
        this.defaultDocumentType = defaultDocumentType;
    }

    public String getDatabaseVersion() {
        return databaseVersion;
    }

    public void setDatabaseVersion(String databaseVersion) {
        this.databaseVersion = databaseVersion;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Gives JSON-like text of the version, the date and the archive counts. The flags and the
     * default document type are left out, and updateDate appears in Date.toString form, not as a
     * JSON date.
     */
    @Override
    public String toString() {
        return "{\"databaseVersion\":\"" + databaseVersion + "\",\"updateDate\":\"" + updateDate +
                "\",\"captureVersion\":\"" + captureVersion + "\",\"archivedObject\":" + archivedObject + "}";
    }
}
