/*
 * Keeps one counter document in a host-context Mongo collection and hands out sequence numbers
 * from it. initCollection seeds that document with seq 1 when the collection is empty.
 * getNextSequence then atomically increments seq and returns the value it held before the
 * increment. Seeding has to happen before the first getNextSequence call, or that call finds no
 * document and returns 0.
 */
package com.drarotro.easycapture.core.dao.general.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.general.CounterDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoUntypedDAO;

import org.bson.Document;

public class CounterDAOMongoImpl  extends GenericMongoUntypedDAO implements CounterDAO {
    private static final String COLLECTION_NAME = "COUNTERS_COLLECTION";
    /**
     * Static, so seeding is serialized across every instance in this JVM.
     */
    private static final Object lock = new Object() ;

    @Inject
    public CounterDAOMongoImpl(@Assisted HostContext pHostContext) {
        super(pHostContext, COLLECTION_NAME);
    }

    @Override
    public void initCollection() {
        initCounterCollection();
    }

    private void initCounterCollection() {
        synchronized (lock) {
            // Only an empty collection is seeded, so repeated init calls leave an existing counter
            // untouched.
            if(mongoDatabaseCollection.countDocuments() == 0L) {
                Document docCounter = new Document()  ;
                docCounter.append("_id", "docId");
                docCounter.append("seq", 1);
                mongoDatabaseCollection.insertOne(docCounter);
            }
        }
    }

    @Override
    public long  getNextSequence() {
        // The driver returns the document as it was before the increment: the first call after
        // seeding returns 1 and leaves seq at 2.
        Document counter = (Document) mongoDatabaseCollection.findOneAndUpdate(Filters.eq("_id", "docId"), Updates.inc("seq", 1));
        if (counter != null && counter.containsKey("seq") ) {
            Object objCounter = counter.get("seq");
            // Accepts both Long and Integer seq values, since the seed stores an Integer.
            if (objCounter instanceof Long) {
                return ((Long)objCounter) ;
            } else if (objCounter instanceof Integer) {
                return ((Integer)objCounter).longValue() ;
            }
        }
        // Reached when no counter document exists, seq is missing, or seq has another type.
        return 0 ;
    }
}
