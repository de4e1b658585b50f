/*
 * Adds three queries on document types to the generic Mongo DAO: two return every match for a type
 * id, one returns a single type by name.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.template.DocumentType;

public interface DocumentTypeDAO extends IGenericMongoDAO<DocumentType> {

    Iterable<DocumentType> getByThirdPartType(String thirdPartTypeID);

    Iterable<DocumentType> getByLedgerType(String ledgerTypeID);

    DocumentType getByName(String name);

}
