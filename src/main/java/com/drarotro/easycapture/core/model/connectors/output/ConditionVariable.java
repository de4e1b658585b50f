/*
 * Pairs an identifier, plus an optional translation handled by OBTranslatableObject, with the
 * DocIndexType of the value that a condition rule can use under that identifier.
 */
package com.drarotro.easycapture.core.model.connectors.output;

import com.drarotro.common.utils.OBTranslatableObject;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

/**
 * Define a variable available to a condition rule, with its index type.
 */
public class ConditionVariable extends OBTranslatableObject {

	private DocIndexType docIndexType;

	public ConditionVariable(String id, DocIndexType docIndexType) {
		super(id);
		this.docIndexType = docIndexType;
	}

	public ConditionVariable(String id, String translation, DocIndexType docIndexType) {
		super(id, translation);
		this.docIndexType = docIndexType;
	}

	public DocIndexType getDocIndexType() {
		return docIndexType;
	}

	public void setDocIndexType(DocIndexType docIndexType) {
		this.docIndexType = docIndexType;
	}
	
	

}
