/*
 * Template DAO contract that extends the generic CRUD operations. It adds queries by document
 * type, by parent id and by a buyer's template ids. It also adds a grouped count of templates by
 * parent and document type, deletion by parent, and deletion of every template outside a given id
 * list.
 */
package com.drarotro.easycapture.core.dao.template;

import com.mongodb.DBObject;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

import org.bson.types.ObjectId;

public interface AssociatedTemplateDAO extends IGenericMongoDAO<Template> {
	Iterable<Template> getTemplatesByIdAndDocumentType(List<String> pTemplates, List<String> pDocumentType);

	long countTemplatesByDocumentType(String pDocumentType);

	/**
	 * Each result row carries parentID, documentType and the number of templates sharing that
	 * pair.
	 */
	Iterable<DBObject> countTemplatesByDocumentTypeAndParentIDDistinct(String pDocumentType);

	Iterable<Template> getAllTemplatesByDocumentType(String pDocumentType);

	Iterable<Template> getTemplateByTypeOnBuyerLevel(String pDocumentType);

	Iterable<Template> getTemplatesFromBuyer(Buyer buyer);

	Iterable<Template> getBuyerTemplatesByDocumentType(Buyer buyer, List<String> pDocumentType);

	Iterable<Template> getTemplateByParentID(String parentID);

	long countTemplateByParentID(String parentID);

	long deleteFromParentID(String parentID);

	long deleteOrphans(List<ObjectId> pIds);
}
