/*
 * Holds a DMS document type: its id, display name, a list of metadata entries of type M, and
 * optional auto-archive settings (a flag, folder-path and name element lists, and a source
 * folder). Subclasses fix M, and looking up metadata by DMS name scans that list ignoring case.
 * configureDMSRenameRule copies the auto-archive settings from a DMSType onto this object and
 * leaves the id, name and metadata alone. The full constructor guarantees non-null builder lists,
 * while the no-argument constructor leaves every field unset.
 */
package com.drarotro.easycapture.core.model.output.dms.type;

import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ADMSType<M extends DMSMetadata>
{
    private String                     idType;
    private String                     nameType;
    private List<M>      metadatas;

    // Autoarchive options
    private transient boolean enableAutoArchive;
    private transient List<VarcharConstantElement> folderPathBuilder; // optional: can be empty
    private transient List<VarcharConstantElement> nameBuilder; // optional : can be empty
    private transient DMSFolder dmsSourcePathFolder; // optional: can be null

    public ADMSType(String idType, String nameType, List<M> metadatas,
                    boolean enableAutoArchive,
                    List<VarcharConstantElement> folderPathBuilder,
                    List<VarcharConstantElement> nameBuilder,
                    DMSFolder dmsSourcePathFolder)
    {
        this.idType             = idType;
        this.nameType           = nameType;
        this.metadatas          = metadatas;
        this.enableAutoArchive  = enableAutoArchive;
        this.folderPathBuilder  = folderPathBuilder;
        this.nameBuilder        = nameBuilder;
        this.dmsSourcePathFolder= dmsSourcePathFolder;
        // Null builder lists become empty mutable lists, so callers can iterate them after full
        // construction; metadatas is left null here and is handled by getMetadatas.
        if (this.folderPathBuilder == null) {
            this.folderPathBuilder = new ArrayList<>();
        }
        if (this.nameBuilder == null) {
            this.nameBuilder = new ArrayList<>();
        }
    }

    public ADMSType() {}

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getNameType() {
        return nameType;
    }

    public void setNameType(String nameType) {
        this.nameType = nameType;
    }

    /**
     * Returns an immutable empty list when unset, so anything adding elements must go through
     * addMetadata, which creates the backing list first.
     */
    public List<M> getMetadatas() {
        if (metadatas == null)
            return Collections.emptyList();
        return metadatas;
    }

    public void setMetadatas(List<M> metadatas) {
        this.metadatas = metadatas;
    }

    public void addMetadata(M metadata)
	{
        // Null entries are ignored, and duplicates are appended without any check.
        if (metadata != null) {
            if (metadatas == null)
                metadatas = new ArrayList<>();
            getMetadatas().add(metadata);
        }
    }

    /**
     * Returns the first entry whose DMS name equals pName ignoring case, so "Invoice" finds
     * "INVOICE"; a null or empty name, or no match, gives null.
     */
    public M getMetadataByDMSName(final String pName)
	{
        if(getMetadatas() == null || pName == null || pName.isEmpty()) {
            return null;
        }
		for (M metadataBind : getMetadatas()) {
            if(pName.equalsIgnoreCase(metadataBind.getNameDMSMetadata())) {
                return metadataBind;
            }
		}
		return null;
	}

    public boolean getEnableAutoArchive() {
        return enableAutoArchive;
    }

    public void setEnableAutoArchive(boolean enableAutoArchive) {
        this.enableAutoArchive = enableAutoArchive;
    }

    public List<VarcharConstantElement> getFolderPathBuilder() {
        return folderPathBuilder;
    }

    public void setFolderPathBuilder(List<VarcharConstantElement> folderPathBuilder) {
        this.folderPathBuilder = folderPathBuilder;
    }

    public List<VarcharConstantElement> getNameBuilder() {
        return nameBuilder;
    }

    public void setNameBuilder(List<VarcharConstantElement> nameBuilder) {
        this.nameBuilder = nameBuilder;
    }

    public DMSFolder getDmsSourcePathFolder() {
        return dmsSourcePathFolder;
    }

    public void setDmsSourcePathFolder(DMSFolder dmsSourcePathFolder) {
        this.dmsSourcePathFolder = dmsSourcePathFolder;
    }

    /**
     * Assigns the DMSType's own list and folder references, so both objects then share the same
     * builder lists; a null dmsType throws NullPointerException.
     */
    public void configureDMSRenameRule(final DMSType dmsType)
    {
        setDmsSourcePathFolder( dmsType.getDmsSourcePathFolder() );
        setEnableAutoArchive( dmsType.getEnableAutoArchive() );
        setFolderPathBuilder( dmsType.getFolderPathBuilder() );
        setNameBuilder( dmsType.getNameBuilder() );
    }
}
