package com.drarotro.easycapture.core.dao.template;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

/**
 * DAO for generic index templates, at most one of which per document type is meant to be flagged
 * as default.
 */
public interface TemplateIndexDao extends IGenericMongoDAO<Template> {
    /**
     * Indique quel modèle de template générique des index doit etre utilisé comme template générique DEFAULT
     * @return le template- générique des index à utiliser
     * @throws DaoDatabaseException une erreur de base de données
     */
    Template getGenericIndexesTemplate() throws DaoDatabaseException;

    /**
     * Liste des modèles de template des index activables comme le "Template Générique de comptablité"
     * @return la liste
     */
    Iterable<Template> getAllGenericAccountingTemplate();

    /**
     * Returns every template of the type, default or not.
     */
    Iterable<Template> getGenericIndexesTemplateByType(String type);

    /**
     * Retrieve according to the type, wether the default template to use in extraction
     */
    Template getDefaultGenericIndexesTemplateByType(String type);

    /**
     * Clears the default flag on every template of the type before another is made default;
     * returns the count of templates actually changed.
     */
    long setAllTemplateDefaultStateFalse(String pDocumentType);

    /**
     * Returns the default templates whose type is in the list.
     */
    Iterable<Template > getDefaultsGenericIndexesTemplateByType(List<String> docTypes);

    Iterable<Template > getGenericIndexesTemplatesByType(List<String> docTypes);
}
