package com.drarotro.easycapture.core.logs;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Logs are appended by the log actor with their checksum tree (LogService.sendAddLog); the
 * integrity check of a log walks the tree up to its head and fails once the log is altered.
 */
class LogIntegrityTest {

    @Test
    void integrityCheckFailsOnceALogIsAltered() throws Exception {
        try (TestApplication app = TestApplication.start()) {
            HostContext hostContext = app.instanceOf(OBContextManager.class).getHostContext("cio");
            ILogService logService = app.instanceOf(ILogServiceFactory.class).create(hostContext);
            // Five logs, so that log 2 has logs on both sides and log 4 is the last one.
            for (int i = 0; i < 5; i++)
                logService.sendAddLog(new Log("message " + i, Log.ACTION.ADD, Log.TOPIC.DMS, "target" + i, "tester"));
            // the purge is asked after the adds, through the same actor: it answers once they are stored
            logService.sendPurgeLogService();

            // Filtering on the user "tester" keeps only the five logs added here.
            MongoCollection<Document> logs = hostContext.getMongoDataBase().getCollection("LOGS_COLLECTION");
            // Sorted by identifier, so indices 2 and 4 always name the same logs.
            List<Document> stored = logs.find(Filters.eq("user", "tester")).sort(Sorts.ascending("identifier")).into(new ArrayList<>());
            assertEquals(5, stored.size());
            String altered = stored.get(2).getObjectId("_id").toHexString();
            String untouched = stored.get(4).getObjectId("_id").toHexString();
            // Baseline: the log checks true before the edit, so the false below comes from the
            // edit alone.
            assertTrue(logService.checkLogNodeIntegrity(altered));

            // Written straight to Mongo past the service, so the stored message no longer fits the
            // checksum kept for it.
            logs.updateOne(Filters.eq("_id", stored.get(2).getObjectId("_id")), Updates.set("message", "rewritten"));

            assertFalse(logService.checkLogNodeIntegrity(altered));
            // The check of log 4 stays true: it does not pass through the altered log 2.
            assertTrue(logService.checkLogNodeIntegrity(untouched));
        }
    }
}
