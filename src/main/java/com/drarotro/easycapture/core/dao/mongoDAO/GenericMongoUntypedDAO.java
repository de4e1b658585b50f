/*
 * Base for DAOs that work on raw BSON Documents. The constructor binds the named collection from
 * the host context's database, and subclasses query it directly.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import com.mongodb.client.MongoCollection;
import com.drarotro.easycapture.context.HostContext;

import org.bson.Document;

/**
 * IOBDAO implementation working on untyped documents.
 *
 */
public abstract class GenericMongoUntypedDAO implements IOBDAO {

    protected MongoCollection<Document> mongoDatabaseCollection;

    protected GenericMongoUntypedDAO(HostContext hostContext,String collectionName){
        mongoDatabaseCollection = hostContext.getMongoDataBase().getCollection(collectionName);
    }

    /**
     * Satisfies IOBDAO with no setup, so subclasses need to override it only to prepare their
     * collection.
     */
    public void initCollection(){
        // NOP
    }

}
