/*
 * Stores ThirdPartTemplate objects in the GENERIC_THIRD_PART_TEMPLATE collection and implements
 * the type-keyed lookup and deletion as direct queries on the inherited collection handle,
 * filtering on the thirdPartType field.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

public class GenericThirdPartTemplateDAOMongoImpl extends GenericMongoDAO<ThirdPartTemplate> implements GenericThirdPartTemplateDAO {

    private static final String COLLECTION_NAME = "GENERIC_THIRD_PART_TEMPLATE";

    /**
     * Constructeur
     */
    @Inject
    public GenericThirdPartTemplateDAOMongoImpl(@Assisted final HostContext pHostContext) {
        super(pHostContext, ThirdPartTemplate.class, COLLECTION_NAME);
    }

    @Override
    public ThirdPartTemplate getByThirdPartType(String pThirdPartType) {
        // Returns the first document whose thirdPartType equals the argument, or null when none
        // match; no sort is applied, so if several share a type, which one comes back is not
        // fixed.
        return mongoDatabaseCollection.find(Filters.eq("thirdPartType", pThirdPartType)).first();
    }

    @Override
    public long deleteByType(String pThirdPartType) {
        // Removes every document with that thirdPartType and returns how many were deleted, which
        // is zero when none matched.
        return mongoDatabaseCollection.deleteMany(Filters.eq("thirdPartType", pThirdPartType)).getDeletedCount();
    }
}
