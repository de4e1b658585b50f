/*
 * Read-only snapshot of server facts sent to clients as JSON under capitalized property names. The
 * constructor pulls these facts from the stored app record, the host configuration and the
 * authentication context. Where a source is missing it uses an empty string, zero or a default
 * enum, so the object can be built from null inputs. All fields are final and have only getters.
 */
package com.drarotro.easycapture.core.model.general;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ApplicationInstallation;
import com.drarotro.easycapture.context.configuration.ApplicationMode;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.model.compatibility.OBCompatibility;
import com.drarotro.easycapture.core.model.licence.LicenceMode;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;

import java.util.List;

public class InfoServerWrapper {

    @JsonProperty("Version")
    private final String version;

    @JsonProperty("Branding")
    private final String branding;

    @JsonProperty("PriorFileLimitation")
    private final int priorFileLimitation;

    @JsonProperty("NbDecimal")
    private final int nbDecimal;

    @JsonProperty("ShortDateFormat")
    private final String shortDateFormat;

    @JsonProperty("DateTimeFormat")
    private final String dateTimeFormat;

    @JsonProperty("Compatibilities")
    private final List<OBCompatibility> compatibilities;

    @JsonProperty("ApplicationInstallation")
    private final ApplicationInstallation applicationInstallation;

    @JsonProperty("LicenceMode")
    private final LicenceMode licenceMode;

    @JsonProperty("ApplicationMode")
    private final ApplicationMode applicationMode;

    /**
     * hostContext and appInformation may be null. The compatibilities and the installation are
     * stored as given, which may also be null.
     */
    public InfoServerWrapper(HostContext hostContext, AppInformation appInformation, ApplicationInstallation pApplicationInstallation, List<OBCompatibility> compatibilities) {
        // App Information
        this.version = appInformation != null ? appInformation.getCaptureVersion() : "";
        this.applicationInstallation = pApplicationInstallation;
        // Host Configuration
        HostConfiguration hostConfiguration = hostContext != null ? hostContext.getHostConfiguration() : null;
        if (hostConfiguration != null) {
            this.branding = hostConfiguration.getBranding() != null ? hostConfiguration.getBranding().getDisplayName() : "";
            this.priorFileLimitation = hostConfiguration.getPriorFileLimitation();
            // Only the configuration and its branding are null-checked. A configuration whose
            // display settings, or their decimal or date parts, are null makes these chained calls
            // throw NullPointerException.
            this.nbDecimal = hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal();
            this.shortDateFormat = hostConfiguration.getHostConfigurationDisplay().getDisplayDate().getShortDateFormat();
            this.dateTimeFormat = hostConfiguration.getHostConfigurationDisplay().getDisplayDate().getDateTimeFormat();
            this.applicationMode = hostConfiguration.getApplicationMode();
        } else {
            this.branding = "";
            this.priorFileLimitation = 0;
            this.nbDecimal = 0;
            this.shortDateFormat = "";
            this.dateTimeFormat = "";
            this.applicationMode = ApplicationMode.VIDEOCODAGE;
        }
        // Mode offre
        LicencesInfo licencesInfo = hostContext != null && hostContext.getAuthenticationContext() != null ? hostContext.getAuthenticationContext().getLicencesInfo() : null;
        this.licenceMode = licencesInfo != null && licencesInfo.isAdvancedMode() ? LicenceMode.ADVANCED : LicenceMode.STANDARD;
        // Compatibility
        this.compatibilities = compatibilities;
    }

    public String getVersion() {
        return version;
    }

    public String getBranding() {
        return branding;
    }

    public int getPriorFileLimitation() {
        return priorFileLimitation;
    }

    public int getNbDecimal() {
        return nbDecimal;
    }

    public List<OBCompatibility> getCompatibilities() {
        return compatibilities;
    }

    public String getShortDateFormat() {
        return shortDateFormat;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public ApplicationInstallation getApplicationInstallation() {
        return applicationInstallation;
    }

    public LicenceMode getLicenceMode() {
        return licenceMode;
    }

    public ApplicationMode getApplicationMode() {
        return applicationMode;
    }
}
