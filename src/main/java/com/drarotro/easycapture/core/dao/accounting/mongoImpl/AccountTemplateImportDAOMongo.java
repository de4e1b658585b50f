/*
 * Stores account template imports in a MongoDB collection and marks the one in use with a
 * templateDefault flag. Type lookups compare the stored type field with a class's simple name and
 * decode the matches as that class, and changeTemplateUsed moves the flag from every flagged
 * document to a single one.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Updates.set;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import org.bson.types.ObjectId;

public class AccountTemplateImportDAOMongo extends GenericMongoDAO<AccountsTemplateImport> implements AccountTemplateImportDAO {
	private static final String COLLECTION_NAME = "ACCOUNTS_TEMPLATE_IMPORT_COLLECTION";

	@Inject
	public AccountTemplateImportDAOMongo(@Assisted HostContext pHostContext) {
		super(pHostContext, AccountsTemplateImport.class, COLLECTION_NAME);
	}

	@Override
	public <T> Iterable<T> getByType(Class<T> type) {
		// The same Class argument supplies both the name that is matched and the type the results
		// are decoded into.
		return mongoDatabaseCollection.find(eq("type", type.getSimpleName()), type);
	}

	@Override
	public AccountsTemplateImport getDefault() {
		// first() returns null when no document is flagged, and returns an arbitrary one if
		// several are.
		return  mongoDatabaseCollection.find(eq("templateDefault", true)).first();
	}

	@Override
	public boolean changeTemplateUsed(String id) {
		// Every flag is cleared before the chosen document is flagged, so at most one default
		// remains.
		mongoDatabaseCollection.updateMany(eq("templateDefault", true), set("templateDefault", false));
		// An id that is not a valid ObjectId string throws here, after the flags were already
		// cleared. A missing id gives false and leaves no default.
		return mongoDatabaseCollection.updateOne(eq("_id", new ObjectId(id)), set("templateDefault", true)).getModifiedCount() == 1;
	}

}
