/*
 * Saves a page thumbnail image for a source file through a workflow facade built for one host
 * context, and reports success as a boolean. Guice assisted injection supplies the host context,
 * and the constructor builds both the logger and the facade from it. saveThumbnail hands the file
 * to the facade, counts any non-null result as success, and logs an IOException and returns false
 * instead of throwing.
 */
package com.drarotro.easycapture.core.services.thumbnail;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.facade.bean.IGeneralWorkflowFacade;
import com.drarotro.easycapture.core.facade.bean.IGeneralWorkflowFacadeFactory;

import java.io.File;
import java.io.IOException;

public class ThumbnailService implements IThumbnailService {

    private final IGeneralWorkflowFacade facadeDocBean;

    private final OBLogger logger;

    @Inject
    public ThumbnailService(IGeneralWorkflowFacadeFactory pFacadeDocBeanFacadeFactory, @Assisted HostContext pHostContext){
        this.logger = new OBLogger(ThumbnailService.class, pHostContext);
        this.facadeDocBean = pFacadeDocBeanFacadeFactory.create(pHostContext);
    }

    @Override
    public boolean saveThumbnail(File pThumbnailFile, int pNumPage, String pSourceFileID) {
        try {
            // saveImg takes the source file ID before the page number, the reverse of this
            // method's parameters. Only IOException is caught, so runtime exceptions from the
            // facade still propagate.
            return (this.facadeDocBean.saveImg(pThumbnailFile,pSourceFileID,pNumPage)!=null);
        } catch (IOException e) {
            logger.error("save thumbnail error: ", e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
}
