/*
 * Binds a DMS type to a document type id and holds DMSMetadataBind entries that link capture
 * fields to DMS metadata. It can be seeded from a DMSType, copying its id, name and auto-archive
 * settings, and it filters its bindings by capture field index. An optional saveDMSOptions flag
 * has three states, and null is read as false.
 */
package com.drarotro.easycapture.core.model.output.dms.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class DMSTypeBind extends ADMSType<DMSMetadataBind>
{
    public DMSTypeBind(String idType, String nameType, String docType, List<DMSMetadataBind> metadatas,
                       boolean enableAutoArchive, List<VarcharConstantElement> folderPathBuilder, List<VarcharConstantElement> nameBuilder,
                       DMSFolder dmsSourcePathFolder, Boolean saveDMSOptions)
    {
        super(idType, nameType, metadatas, enableAutoArchive, folderPathBuilder, nameBuilder, dmsSourcePathFolder);
        this.docType = docType;
        this.saveDMSOptions = saveDMSOptions;
    }

    public DMSTypeBind(final DMSType pDMSType, final String pDocTypeID)
    {
        // Starts with a fresh mutable metadata list instead of the DMSType's metadata and leaves
        // saveDMSOptions null; the builder lists stay shared with pDMSType.
        this(pDMSType.getIdType(), pDMSType.getNameType(), pDocTypeID, new ArrayList<>(),
                pDMSType.getEnableAutoArchive(), pDMSType.getFolderPathBuilder(),
                pDMSType.getNameBuilder(), pDMSType.getDmsSourcePathFolder(), null);
    }

    public DMSTypeBind() {}

    private String docType;
    /**
     * Left out of JSON output when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Boolean saveDMSOptions;

    public String getDocType() {
        return docType;
    }
    public void setDocType(String docType) {
        this.docType = docType;
    }

    /**
     * Retourne les métadonnées utilisée dans la définition de la classe documentaire.
     * Il est safe d'appeler cette méthode avec un @Nullable
     * @param pCaptureIDIndex
     * @return Retourne tous les métadonnées équivalent du DMS
     */
    public List<DMSMetadataBind> getMetadatas(final String pCaptureIDIndex)
    {
        // A null or empty index yields an empty list. Otherwise the whole id must match, so for
        // index "TOTAL" the ids "TOTAL", "TOTAL_SUM" and "TOTAL_3" are kept while "TOTAL_X" and
        // "SUBTOTAL" are dropped; entries with a null id are skipped.
        if(getMetadatas() == null || pCaptureIDIndex == null || pCaptureIDIndex.isEmpty()) {
            return Collections.emptyList();
        }
        // Garde l'index lui-même et ses variantes suffixées (_MULTI, _SUM, _<n>)
        return getMetadatas().stream()
                .filter(m -> ( m.getIdCaptureField() != null && m.getIdCaptureField().matches("^" + pCaptureIDIndex + "((_MULTI+)|(_SUM+)|(_[0-9]+))?$") ) )
                .collect(Collectors.toList() );
    }

    @BsonIgnore
    @JsonIgnore
    public boolean shouldSaveDMSOptions() {
        // Null counts as false, so only an explicit true asks for the options to be saved.
        return saveDMSOptions != null && saveDMSOptions;
    }

    /**
     * These accessors are hidden from the BSON POJO codec; shouldSaveDMSOptions gives callers the
     * plain boolean view.
     */
    @BsonIgnore
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean getSaveDMSOptions() {
        return saveDMSOptions;
    }

    @BsonIgnore
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public void setSaveDMSOptions(Boolean saveDMSOptions) {
        this.saveDMSOptions = saveDMSOptions;
    }
}
