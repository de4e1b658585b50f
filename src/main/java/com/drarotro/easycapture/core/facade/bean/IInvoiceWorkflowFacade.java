/*
 * Contract for taking and releasing a user's edit lock on a document bean, identified by bean ID,
 * client ID and user.
 */
package com.drarotro.easycapture.core.facade.bean;

import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.users.OBUser;

public interface IInvoiceWorkflowFacade {
  DocumentBean lockForUser(String idBean, OBUser user, String pClientID, boolean forceReinterpret) throws DaoDatabaseException, OBException;

  DocumentBean unlockForUser(String idBean,String pClientID, boolean force,OBUser pUser) throws DaoDatabaseException;

  void lock(String pClientID, OBUser pUser, DocumentBean bean, boolean pLock);

  /**
   * forceReinterpret changes which holder counts as blocking the lock rather than skipping the
   * check.
   */
  boolean isLocked(String idBean,OBUser pUser, boolean forceReinterpret);

}
