/*
 * Stores TypeIndexModel objects in the TYPE_INDEX_MODEL collection and, when initCollection runs,
 * seeds it with the default models from ExtractorsProvider if it holds no documents.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.TypeIndexModelDAO;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;

import java.util.List;

import javax.inject.Inject;

/**
 * Classe implementant modele de template d'extraction des index
 *
 */
public class TypeIndexModelDAOMongoImpl extends GenericMongoDAO<TypeIndexModel> implements TypeIndexModelDAO {

    private static final String COLLECTION_NAME = "TYPE_INDEX_MODEL";

    @Inject
    public TypeIndexModelDAOMongoImpl(@Assisted final HostContext pHostContext) {
        super(pHostContext, TypeIndexModel.class, COLLECTION_NAME);
    }

    @Override
    public void initCollection() {
        fillCollectionIfEmpty();
    }

    private void fillCollectionIfEmpty() {
        // Any single existing document counts as populated, so seeding happens only on an empty
        // collection and never tops up a partial one.
        final TypeIndexModel indexModel = getOne();
        if (indexModel == null) {
            final List<TypeIndexModel> listType = ExtractorsProvider.getDefaultTypeIndexModel();
            // Each default model is written separately through the inherited save.
            listType.forEach(this :: save);
        }
    }
}
