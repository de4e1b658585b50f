package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Une ligne est un ensemble de mot. 
 * Un mot est un groupe de lettre 
 * Element qui contient une liste de lettre Une lettre est element contient une image et une probabilité / lettre
 * 
 *
 */
public class RBarcode extends ARLine<RBarcodeContent> {

    private String format;

    /**
     * Construire une Box d'une Ligne 
     * @param rectangle
     * @param element
     * @param format
     */
    public RBarcode(Rectangle rectangle, List<RBarcodeContent> element, String format) {
        super(rectangle, element);
        this.format = format;
    }
    
    public RBarcode() {
        super();
    }

    /**
     * Getter of format
     * @return the format
     */
    public String getFormat() {
        return format;
    }

    /**
     * Setter of format
     * @param format the format to set
     */
    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public String getTextOfZone(Rectangle area) {
        // Barcode content has no spaces between its parts, unlike line text. The area is ignored,
        // so all content is returned.
        return getElement().stream().map(RWord::text).collect(Collectors.joining());
    }
    
}
