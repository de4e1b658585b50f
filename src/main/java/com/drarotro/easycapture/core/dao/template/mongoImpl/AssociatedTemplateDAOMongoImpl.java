/*
 * Mongo implementation of the template DAO over one fixed collection, built through assisted
 * injection from a HostContext. Most queries filter on the documentType and parentID fields.
 * Buyer-based lookups turn the buyer's template id strings into ObjectIds and fetch them with an
 * $in filter. An empty or missing input returns an empty list without querying. Counting by parent
 * uses an aggregation pipeline that filters and then groups.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.DBObject;
import com.mongodb.client.model.Accumulators;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.template.Template;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

public class AssociatedTemplateDAOMongoImpl extends GenericMongoDAO<Template> implements AssociatedTemplateDAO {
	private static final String COLLECTION_NAME = "ASSOCIATED_TEMPLATE_COLLECTION";

	@Inject
	public AssociatedTemplateDAOMongoImpl(@Assisted HostContext pHostContext) {
		super(pHostContext, Template.class, COLLECTION_NAME);
	}

	@Override
	public void initCollection() {
		// Ascending index on parentID, which supports the parent lookups, counts and deletes
		// below.
		createCollectionIndex("parentID", 1, "OnlyParentID");
	}

	@Override
	public Iterable<Template> getBuyerTemplatesByDocumentType(Buyer buyer, List<String> pDocumentType) {
		if (buyer == null) {
			return Collections.emptyList();
		}
		return getTemplatesByIdAndDocumentType(buyer.getTemplatesID(), pDocumentType);
	}

	@Override
	public Iterable<Template> getTemplateByParentID(String parentID) {
		return mongoDatabaseCollection.find(Filters.eq("parentID", parentID));
	}

	@Override
	public long countTemplateByParentID(String parentID) {
		return mongoDatabaseCollection.countDocuments(Filters.eq("parentID", parentID));
	}

	@Override
	public long deleteFromParentID(String parentID) {
		return mongoDatabaseCollection.deleteMany(Filters.eq("parentID", parentID)).getDeletedCount();
	}

	@Override
	public long deleteOrphans(List<ObjectId> pIds) {
		// Deletes every template whose _id is not in pIds, so an empty list deletes the whole
		// collection.
		return mongoDatabaseCollection.deleteMany(Filters.nin("_id", pIds)).getDeletedCount();
	}

	@Override
	public Iterable<Template> getTemplatesByIdAndDocumentType(List<String> pTemplates, List<String> pDocumentType) {
		if (pTemplates == null || pTemplates.isEmpty()) {
			return Collections.emptyList();
		}
		// A malformed id string makes the ObjectId constructor throw IllegalArgumentException.
		List<ObjectId> ids = pTemplates.stream().map(ObjectId::new).collect(Collectors.toList());
		return mongoDatabaseCollection.find(
			Filters.and(Filters.in("_id", ids), Filters.in("documentType", pDocumentType)));
	}

	@Override
	public long countTemplatesByDocumentType(String pDocumentType) {
		return mongoDatabaseCollection.countDocuments(Filters.eq("documentType", pDocumentType));
	}

	@Override
	public Iterable<DBObject> countTemplatesByDocumentTypeAndParentIDDistinct(String pDocumentType) {
		String idAttribute = "$parentID";
		String documentTypeAttribute = "$documentType";
		// The pipeline keeps the templates of one type and then groups them on the pair {parentID,
		// documentType}. For example, three templates of type X, two with parent A and one with
		// parent B, give two rows with counts 2 and 1.
		return mongoDatabaseCollection.aggregate(
			Arrays.asList(Aggregates.match(Filters.eq("documentType", pDocumentType)),
				Aggregates.group(Filters.and(Filters.eq("parentID", idAttribute),
				Filters.eq("documentType", documentTypeAttribute)),
				Accumulators.first("parentID", idAttribute),
				Accumulators.first("documentType", documentTypeAttribute),
				Accumulators.sum("count", 1))), DBObject.class);
	}

	@Override
	public Iterable<Template> getTemplateByTypeOnBuyerLevel(String type) {
		return mongoDatabaseCollection.find(
			Filters.and(Filters.eq("documentType", type), Filters.where("this.parentID == this._id.str")));
	}

	@Override
	public Iterable<Template> getAllTemplatesByDocumentType(String pDocumentType) {
		return mongoDatabaseCollection.find(Filters.eq("documentType", pDocumentType));
	}


	@Override
	public Iterable<Template> getTemplatesFromBuyer(Buyer buyer) {
		if (buyer == null) {
			return Collections.emptyList();
		}
		return getTemplatesFromIds(buyer.getTemplatesID());
	}

	private Iterable<Template> getTemplatesFromIds(List<String> idTemplates) {
		if (idTemplates == null || idTemplates.isEmpty()) {
			return Collections.emptyList();
		}
		// Malformed id strings throw here before any query runs.
		List<ObjectId> ids = idTemplates.stream().map(ObjectId::new).collect(Collectors.toList());
		return mongoDatabaseCollection.find(Filters.in("_id", ids));
	}
}
