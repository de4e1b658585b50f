/*
 * Stores RPage detections in the Mongo collection "DocumentDetection", each keyed by its owning
 * bean's id in beanID and its page number in numPage. initCollection builds a compound index on
 * those two fields, which serves the single-page lookup and the deletes by bean id. Orphan cleanup
 * relies on a DocumentBeanDao passed in by the caller and deletes every stored page whose bean
 * lookup returns null. Text search runs a case-insensitive regex over a nested element path and
 * returns distinct bean ids, not pages. The constructor also fixes a page-cache size taken from
 * the host's OCR configuration.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import com.mongodb.client.result.DeleteResult;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class DocumentDetectionDaoMongo extends GenericMongoDAO<RPage> implements DocumentDetectionDao {

    private static final String DOCUMENT_BEAN_NAME = "DocumentDetection";
    /**
     * Set once in the constructor and only read afterwards through getMaxRPageCache.
     */
    private final int maxRPageCache;

    /**
     * Instantiates a new document detection dao mongo.
     *
     * @param host the host
     */
    @Inject
    public DocumentDetectionDaoMongo(@Assisted final HostContext host) {
        super(host, RPage.class, DOCUMENT_BEAN_NAME);
        // Falls back to 10 when the host has no configuration or no OCR section, so a missing
        // section never throws here.
        final HostConfigurationOCR ocrConf = ((host.getHostConfiguration() != null) ? host.getHostConfiguration().getHostConfigurationOCR() : null);
        maxRPageCache = (ocrConf != null) ? ocrConf.getMaxRPageInCache() : 10;
    }

    @Override
    public void initCollection() {
        final IndexOptions options = new IndexOptions();
        options.name("PageByID");
        // beanID comes first in the index, so queries on beanID alone, such as removeByBeanID and
        // the $in delete, can also use it.
        mongoDatabaseCollection.createIndex(Indexes.compoundIndex(Indexes.ascending("beanID"), Indexes.ascending("numPage")), options);
    }

    @Override
    public long removeDetectionFromDocBean(final List<String> beanIDs) {
        // A null or empty list deletes nothing and returns 0 without querying. Otherwise the
        // result is the driver's deleted count.
        if (beanIDs != null && !beanIDs.isEmpty()) {
            final DeleteResult result = mongoDatabaseCollection.deleteMany(Filters.in("beanID", beanIDs));
            return result.getDeletedCount();
        } else {
            return 0L;
        }
    }

    @Override
    public long removeOrphan(final DocumentBeanDao documentBeanDAO) {
        // Loads every page and makes one bean lookup per page. The return value is the number of
        // pages deleted.
        long i = 0;
        final Iterable<RPage> rPages = getAll();
        for (final RPage rPage : rPages) {
            final DocumentBean bean = documentBeanDAO.getById(rPage.getBeanID());
            if (bean == null) {
                delete(rPage.getId());
                i++;
            }
        }
        return i;
    }

    @Override
    public RPage getPageByDocumentBeanId(final String id, final int numPage) {
        // Returns null when no page has both this bean id and this page number.
        return mongoDatabaseCollection.find(Filters.and(Filters.eq("beanID", id), Filters.eq("numPage", numPage))).first();
    }

    @Override
    public void removeByBeanID(final String beanID) {
        mongoDatabaseCollection.deleteMany(Filters.eq("beanID", beanID));
    }

    @Override
    public Iterable<String> getDocumentIfContains(final String text) {
        // Pattern.quote makes regex characters in the text match literally, so "a.b" matches only
        // "a.b". String.valueOf turns a null text into the literal "null".
        return mongoDatabaseCollection.distinct("beanID", Filters.regex("element.element.element.element.element", "((?i).*" + Pattern.quote(String.valueOf(text)) + ".*)", "i"), String.class);
    }

    @Override
    public Iterable<String> getDocumentIfContains(final String text, final List<String> beanIDs) {
        // A null or empty beanIDs list returns an empty result without querying, rather than
        // searching across all beans.
        if (beanIDs != null && !beanIDs.isEmpty()) {
            return mongoDatabaseCollection.distinct("beanID",
                    Filters.and(
                            Filters.regex("element.element.element.element.element", "((?i).*" + Pattern.quote(String.valueOf(text)) + ".*)", "i"),
                            Filters.in("beanID", beanIDs)
                    ), String.class);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public int getMaxRPageCache() {
        return maxRPageCache;
    }
}
