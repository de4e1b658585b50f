/*
 * Serves TypeIndexModel entries for one HostContext by delegating to a DAO built once at
 * construction.
 */
package com.drarotro.easycapture.core.services.template;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.template.TypeIndexModelDAO;
import com.drarotro.easycapture.core.dao.template.TypeIndexModelDAOFactory;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;

import javax.inject.Inject;

public class TypeIndexModelService implements ITypeIndexModelService {
    private TypeIndexModelDAO typeIndexModelDAO;

    @Inject
    public TypeIndexModelService(TypeIndexModelDAOFactory pTypeIndexModelDAOFactory, @Assisted HostContext hostContext) {
        // Guice assisted injection supplies hostContext at creation time, while the DAO factory is
        // injected.
        typeIndexModelDAO = pTypeIndexModelDAOFactory.create(hostContext);
    }

    @Override
    public Iterable<TypeIndexModel> getTypeIndexModels() {
        // Passes through whatever the DAO's getAll yields, with no filtering or caching.
        return typeIndexModelDAO.getAll();
    }
}
