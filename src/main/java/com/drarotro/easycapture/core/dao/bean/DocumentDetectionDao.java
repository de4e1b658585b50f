package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;

import java.util.List;

/**
 * The Interface DocumentDetectionDao.
 */
public interface DocumentDetectionDao extends IGenericMongoDAO<RPage> {
    
    /**
     * Gets the page by document bean id.
     *
     * @param pIDBean the id bean
     * @param pIndex the index
     * @return the page by document bean id
     */
    RPage getPageByDocumentBeanId(String pIDBean, int pIndex);

    /**
     * Removes the by bean ID.
     *
     * @param beanID the bean ID
     */
    void removeByBeanID(String beanID);

    /**
     * Removes the detections of the given document beans.
     *
     * @return the number of removed pages
     */
    long removeDetectionFromDocBean(List<String> beanIDs);

    /**
     * Remove orphan page
     * @param documentBeanDAO
     */
    long removeOrphan(DocumentBeanDao documentBeanDAO);

    /**
     * Get every documentBeanID (unique) that have one or more file that contains @text
     * @param text
     * @return
     */
    Iterable<String> getDocumentIfContains(String text);

    /**
     * Get all document Bean ID that matches @text and where beanID is included in beanIDs
     * @param text
     * @param beanIDs
     * @return
     */
    Iterable<String> getDocumentIfContains(String text, List<String> beanIDs);

    /**
     * Maximum number of pages the implementation allows to be held in cache.
     */
    int getMaxRPageCache();
}
