/*
 * Factory contract that builds a DAO of type T for a given HostContext.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import com.drarotro.common.IOBContextFactory;
import com.drarotro.easycapture.context.HostContext;

public interface IOBContextDAOFactory<T extends IOBDAO> extends IOBContextFactory<T> {

    @Override
    T create(HostContext hostContext);

}
