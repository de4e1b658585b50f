/*
 * Narrows the single-document apply inherited from IOutput to DMS connectors, so that it returns
 * the DMS-specific output record.
 */
package com.drarotro.easycapture.core.services.output.dms;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.output.dms.DMSConnector;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.output.IOutput;

public interface IOutputDMS extends IOutput<DMSConnector> {
    @Override
    DocumentOutputDMS apply(DocumentBean bean, OBUser pUser, DMSConnector outputConnector);
}
