/*
 * Data-access contract for ThirdPartTemplate objects that adds a lookup and a bulk deletion keyed
 * on the third-party type string to the generic IGenericMongoDAO operations.
 */
package com.drarotro.easycapture.core.dao.template;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

public interface GenericThirdPartTemplateDAO extends IGenericMongoDAO<ThirdPartTemplate> {

    ThirdPartTemplate getByThirdPartType(String pThirdPartType);

    long deleteByType(String pThirdPartType);
}
