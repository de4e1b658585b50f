/*
 * Metadata for a user or group choice, adding a restriction flag, user and group restriction lists
 * and a default value. The no-argument constructor chains to the id constructor, which chains to
 * the full one with DocIndexType.DMS_USER_GROUP, not mandatory, no restriction, empty lists and a
 * null default, so a decoded instance starts from those defaults before setters run.
 */
package com.drarotro.easycapture.core.model.output.dms.metadatas;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.Collections;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "DMSMetadataUserGroup")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class DMSMetadataUserGroup extends DMSMetadata {

    public static final String TYPE = "DMSMetadataUserGroup";

    private boolean hasRestrictedUsers;
    private List<String> userRestriction;
    private List<String> groupRestriction;
    private String defaultValue;

    public DMSMetadataUserGroup(String idDMSMetadata, String nameDMSMetadata, DocIndexType docIndexType, boolean mandatory, boolean hasRestrictedUsers, List<String> userRestriction, List<String> groupRestriction, String defaultValue) {
        super(idDMSMetadata, nameDMSMetadata, docIndexType, mandatory, TYPE);
        this.hasRestrictedUsers = hasRestrictedUsers;
        this.userRestriction = userRestriction;
        this.groupRestriction = groupRestriction;
        this.defaultValue = defaultValue;
    }

    /**
     * Collections.emptyList cannot be added to, so callers wanting entries must supply a new list
     * through the setter.
     */
    public DMSMetadataUserGroup(String idDMSMetadata){
        this(idDMSMetadata, null, DocIndexType.DMS_USER_GROUP, false, false, Collections.emptyList(), Collections.emptyList(),null);
    }

    public DMSMetadataUserGroup(){
        // The cast names the single-String constructor as the target, giving a null id.
        this((String) null);
    }

    public boolean getHasRestrictedUsers() {return hasRestrictedUsers;}
    public void setHasRestrictedUsers(boolean hasRestrictedUsers) {this.hasRestrictedUsers = hasRestrictedUsers;}
    public List<String> getUserRestriction() {return userRestriction;}
    public void setUserRestriction(List<String> userRestriction) {this.userRestriction = userRestriction;}
    public List<String> getGroupRestriction() {return groupRestriction;}
    public void setGroupRestriction(List<String> groupRestriction) {this.groupRestriction = groupRestriction;}
    public String getDefaultValue() {return defaultValue;}
    public void setDefaultValue(String defaultValue) {this.defaultValue = defaultValue;}


}
