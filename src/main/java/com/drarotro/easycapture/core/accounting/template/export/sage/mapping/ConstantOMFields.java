package com.drarotro.easycapture.core.accounting.template.export.sage.mapping;

/**
 * List all pre-define OM field
 *
 */
public enum ConstantOMFields {
	OMFIELD_INVOICEDATE, //Date de la facture
	OMFIELD_INVOICENUMBER, //Numero de la facture
	OMFIELD_PIECENUMBER, //Numero de piece comptable
	OMFIELD_REFERENCE, //Reference de la pieces
	OMFIELD_CURRENCY, //Code devise du document
	OMFIELD_DUEDATE, //Date d'echeance de la facture
	/**
	 * These names are matched without regard to case against field IDs in the mappings, so
	 * renaming a constant breaks stored mappings.
	 */
	OMFIELD_TAXE,
	OMFIELD_PAYMODE,
	OMFIELD_MEDIA,
	OMFIELD_REGULARIZATION_STARTDATE,
	OMFIELD_REGULARIZATION_ENDDATE;

	/**
	 * Return all field of kind date
	 */
	private static ConstantOMFields[] DateConstants() {
		return new ConstantOMFields[] {
				OMFIELD_INVOICEDATE,
				OMFIELD_DUEDATE,
				OMFIELD_REGULARIZATION_STARTDATE,
				OMFIELD_REGULARIZATION_ENDDATE
		};
	}
	/**
	 * Return all field to be put on main section of the document
	 */
	public static ConstantOMFields[] AELevelConstants() {
		return new ConstantOMFields[] {
				OMFIELD_INVOICEDATE,
				OMFIELD_INVOICENUMBER,
				OMFIELD_PIECENUMBER,
				OMFIELD_REFERENCE,
				OMFIELD_CURRENCY,
				OMFIELD_DUEDATE,
				OMFIELD_MEDIA
		};
	}
	/**
	 * Return all field to be put on each line of the document
	 */
	public static ConstantOMFields[] AELineLevelConstants () {
		// OMFIELD_REFERENCE belongs to both the main level and the line level.
		return new ConstantOMFields[] {
				OMFIELD_REFERENCE,
				OMFIELD_TAXE,
				OMFIELD_PAYMODE,
				OMFIELD_REGULARIZATION_STARTDATE,
				OMFIELD_REGULARIZATION_ENDDATE,
		};
	}
	/** Verifie si l'OM Field est une constant.
	 * - N'agit pas en fonction de case
	 * - Retourne faux si le champ omFieldName est null ou vide
	 */
	public static boolean isConstant(String omFieldName) {
		if (omFieldName==null || omFieldName.isEmpty()) {
			return false;
		}
		for(ConstantOMFields constant : values()) {
			// Comparison ignores case, so "omfield_taxe" is also accepted.
			if (constant.name().equalsIgnoreCase(omFieldName)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Renvoie vrai si le type est une date
	 */
	public static boolean isDate(String omFieldName) {
		if (omFieldName==null || omFieldName.isEmpty()) {
			return false;
		}
		// Only the four date fields count; any unknown name returns false.
		for(ConstantOMFields constant : DateConstants()) {
			if (constant.name().equalsIgnoreCase(omFieldName)) {
				return true;
			}
		}
		return false;
	}


}
