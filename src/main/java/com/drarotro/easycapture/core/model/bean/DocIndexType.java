/*
 * Lists the value types a document index can have and maps them to the types used for DMS links
 * and by the smart engine.
 */
package com.drarotro.easycapture.core.model.bean;

import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public enum DocIndexType {
    DATE, VARCHAR, DECIMAL, NUMERIC, TEXT, BARCODE, ARTICLE_LINE, GROUP, KEYWORD, UNKNOWN, FAKE, CONSISTENCY, DMS_USER_GROUP;

    /**
     * The returned array leaves out UNKNOWN and FAKE, and a new array is built on each call.
     */
    @BsonIgnore
    public static DocIndexType[] getRealTypes() {
        return new DocIndexType[]{DATE, VARCHAR, DECIMAL, NUMERIC, TEXT, BARCODE, ARTICLE_LINE, GROUP, KEYWORD, CONSISTENCY, DMS_USER_GROUP};
    }

    /**
     * KEYWORD and BARCODE become VARCHAR, and every other value maps to itself.
     */
    public DocIndexType forDMSLink() {
        switch (this) {
            case KEYWORD:
            case BARCODE:
                return DocIndexType.VARCHAR;
            default:
                return this;
        }
    }

    public SingleIndexType toSmartEngineType() {
        SingleIndexType type = null;
        switch (this) {
            case DATE:
                type = SingleIndexType.Date;
                break;
            case DECIMAL:
            case NUMERIC:
                type = SingleIndexType.Decimal;
                break;
            case VARCHAR:
                type = SingleIndexType.String;
                break;
            case BARCODE:
                type = SingleIndexType.Barcode;
                break;
            // Every remaining value, including ARTICLE_LINE, GROUP, UNKNOWN and FAKE, maps to
            // Text. Because NUMERIC and DECIMAL both map to Decimal, the original type cannot be
            // recovered from the result.
            default:
                type = SingleIndexType.Text;
        }
        return type;
    }

}
