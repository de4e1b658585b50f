/*
 * Represents one piece of barcode content as a word whose text is its stored string, wrapped in
 * parentheses when its symbol is FNC1. Zone-based queries ignore the area given and act on the
 * whole content.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Un mot est un groupe de lettre 
 * Element contient une liste de mot
 * 
 *
 */
@OBSpecialDAORegister
public class RBarcodeContent extends RWord {

    /**
     * Only FNC1 changes the text output; the constructors that take no symbol set NONE.
     */
    private SYMBOL symbol;
    
    public RBarcodeContent(Rectangle prectangle, String pelements, RBarcodeContent.SYMBOL symbol) {
        super(prectangle, pelements);
        this.symbol = symbol;
    }
    
    public RBarcodeContent(Rectangle prectangle, String pelements) {
        super(prectangle, pelements);
        this.symbol = SYMBOL.NONE;
    }
    
    public RBarcodeContent() {
        super();
        this.symbol = SYMBOL.NONE;
    }

    /**
     * Any rectangle yields the whole content text, because the area is not consulted.
     */
    @Override
    public String text(Rectangle area) {
        return text();
    }

    @Override
    public String text() {
        // Example: an element "01" gives "(01)" with FNC1 and "01" with NONE.
        if(symbol == SYMBOL.FNC1) {
            return "(" + getElement() + ")";
        }else {
            return getElement();
        }
    }

    /**
     * Getter of symbol
     * @return the symbol
     */
    public SYMBOL getSymbol() {
        return symbol;
    }

    /**
     * Setter of symbol
     * @param symbol the symbol to set
     */
    public void setSymbol(SYMBOL symbol) {
        this.symbol = symbol;
    }
    
    public static enum SYMBOL {
        NONE,
        FNC1;    
    }

    /**
     * The whole object is returned for any zone, since this content counts as a single word.
     */
    @Override
    @JsonIgnore
    @BsonIgnore
    public RWord getWordOfZone(IOBZone area) {
        return this;
    }
}
