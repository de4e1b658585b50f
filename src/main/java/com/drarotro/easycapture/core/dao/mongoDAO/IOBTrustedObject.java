/*
 * Lets an object validate itself before the generic DAO saves it.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import com.drarotro.easycapture.core.model.exceptions.OBInvalidObjectException;

public interface IOBTrustedObject {
	void checkObject() throws OBInvalidObjectException;
}
