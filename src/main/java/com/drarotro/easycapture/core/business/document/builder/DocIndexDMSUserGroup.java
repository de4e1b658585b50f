/*
 * Defines an index extractor for DMS user groups on top of the script extractor, with a fixed
 * index type of DMS_USER_GROUP. It stores a DMSUserGroupConfig that is persisted, and a
 * DMSUserGroupList that is kept out of BSON and only set at runtime. Update messages pass through
 * the parent chain first, and only then is the DMS_USER_GROUP_CONFIG key checked here. Around
 * export and import, the config's id is swapped while its metadataID is kept: cleanForExport sets
 * the id to null, and plugExtractorWithEnvironment puts in the id of the target environment.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.type.DisplayState;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.document.builder.usergroup.DMSUserGroupConfig;
import com.drarotro.easycapture.core.business.document.builder.usergroup.DMSUserGroupList;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DMSUserGroupIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.gateway.GatewayList;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * The discriminator value is the TYPE constant, which DocIndexExtractor's Jackson subtype list
 * also uses, so BSON and JSON both map the string "DocIndexDMSUserGroup" to this class.
 */
@BsonDiscriminator(key = "type", value = DocIndexDMSUserGroup.TYPE)
public class DocIndexDMSUserGroup extends DocIndexScriptExtractor
{

    public final static String TYPE = "DocIndexDMSUserGroup";

    /**
     * Persisted. plugExtractorWithEnvironment and cleanForExport replace it with a new instance
     * rather than changing it in place.
     */
    private DMSUserGroupConfig dmsUserGroupConfig;

    /**
     * Runtime-only state that is never written to BSON, so after loading it stays null until
     * setDmsUserGroupList is called.
     */
    @BsonIgnore
    private DMSUserGroupList dmsUserGroupList;


    public DocIndexDMSUserGroup(final String id, final String docIndexName, final boolean isActivated, boolean isMandatory, final String javascriptCode,
                                final List<ARuleIndexExpression> ruleIndexExpressionList,
                                DisplayState displayState, Long timeout, boolean allowLock, final java.util.List<String> targetGateways, OBJSEngine engine, final DMSUserGroupConfig dmsUserGroupConfig)
    {
        // The index type is forced to DMS_USER_GROUP whatever the caller wants, and the other
        // arguments go to DocIndexScriptExtractor unchanged.
        super (id, docIndexName, isActivated, isMandatory, DocIndexType.DMS_USER_GROUP, javascriptCode, null, ruleIndexExpressionList, displayState, timeout, allowLock, targetGateways, engine);

        this.dmsUserGroupConfig = dmsUserGroupConfig;
    }

    /**
     * The no-argument constructor sets only the type string, and every other field is filled in
     * later through setters.
     */
    public DocIndexDMSUserGroup()
    {
        super (TYPE);
    }

    public DMSUserGroupConfig getDmsUserGroupConfig() {
        return dmsUserGroupConfig;
    }

    public void setDmsUserGroupConfig(DMSUserGroupConfig dmsUserGroupConfig) {
        this.dmsUserGroupConfig = dmsUserGroupConfig;
    }

    @BsonIgnore
    public DMSUserGroupList getDmsUserGroupList() {
        return dmsUserGroupList;
    }

    @BsonIgnore
    public void setDmsUserGroupList(DMSUserGroupList dmsUserGroupList) {
        this.dmsUserGroupList = dmsUserGroupList;
    }

    @Override
    public void updateFromOtherExtractor(final DocIndexExtractor pOther)
    {
        // An extractor of another class is ignored completely, so even the base fields are not
        // copied from it.
        if (!(pOther instanceof  DocIndexDMSUserGroup)) return;
        super.updateFromOtherExtractor(pOther);
        // Only the reference is assigned, so both extractors share the same config object after
        // the copy.
        dmsUserGroupConfig = ((DocIndexDMSUserGroup)pOther).dmsUserGroupConfig;

    }


    @Override
    public DocumentIndexInfo buildIndexInfo(int numPage, OBIndexInfoSource pSource, DetectionUnitSource pMarker, DetectionUnitSource pValue)
    {
        // The index info is built from this extractor's id, name and index type, together with the
        // page and detection units the caller passes in.
        return new DMSUserGroupIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, getDocIndexType(), false, pSource, null);
    }

    @Override
    protected boolean updateMe(final IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {

        // The parent classes get the message first, and if one of them applied it, the config key
        // is not checked.
        if (super.updateMe(pMessage, parent))
            return true;

        if (pMessage.isAbout(IndexUpdateMessageKey.DMS_USER_GROUP_CONFIG, DMSUserGroupConfig.class))
        {
            // If the value is equal to the current config, false is returned so the caller sees no
            // change.
            if (Objects.equals(this.dmsUserGroupConfig, pMessage.value))
                return false;

            this.dmsUserGroupConfig = (DMSUserGroupConfig)  pMessage.value;
            return true;
        }

        return false;
    }

    @Override
    public void plugExtractorWithEnvironment(GatewayList gl, String dmsConfigID) {
        super.plugExtractorWithEnvironment(gl, dmsConfigID);

        // A null or empty dmsConfigID leaves the config as it is.
        if (dmsConfigID != null && !dmsConfigID.isEmpty())
        {
            if (getDmsUserGroupConfig() != null)
            {
                // A new config is built with the environment's id and the metadataID that was
                // already there, but only if a config exists.
                setDmsUserGroupConfig(new DMSUserGroupConfig(dmsConfigID, getDmsUserGroupConfig().metadataID()));
            }
        }
    }

    @Override
    public void cleanForExport() {
        super.cleanForExport();
        // A missing config stays null. Otherwise the id is cleared so the export carries only the
        // metadataID, which plugExtractorWithEnvironment can later pair with a new id.
        if (getDmsUserGroupConfig() != null)
        {
            setDmsUserGroupConfig(new DMSUserGroupConfig(null, getDmsUserGroupConfig().metadataID()));
        }
    }
}
