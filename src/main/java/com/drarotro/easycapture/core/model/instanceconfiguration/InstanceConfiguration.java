/*
 * Stored per-instance configuration: actor settings plus defaults for branding, application mode,
 * language and installation, and an optional FTP option. It extends OBRecordableObject, which
 * receives the id from the full constructor. Every field can be replaced through its setter, and
 * doUnCrypt forwards the crypto helper to the FTP option, the only member it touches.
 */
package com.drarotro.easycapture.core.model.instanceconfiguration;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.context.configuration.ApplicationBranding;
import com.drarotro.easycapture.context.configuration.ApplicationInstallation;
import com.drarotro.easycapture.context.configuration.ApplicationMode;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.output.ftp.AFTPOption;

import org.bson.types.ObjectId;

public class InstanceConfiguration extends OBRecordableObject {

    private ActorConfiguration actorConfiguration;
    private ApplicationBranding defaultBranding;
    private ApplicationMode defaultApplicationMode;
    /**
     * Held as a free string; nothing here checks it against ImportationLang or any other list of
     * languages.
     */
    private String defaultLang;
    private ApplicationInstallation defaultInstallation;
    private AFTPOption ftpOption;

    /**
     * Stores each argument as given, so any of them may be null, including pFtpOption, which
     * doUnCrypt tolerates.
     */
    public InstanceConfiguration(ObjectId id, ActorConfiguration actorConfiguration, ApplicationBranding defaultBranding, ApplicationMode defaultApplicationMode, String defaultLang, ApplicationInstallation pDefaultInstallation, AFTPOption pFtpOption ) {
        super(id);
        this.actorConfiguration = actorConfiguration;
        this.defaultBranding = defaultBranding;
        this.defaultLang = defaultLang;
        this.defaultApplicationMode = defaultApplicationMode;
        this.defaultInstallation = pDefaultInstallation;
        this.ftpOption = pFtpOption;
    }

    /**
     * Implicitly calls the base no-arg constructor and leaves every field null except
     * actorConfiguration, which gets a fresh instance so getActorConfiguration does not return
     * null right after this constructor.
     */
    public InstanceConfiguration() {
        this.actorConfiguration = new ActorConfiguration();
    }


    public ActorConfiguration getActorConfiguration() {
        return actorConfiguration;
    }

    public void setActorConfiguration(ActorConfiguration actorConfiguration) {
        this.actorConfiguration = actorConfiguration;
    }

    public ApplicationBranding getDefaultBranding() {
        return defaultBranding;
    }

    public void setDefaultBranding(ApplicationBranding defaultBranding) {
        this.defaultBranding = defaultBranding;
    }


    public ApplicationMode getDefaultApplicationMode() {
        return defaultApplicationMode;
    }

    public void setDefaultApplicationMode(ApplicationMode defaultApplicationMode) {
        this.defaultApplicationMode = defaultApplicationMode;
    }

    public String getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(String defaultLang) {
        this.defaultLang = defaultLang;
    }

    public ApplicationInstallation getDefaultInstallation() {
        return defaultInstallation;
    }

    public void setDefaultInstallation(ApplicationInstallation defaultInstallation) {
        this.defaultInstallation = defaultInstallation;
    }

    public AFTPOption getFtpOption() {
        return ftpOption;
    }

    public void setFtpOption(AFTPOption ftpOption) {
        this.ftpOption = ftpOption;
    }

    /**
     * Skipped when no FTP option is set, so a configuration without FTP can pass through this call
     * unchanged.
     */
    public void doUnCrypt( OBCrypto pCrypto ){
        if(ftpOption!=null){
            ftpOption.doUnCrypt(pCrypto);
        }
    }
}
