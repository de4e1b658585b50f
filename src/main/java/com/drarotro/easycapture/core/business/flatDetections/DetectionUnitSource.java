/*
 * Extends DetectionUnit with where a detected text came from: the raw source value, the text
 * proposed by capture, and a value state. Constructors chain down to the four-argument form, and
 * updateTextFromDMS lets an external DMS value override the detected text. The state goes through
 * getters and setters marked @JsonIgnore and @BsonIgnore, so Jackson and the BSON POJO codec skip
 * it.
 */
package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@OBSpecialDAORegister
public class DetectionUnitSource extends DetectionUnit {

    /**
     * Defaults to an empty string, not null, and is reset to empty when a DMS value replaces the
     * text.
     */
    private String sourceValue = "";

    private String textPropositionByCapture = "";

    private ValueExtended.VALUE_STATE state = ValueExtended.VALUE_STATE.NONE;


    public DetectionUnitSource() {};

    public DetectionUnitSource(final String text){
    	// The text doubles as the source value, with a zero-sized rectangle and an empty
    	// proposition.
    	this(text, new Rectangle(0.0, 0.0, 0.0, 0.0),text, "");
    }

    public DetectionUnitSource(final String text,
                               final Rectangle pRectangle,
                               final String sourceValue
    							){
    	this(text, pRectangle, sourceValue, "");
    }

    public DetectionUnitSource(final String text,
            final Rectangle pRectangle,
            final String sourceValue,
            final String textPropositionByCapture){
    	super(text, pRectangle);
    	this.sourceValue = sourceValue;
    	this.textPropositionByCapture = textPropositionByCapture;
    }

    public DetectionUnitSource(final DetectionUnitSource pOther){
    	this(pOther.getText(), pOther.getRectangle(), pOther.getSourceValue(), pOther.getTextPropositionByCapture());
    	// State is not a parameter of the chained constructor, so the copy sets it separately;
    	// without this line a copy would fall back to NONE.
    	this.state = pOther.getState();
    }

    public String getSourceValue() {
        return sourceValue;
    }

    public void setSourceValue(final String sourceValue) {
        this.sourceValue = sourceValue;
    }

    public String getTextPropositionByCapture() {
        return textPropositionByCapture;
    }

    public void setTextPropositionByCapture(final String textPropositionByCapture) {
        this.textPropositionByCapture = textPropositionByCapture;
    }

    public void fillTextPropositionByCapture() {
        // Takes whatever the text is at call time; later text changes don't update the
        // proposition.
        this.textPropositionByCapture = getText();
    }

    @JsonIgnore
    @BsonIgnore
    public ValueExtended.VALUE_STATE getState() {
        return state;
    }

    @JsonIgnore
    @BsonIgnore
    public void setState(final ValueExtended.VALUE_STATE pState) {
        this.state = pState;
    }


    /**
     * If there is no text yet or the DMS value differs (ignoring case), the text is replaced by the DMS value
     * and the source value and rectangle are reset.
     * @param pDMSValue : value coming from DMS
     */
    @BsonIgnore
    public void updateTextFromDMS(String pDMSValue){
        // With text "ABC", a DMS value of "abc" changes nothing, while "XYZ" sets the text and
        // clears the source and rectangle. A null DMS value only applies when the text is already
        // null.
        if((getText() == null) || (pDMSValue != null && !pDMSValue.equalsIgnoreCase(this.getText()))){
            this.setText(pDMSValue);
            this.setSourceValue("");
            this.setRectangle(new Rectangle(0.0, 0.0, 0.0, 0.0));
        }
    }
}
