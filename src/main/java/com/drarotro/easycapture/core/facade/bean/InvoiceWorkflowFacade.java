/*
 * Manages the edit lock on document beans through one DocumentBeanDao built from the host context.
 * lockForUser loads the bean and throws OBException when the private isLocked check says someone
 * else holds it; otherwise it locks the bean for the user and client. unlockForUser releases a
 * locked bean only when no client holder is recorded, the same user holds it, or the unlock is
 * forced by a user with the FORCE_UNLOCK right. lock sets the fields on the in-memory bean, then
 * persists the state through changeLockState.
 */
package com.drarotro.easycapture.core.facade.bean;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.Rights.ACTION_RIGHT;

public class InvoiceWorkflowFacade  implements IInvoiceWorkflowFacade {
    private final DocumentBeanDao docDao;

    @Inject
    public InvoiceWorkflowFacade(final DocumentBeanDaoFactory pDocumentBeanDaoFactory,
                               final @Assisted HostContext hostContext) {
        docDao = pDocumentBeanDaoFactory.create(hostContext);
    }

    @Override
    public DocumentBean lockForUser(String idBean,OBUser user, String pClientID, boolean forceReinterpret) throws DaoDatabaseException, OBException{
        // When no bean matches, nothing is locked and null is returned instead of an exception.
        DocumentBean bean = docDao.getByIdWithoutRPages(idBean);
        if(bean!=null){
            if (isLocked(bean,user,forceReinterpret)){
                throw new OBException("Can't lock DocumentBean: "+bean.getIdString()+" is already lock by another user");
            }
            lock(pClientID, user, bean, true);
        }
        return bean;
    }
    @Override
    public DocumentBean unlockForUser(String idBean,String pClientID, boolean force,OBUser pUser) throws DaoDatabaseException{
        DocumentBean bean = null;
        // A null or empty ID skips the lookup, so null is returned.
        if ((idBean != null) && !idBean.isEmpty()) {
            bean = docDao.getByIdWithoutRPages(idBean);
        }
        if((bean!=null) && (bean.isLocked())) {
            boolean shouldUnlock = false;
            // A locked bean with no client ID recorded can be unlocked by any user.
            if (bean.getUserEditingID() == null) {
                shouldUnlock = true;
            } else if (bean.getUserEditingIDUser() != null && bean.getUserEditingIDUser().equals(pUser.getIdString())) {
                shouldUnlock = true;
            } else if(force && pUser.canMakeAction(ACTION_RIGHT.FORCE_UNLOCK)){
                shouldUnlock = true;
            }
            if (shouldUnlock) {
                lock(pClientID, pUser, bean, false);
            }
        }
        return bean;
    }

    @Override
    public void lock(String pClientID, OBUser pUser,DocumentBean bean,boolean pLock) {
        // On unlock the editing fields are overwritten with the caller's client and user rather
        // than cleared.
        bean.setLocked(pLock);
        bean.setUserEditingID(pClientID);
        bean.setUserEditingIDUser(pUser.getIdString());
        bean.setUserEditingName(pUser.getLogin());
        docDao.changeLockState(bean.getId(), pClientID, pUser, pLock);
    }

    @Override
    public boolean isLocked(String idBean, OBUser pUser, boolean forceReinterpret){
        DocumentBean bean = docDao.getByIdWithoutRPages(idBean);
        return isLocked(bean,pUser,forceReinterpret);
    }

    /**
     * A missing bean counts as locked. Example: a bean locked by user A with forceReinterpret
     * false gives true for user B and false for A. With forceReinterpret true, it gives false only
     * when the client ID is "SYSTEM_CAPTURE_SERVER", whoever the user.
     */
    private boolean isLocked(DocumentBean pBean,OBUser pUser, boolean forceReinterpret){
        if(pBean == null){
            return true;
        }
        boolean toReturn=false;
        if(pBean.isLocked()){
            if(!forceReinterpret){
                if(!pBean.getUserEditingIDUser().equals(pUser.getIdString())){
                    toReturn=true;
                }
            }else{
                if(!"SYSTEM_CAPTURE_SERVER".equals(pBean.getUserEditingID())){
                    toReturn=true;
                }
            }
        }
        return toReturn;
    }
}
