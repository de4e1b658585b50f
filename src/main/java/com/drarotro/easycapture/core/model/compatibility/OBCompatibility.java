/*
 * Holds one compatibility record, stored under an id passed to the recordable base class: a
 * branding, an application, a list of versions and a url. Jackson builds it through the annotated
 * constructor. The no-argument constructor and the setters serve code that fills the fields one at
 * a time.
 */
package com.drarotro.easycapture.core.model.compatibility;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.easycapture.context.configuration.ApplicationBranding;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.general.OBVersion;

import java.util.List;

import org.bson.types.ObjectId;

public class OBCompatibility extends OBRecordableObject {

    private ApplicationBranding branding;
    private CompatibilityApp application;
    private List<OBVersion> versions;
    private String url;

    /**
     * Jackson maps incoming properties onto these parameters in one call, and the id goes to the
     * base class before any field is set.
     */
    @JsonCreator
    public OBCompatibility(ObjectId id, ApplicationBranding branding, CompatibilityApp application, List<OBVersion> versions, String url) {
        super(id);
        this.branding = branding;
        this.application = application;
        this.versions = versions;
        this.url = url;
    }

    /**
     * Leaves every field null until the setters run.
     */
    public OBCompatibility() {

    }

    public CompatibilityApp getApplication() {
        return application;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this record.
     */
    public List<OBVersion> getVersions() {
        return versions;
    }

    public String getUrl() {
        return url;
    }

    public ApplicationBranding getBranding() {
        return branding;
    }

    public void setBranding(ApplicationBranding branding) {
        this.branding = branding;
    }

    public void setApplication(CompatibilityApp application) {
        this.application = application;
    }

    /**
     * Keeps the caller's list reference rather than a copy, and null is accepted.
     */
    public void setVersions(List<OBVersion> versions) {
        this.versions = versions;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
