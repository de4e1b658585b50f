package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.configuration.HostConfiguration;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator( key = "type", value = "ExportVariableNumber")
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property="type")
public class ExportVariableNumber  extends ExportVariable{
	/**
	 * Must match the BSON discriminator value above and the JSON type name, or stored and sent
	 * objects will not map back to this class.
	 */
	public static final String TYPE="ExportVariableNumber"; //This type is used in JSON content to identify this object. It must be the same as the property name (class name)
	private String decimalSeparator; // Par défaut Virgule ","
	/** Nombre de décimales en sortie
	 */
	private int nbDecimal=-1;

	public ExportVariableNumber( String idVariable, String name, String idToBind, String decimalSeparator,
			int nbDecimal, String fillChar, String fillPosition,
			boolean isfixLenght, int fixLenght, ExportVariableModel.CONTEXT_VARIABLE context) {
		super(TYPE, idVariable, name, idToBind, fillChar, fillPosition, isfixLenght, fixLenght, context);
		this.decimalSeparator = decimalSeparator;
		this.nbDecimal = nbDecimal;
	}


	public ExportVariableNumber( String idVariable, String name, String idToBind,
			int nbDecimal, ExportVariableModel.CONTEXT_VARIABLE context) {
		// Short form with a comma separator, no fill characters and no fixed length.
		this(idVariable, name, idToBind, ",", nbDecimal, "", "", false, 0, context);
	}

	public ExportVariableNumber() {
		super(TYPE);
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}


	public int getNbDecimal() {
		return nbDecimal;
	}

	public void setNbDecimal(int nbDecimal) {
		this.nbDecimal = nbDecimal;
	}


	@Override
	public String format(String pValue, HostConfiguration pHostConfiguration) {
		String formattedValue;
		try {
			// A value that cannot be parsed or formatted is kept unchanged instead of failing the
			// export; the fixed-length rule still applies to it.
			formattedValue=format(new BigDecimal(DataUtil.parseStringAmountWithSign(pValue)), pHostConfiguration);
		} catch (Exception e) {
			// Valeur non numérique : elle est conservée telle quelle
			formattedValue=pValue;
		}

		return getValueIfFixed(formattedValue);
	}
	/**
	 * Gère la partie decimal du double pour le formater
	 */
	private String format(BigDecimal pDecimal, HostConfiguration pHostConfiguration) {
		// The sign is removed before splitting so the integer and fractional parts are both
		// non-negative; it is put back at the end. Example: -12.345 with nbDecimal 2 gives
		// "-12,35".
		BigDecimal value=pDecimal.abs(); //Suppression du signe moins (il ne doit pas être traité par le formateur)
		// nbDecimal of -1 (the default) means no rounding and the fraction keeps all of its
		// digits.
		if(nbDecimal>-1) {
			value=value.setScale(nbDecimal, RoundingMode.HALF_UP); //les montants sont arrondis au plus proche (moitié vers le haut)
		}
		// toBigInteger drops the fraction and keeps the whole integer part, whatever its size.
		BigDecimal iPartLong=new BigDecimal(value.toBigInteger());
		// Example: 12.35 gives an integer part of 12 and a fraction of 0.35.
		BigDecimal fPartDouble=value.subtract(iPartLong);
		String fPart=formatDoubleNumberPart(fPartDouble, pHostConfiguration);
		String result = iPartLong.toString();
		// With no fractional digits the separator is left out, so 12 with nbDecimal -1 gives "12".
		if (fPart.length()>0){
			result+=decimalSeparator + fPart;
		}
		// Je rajoute le signe moins si la valeur est négative
		if(pDecimal.signum()<0 ) {
			result="-"+result;
		}
		return result;
	}



	/**
	 * Formate la partie décimal d'un réel dans une chaine de caractère.
	 * Si le réel n'a pas de décimal la chaine sera vide, sinon elle contient les chiffres après le séparateur,
	 * complétés par des zéros ou tronqués au nombre de décimales demandé.
	 */
	private String formatDoubleNumberPart(BigDecimal fPartDouble, HostConfiguration pHostConfiguration) {
		StringBuilder fPartBuilder;
		String fPart="";
		// Detection du taux d'écart tolérable
		double decimalAcceptableGap= getDecimalAcceptableGap(pHostConfiguration);

		// A fraction within the tolerated gap of zero is treated as no fraction at all, which
		// hides rounding leftovers such as 0.9999.
		if (! DataUtil.almostZero(fPartDouble.doubleValue(), decimalAcceptableGap)) { //Les calculs peuvent générer des arrondi sur le 9 * 10^-x il faut que je supprime ces événements
			// The fraction lies in [0, 1), so its string starts with "0." and dropping two
			// characters leaves only the digits; a very small scale can print in exponent form,
			// which this does not handle.
			fPart=fPartDouble.toString();
			//Je supprime le 0. du début
			fPart=fPart.substring(2);
		}
		// Pads with zeros up to nbDecimal and cuts any longer digits, so with nbDecimal 0 the
		// fraction is always empty.
		if (nbDecimal>=0){
			fPartBuilder=new StringBuilder(fPart);
			while(fPartBuilder.length()<nbDecimal) {
				fPartBuilder.append(0);
			}
			fPart=fPartBuilder.toString();
			if(fPart.length()>nbDecimal) {
				fPart=fPart.substring(0, nbDecimal);
			}

		}
		return fPart;
	}



	/**
	 * Recherche le gap d'écart acceptable sur la quantité de decimal demandé
	 */
	@JsonIgnore
	private double getDecimalAcceptableGap(HostConfiguration pHostConfiguration) {
		// A positive nbDecimal uses a gap derived from that precision; zero or -1 uses the gap
		// configured by default.
		if(nbDecimal>0) {
			return pHostConfiguration.getHostConfigurationDisplay().getDisplayDecimal().calculDecimalAcceptableGap(nbDecimal);
		} else {
			return pHostConfiguration.getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap();
		}
	}
}
