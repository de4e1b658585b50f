package com.drarotro.easycapture.core.input;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;

import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Mapping class to easy deserialization of input way in json or in bson (from mongoDB) from/to pojo
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = DMSFolderInputWay.class, name = DMSFolderInputWay.TYPE),
        @JsonSubTypes.Type(value = LocalFolderInputWay.class, name = LocalFolderInputWay.TYPE),
        @JsonSubTypes.Type(value = DirectUploadInputWay.class, name = DirectUploadInputWay.TYPE),
        @JsonSubTypes.Type(value = GatewayInputWay.class, name = GatewayInputWay.TYPE),
        @JsonSubTypes.Type(value = OBProductInputWay.class, name = OBProductInputWay.TYPE)})
public abstract class InputWay implements IOBRecordableTypedObject {
    // Holds the same value as the subclass TYPE constant, which each constructor passes in.
    private String type;

    /* ------------------------------------------------------------------------------------------------------------------
     * Constructor
     * ------------------------------------------------------------------------------------------------------------------
     */
    public InputWay(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /* ------------------------------------------------------------------------------------------------------------------
     * Inputway methods
     * ------------------------------------------------------------------------------------------------------------------
     */

    /**
     * @return the path where the document come from
     */
    public abstract String getPath();

    /**
     * @return how the input way is named in the logs: its path unless a subclass says otherwise
     */
    @JsonIgnore
    @BsonIgnore
    public String getLogID() {
        return getPath();
    }

    /**
     * @param path the path to compare with
     * @return true if the given path is not empty and matches this input way's path once cleaned
     */
    public boolean isSamePath(String path) {
        // An empty or null argument is never a match, even when this input way's own path is also
        // empty or null.
        return path != null && !path.isEmpty() &&
                DataUtil.cleanPath(getPath()).equals(DataUtil.cleanPath(path));
    }

    /* ------------------------------------------------------------------------------------------------------------------
     * Static method
     * ------------------------------------------------------------------------------------------------------------------
     */

    /**
     * Builds the input way matching the bean: a DMS folder input way when the bean has a DMS output id,
     * a local folder input way otherwise.
     *
     * @param pBean the document bean
     * @param pInputSource the source path or DMS folder id
     * @return the input way, or null if the bean is null
     */
    public static InputWay getInputWay(DocumentBean pBean, String pInputSource) {
        if (pBean == null) return null;

        // getDocumentOutputs() must not be null here, or this line throws a NullPointerException.
        if (pBean.getDocumentOutputs().getIDDMS() != null && !pBean.getDocumentOutputs().getIDDMS().isEmpty()) {
            // pInputSource is read as a DMS folder id on this branch and as a file system path on
            // the other.
            return new DMSFolderInputWay(new DMSFolder(pInputSource, null), null);
        } else {
            return new LocalFolderInputWay(pInputSource);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so a DMS folder and a local folder with the same
        // path are never equal.
        if (o == null || getClass() != o.getClass()) return false;
        InputWay inputWay = (InputWay) o;
        // Equality is by subclass and cleaned path only: two local folders with the same path are
        // equal whatever their other fields.
        return inputWay.isSamePath(getPath());
    }

    @Override
    public int hashCode() {
        // Hashes only the type, so equal objects always share a hash, and every input way of one
        // subclass falls in the same bucket.
        return Objects.hash(type);
    }
}
