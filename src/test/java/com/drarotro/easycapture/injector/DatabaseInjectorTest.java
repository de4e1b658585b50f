/*
 * Saves a ThirdPartType through a DAO from the application's factory and reads it back by account
 * type. The DAO works over a HostContext built directly on the "injectortest" database. The test
 * checks that the id and name survive the round trip.
 */
package com.drarotro.easycapture.injector;

import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAOFactory;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DatabaseInjectorTest {

    /** A record saved through a DAO of the module's factories, over its connection, reads back. */
    @Test
    void savedRecordReadsBack() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            // The context is built by hand on the database the MongoConnectionFactory opens, not
            // taken from OBContextManager, so the DAO reads and writes "injectortest".
            HostContext context = new HostContext("injectortest", app.instanceOf(MongoConnectionFactory.class).getMongoDataBase("injectortest"));
            ThirdPartTypeDAO dao = app.instanceOf(ThirdPartTypeDAOFactory.class).create(context);
            dao.initCollection();
            // The id is passed as null and the id check below reads it back from this same object
            // after save.
            ThirdPartType type = new ThirdPartType(null, "Fournisseur", "SupplierAccount");
            dao.save(type);

            ThirdPartType read = dao.getByAccountType("SupplierAccount");
            assertEquals(type.getIdString(), read.getIdString());
            assertEquals("Fournisseur", read.getName());
        }
    }
}
