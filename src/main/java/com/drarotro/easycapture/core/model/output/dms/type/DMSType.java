/*
 * Concrete DMS type carrying plain DMSMetadata entries, built either from JSON through Jackson or
 * from an id alone.
 */
package com.drarotro.easycapture.core.model.output.dms.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;

import java.util.List;

public class DMSType extends ADMSType<DMSMetadata>
{
    /**
     * Jackson calls this constructor with the JSON properties named in each annotation; the parent
     * constructor turns null builder lists into empty lists.
     */
    @JsonCreator
    public DMSType(@JsonProperty("idType")             String idType,
                   @JsonProperty("nameType")           String nameType,
                   @JsonProperty("metadatas")          List<DMSMetadata> metadatas,
                   @JsonProperty("enableAutoArchive")  boolean enableAutoArchive,
                   @JsonProperty("folderPathBuilder")  List<VarcharConstantElement> folderPathBuilder,
                   @JsonProperty("nameBuilder")        List<VarcharConstantElement> nameBuilder,
                   @JsonProperty("dmsSourcePathFolder")DMSFolder dmsSourcePathFolder)
    {
        super(idType, nameType, metadatas, enableAutoArchive, folderPathBuilder, nameBuilder, dmsSourcePathFolder);
    }
    /**
     * Creates a type with only an id: no name or metadata, auto-archive off, empty builder lists
     * and no source folder.
     */
    public DMSType(String idType)
    {
        this(idType, null, null, false, null, null, null);
    }
}
