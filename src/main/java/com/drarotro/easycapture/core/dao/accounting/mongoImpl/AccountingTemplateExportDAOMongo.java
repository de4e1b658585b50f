/*
 * Persists accounting export templates in MongoDB, tracks the default template through a
 * templateDefault flag, and strips a deleted document type from every template that refers to it.
 * Type lookups match the stored type field against a class's simple name.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Updates.set;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import org.bson.types.ObjectId;

public class AccountingTemplateExportDAOMongo extends GenericMongoDAO<AccountingExportTemplate> implements AccountingTemplateExportDAO {
	
	private static final String COLLECTION_NAME = "ACCOUNTS_TEMPLATE_EXPORT_COLLECTION";
	
	@Inject
	public AccountingTemplateExportDAOMongo(@Assisted HostContext pHostContext) {
		super(pHostContext, AccountingExportTemplate.class, COLLECTION_NAME);
	}
	
	@Override
	public <T> Iterable<T> getByType(Class<T> type) {
		// Results are decoded as the requested class, so callers get typed templates without
		// casting.
		return mongoDatabaseCollection.find(eq("type", type.getSimpleName()), type);
	}

	@Override
	public AccountingExportTemplate getDefault() {
		// Yields null when no template carries the flag.
		return  mongoDatabaseCollection.find(eq("templateDefault", true)).first();
	}

	@Override
	public boolean changeTemplateUsed(String id) {
		// Clearing all flags first keeps at most one template marked as the default.
		mongoDatabaseCollection.updateMany(eq("templateDefault", true), set("templateDefault", false));
		// new ObjectId throws on a malformed id after the clear has already run. Returns false
		// when no document matches, which leaves no default template.
		return mongoDatabaseCollection.updateOne(eq("_id", new ObjectId(id)), set("templateDefault", true)).getModifiedCount() == 1;
	}
	
	@Override
	public void removeDocumentTypeFromExportTemplates(String pDocumentTypeID) {
		// A null id would match nothing useful, so the method returns without loading any
		// templates.
		if(pDocumentTypeID == null){
			return;
		}
		// Each template reports whether it held the document type. Only the ones that changed are
		// written back, so unaffected templates cost no write.
		getAll().forEach(t->{
			if(t.removeDocumentType(pDocumentTypeID)){
				save(t);
			}
		});
	}
}
