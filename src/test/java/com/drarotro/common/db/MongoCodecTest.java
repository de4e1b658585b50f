/*
 * Starts the full application and builds a host context on a database named "codectest". It saves
 * a third part and a document bean through their DAOs. It then checks the raw stored document as
 * well as what the DAO queries and reads give back.
 */
package com.drarotro.common.db;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.LockableObject;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import org.bson.Document;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The codec chain of MongoConnectionFactory: records keep their id as "_id", embedded values as
 * "id" (as the DAOs query them), subtypes by their "type", enum-keyed maps as sub-documents.
 */
class MongoCodecTest {

    @Test
    void recordsRoundTripAsTheDaosQueryThem() throws Exception {
        // Try-with-resources stops Play and deletes the temporary home even when an assertion
        // fails.
        try (TestApplication app = TestApplication.start()) {
            // Every DAO created from this context reads and writes the database that
            // MongoConnectionFactory returns for this name.
            HostContext context = new HostContext("codectest", app.instanceOf(MongoConnectionFactory.class).getMongoDataBase("codectest"));

            ThirdPartDAO thirdPartDAO = app.instanceOf(ThirdPartDAOFactory.class).create(context);
            thirdPartDAO.initCollection();
            List<AValueInfo> values = new ArrayList<>(List.of(new ValueInfo("siret", "123", null)));
            ThirdPart thirdPart = new ThirdPart(null, "ACME", new ArrayList<>(List.of(new DetailTemplate("tpl1", "parent1", new ArrayList<>()))),
                    "type1", values, null, STATUS_CORPORATE.ACTIVE, "buyer1", false);
            // The third part was built with a null id, so the id assertion below relies on save
            // setting an ObjectId on the object.
            thirdPartDAO.save(thirdPart);

            // Reads the raw document through the driver so the checks see the stored field names.
            // first() assumes this third part is the only document in the collection.
            Document stored = context.getMongoDataBase().getCollection("THIRDPART_COLLECTION").find().first();
            assertEquals(thirdPart.getId(), stored.getObjectId("_id"));
            // Document.getString casts the value, so the test fails with ClassCastException if the
            // embedded id was stored as something other than a string.
            assertEquals("tpl1", stored.getList("detailsTemplates", Document.class).get(0).getString("id"));
            assertEquals(thirdPart.getIdString(), thirdPartDAO.getThirdPartAssociatedToTemplate("tpl1").iterator().next().getIdString());
            // The values list is declared with the abstract AValueInfo, so this read-back checks
            // that the concrete ValueInfo class is restored.
            AValueInfo value = thirdPartDAO.getByID(thirdPart.getIdString()).getValues().get(0);
            assertInstanceOf(ValueInfo.class, value);
            assertEquals("siret", value.getId());

            DocumentBeanDao documentBeanDao = app.instanceOf(DocumentBeanDaoFactory.class).create(context);
            DocumentBean bean = new DocumentBean();
            // Only TEMPLATE is put in the map; the last assertion expects false for THIRDPART,
            // which was never put.
            HashMap<LockableObject, Boolean> locked = new HashMap<>();
            locked.put(LockableObject.TEMPLATE, true);
            bean.setLockedObjects(locked);
            documentBeanDao.save(bean);
            DocumentBean read = documentBeanDao.getByID(bean.getIdString());
            assertTrue(read.getLockedObjects(LockableObject.TEMPLATE));
            assertFalse(read.getLockedObjects(LockableObject.THIRDPART));
        }
    }
}
