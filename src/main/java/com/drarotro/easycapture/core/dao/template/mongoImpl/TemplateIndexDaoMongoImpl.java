/*
 * Stores Template objects in the GENERIC_INDEXES_TEMPLATE collection and answers queries about
 * them by document type, by the isDefault flag and by the accountingEnable flag. Each finder
 * builds a driver filter on the inherited collection handle; the methods returning Iterable hand
 * back the lazy find result, so the query runs only when the caller iterates it.
 * setAllTemplateDefaultStateFalse is the one write, clearing the default flag for a whole document
 * type.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.in;

/**
 * Classe implementant TemplateIndexDao de l'objet {@link Template}.
 *
 * @see IGenericMongoDAO
 */

public class TemplateIndexDaoMongoImpl extends GenericMongoDAO<Template> implements TemplateIndexDao {

    public static final String COLLECTION_NAME = "GENERIC_INDEXES_TEMPLATE";

    /**
     * Constructeur
     *
     */
    @Inject
    public TemplateIndexDaoMongoImpl(@Assisted final HostContext pHostContext) {
        super(pHostContext, Template.class, COLLECTION_NAME);
    }


    @Override
    public void initCollection() {
        // Indexes documentType, the field that all the type-based queries below filter on.
        createCollectionIndex("documentType", 1, "DocumentType");
    }

    @Override
    public Iterable<Template> getAllGenericAccountingTemplate() throws DaoDatabaseException {
        // Matches only templates whose accountingEnable field is true.
        return mongoDatabaseCollection.find(Filters.eq("accountingEnable", true));
    }

    @Override
    public Template getGenericIndexesTemplate() throws DaoDatabaseException {
        // Takes the first template flagged isDefault across all document types; when several types
        // each have a default, which one is returned is not fixed.
        return mongoDatabaseCollection.find(Filters.eq("isDefault", true)).first();
    }

    @Override
    public Iterable<Template> getGenericIndexesTemplateByType(String type) {
        return mongoDatabaseCollection.find(Filters.eq("documentType", type));
    }

    @Override
    public Template getDefaultGenericIndexesTemplateByType(String type) {
        // Combining both filters restricts the result to the default of this one type, or null
        // when that type has none.
        return mongoDatabaseCollection.find(and(
                Filters.eq("documentType", type),
                Filters.eq("isDefault", true)
        )).first();
    }

    @Override
    public long setAllTemplateDefaultStateFalse(String pDocumentType) {
        // Counts only documents whose value actually changed, so templates already false are not
        // included; for example, three templates of a type with one default yields 1.
        return mongoDatabaseCollection.updateMany(eq("documentType", pDocumentType), Updates.set("isDefault", false)).getModifiedCount();
    }

    @Override
    public Iterable<Template> getDefaultsGenericIndexesTemplateByType(List<String> docTypes) {
        // The in filter matches any of the listed types, so one query returns the defaults of all
        // of them; an empty list matches nothing.
        return mongoDatabaseCollection.find(
                and(
                        in("documentType", docTypes),
                        eq("isDefault", true)
                )
        );
    }

    @Override
    public Iterable<Template> getGenericIndexesTemplatesByType(List<String> docTypes) {
        // Returns every template, default or not, whose documentType is in the list.
        return mongoDatabaseCollection.find(in("documentType", docTypes));
    }
}
