package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.configuration.HostConfiguration;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Subtype names must match each subclass TYPE constant so that BSON and JSON agree on the type.
 */
@BsonDiscriminator(key = "type", value= ExportVariable.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, 
include = JsonTypeInfo.As.PROPERTY, 
property = "type")
@JsonSubTypes({
	@JsonSubTypes.Type(value = ExportVariableDate.class, name = "ExportVariableDate"),
	@JsonSubTypes.Type(value = ExportVariableNumber.class, name = "ExportVariableNumber"),
	@JsonSubTypes.Type(value = ExportVariableString.class, name = "ExportVariableString"),
	@JsonSubTypes.Type(value = ExportVariablePieceNumber.class, name = "ExportVariablePieceNumber"),
	@JsonSubTypes.Type(value = ExportVariableTranscod.class, name = "ExportVariableTranscod") 
	})
public class ExportVariable extends ExportVariableModel {

	public final static String TYPE = "ExportVariable";
	
	private boolean isfixLenght;
	private String fillChar;
	private int fixLenght;
	private String fillPosition;

	/** Constructeur pour les classes filles.
	 * 
	 * @param type
	 * @param idVariable
	 * @param name
	 * @param idToBind
	 * @param context
	 */
	public ExportVariable(String type, String idVariable, String name, 
			String idToBind, String fillChar, String fillPosition,
			boolean isfixLenght, int fixLenght,CONTEXT_VARIABLE context) {

		super(type, idVariable, name, idToBind, context);

		this.isfixLenght = isfixLenght;
		this.fillChar = fillChar;
		this.fillPosition = fillPosition;
		this.fixLenght = fixLenght;

	}

	/** Constructeur 
	 * @param idVariable
	 * @param name
	 * @param idToBind
	 * @param context
	 */
	public ExportVariable(String idVariable, String name, String idToBind,
			String fillChar, String fillPosition,
			boolean isfixLenght, int fixLenght, CONTEXT_VARIABLE context) {

		this(ExportVariable.TYPE, idVariable, name, idToBind, fillChar, fillPosition, isfixLenght, fixLenght, context);
	}
	public ExportVariable(String type) {
		super(type);
	} 

	public ExportVariable() {
		super();
	} 

	/**
	 * @return the isfixLenght
	 */
	public boolean getIsfixLenght() {
		return isfixLenght;
	}

	/**
	 * @param isfixLenght --> the isfixLenght to set
	 */
	public void setIsfixLenght(boolean isfixLenght) {
		this.isfixLenght = isfixLenght;
	}
	
	/**
	 * @return the fillChar
	 */
	public String getFillChar() {
		// Never returns null, so fillFixedValue can call isEmpty without a null check.
		if(fillChar !=null) {
			return fillChar;
		}else {
			return "";
		}
			
	}

	/**
	 * @param fillChar -->fillChar to set
	 */
	public void setFillChar(String fillChar) {
		this.fillChar = fillChar;
	}

	/**
	 * @return the fixLenght
	 */
	public int getFixLenght() {
		return fixLenght;
	}

	/**
	 * @param fixLenght --> the fixLenght to set
	 */
	public void setFixLenght(int fixLenght) {
		this.fixLenght = fixLenght;
	}

	/**
	 * @return the fillPosition
	 */
	public String getFillPosition() {
		return fillPosition;
	}

	/**
	 * @param fillPosition --> the fillPosition to set
	 */
	public void setFillPosition(String fillPosition) {
		this.fillPosition = fillPosition;
	}

	// The base class returns the value unchanged, without applying the fixed length; subclasses
	// such as ExportVariableDate apply it themselves.
	public String format(String pValue, HostConfiguration pHostConfiguration) {
		return pValue ;
	}
	
	// Null counts as an empty string. With fixed length 5, "ABCDEFG" becomes "ABCDE", while "AB"
	// is padded by fillFixedValue.
	public String getValueIfFixed(String value) {
		
		String newValue = (value != null ? value:"");
		
		/** Le champ est à longueur fixe*/
		if(getIsfixLenght()) {
			/** Si la taille du champs excède la taille finale du champs  alors on coupe la chaine*/
			if(newValue.length() > getFixLenght()) {
				newValue = newValue.substring(0, getFixLenght());
			}else {
				/** Sinon on va compléter en fonction de la taille finale*/
				newValue = fillFixedValue(newValue);
			}
		}
		
		return newValue;
	}
	
	private String fillFixedValue(String value) {
		StringBuilder newValue = new StringBuilder((value != null ? value:""));
		// An empty fill character skips padding, which also prevents an endless loop; a value
		// shorter than the length is then returned short.
		if(!getFillChar().isEmpty()) {
			// A fill string longer than one character can overshoot: with "AB", length 5 and fill
			// "xy", the result is "ABxyxy", six characters.
			while(newValue.length() < getFixLenght()) {
				// A null fill position, like any value other than
				// VALUE_FIX_POSITION_BEFORE, pads on the right.
				if("VALUE_FIX_POSITION_BEFORE".equals(getFillPosition())) {
					newValue.insert(0, getFillChar());
				}else {
					newValue.append(getFillChar());
				}				
			}
		}
		
		return newValue.toString();
		
	}

}
