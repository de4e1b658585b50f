/*
 * A GenericTemplate subtype that adds no fields or behaviour of its own.
 */
package com.drarotro.easycapture.core.template;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;

import java.util.List;

import org.bson.types.ObjectId;

public class BuyerTemplate extends GenericTemplate {

	/**
	 * Passes all four arguments to GenericTemplate unchanged.
	 */
	public BuyerTemplate(ObjectId id, List<DocIndexExtractor> indexList, boolean isDefault, int maxPageToInterpret) {
		super(id, indexList, isDefault, maxPageToInterpret);
	}
	/**
	 * Uses GenericTemplate's own no-argument setup.
	 */
	public BuyerTemplate() {
		super();
	}

}
