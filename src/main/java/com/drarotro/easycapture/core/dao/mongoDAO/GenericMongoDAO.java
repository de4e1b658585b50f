/*
 * Base Mongo data access class that binds one typed collection and gives every subclass the same
 * create, read, delete and index operations. The constructors resolve the collection once, and
 * each method then builds a driver filter and runs it against that shared collection. Ids travel
 * as hex strings or ObjectIds, and the string forms are converted with new ObjectId, which throws
 * on malformed input. Subclasses add their own indexes by overriding initCollection and calling
 * the protected index helpers.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import com.mongodb.client.model.ReplaceOptions;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

public abstract class GenericMongoDAO<T extends IOBRecordableObject> implements IGenericMongoDAO<T> {

	/**
	 * Every stored document has an _id, so this filter matches the whole collection.
	 */
	public static final Bson FilterAll = Filters.exists("_id");
	protected MongoCollection<T> mongoDatabaseCollection;

	protected GenericMongoDAO(HostContext hostContext, Class<T> tClass, String collectionName) {
		this(hostContext.getMongoDataBase(), tClass, collectionName);
	}

	protected GenericMongoDAO(MongoDatabase database, Class<T> tClass, String collectionName) {
		// With no database the collection stays null, so the DAO can be built but must not run
		// queries.
		mongoDatabaseCollection = database != null ? database.getCollection(collectionName, tClass) : null;
	}

	@Override
	public void initCollection() {

	}

	protected void createCollectionIndex(String field, int value, String indexName) {
		createCollectionIndex(Collections.singletonList(new OBPairValue<String, Integer>(field, value)), indexName);
	}

	protected void createCollectionIndex(List<OBPairValue<String, Integer>> fields, String indexName) {
		createCollectionIndex(fields, indexName, false);
	}

	/**
	 * Each pair maps a field to a direction: a value above zero means ascending, and zero or below
	 * means descending. For example, [("a",1),("b",-1)] gives the key {a:1, b:-1}. A null or empty
	 * list creates nothing.
	 */
	protected void createCollectionIndex(List<OBPairValue<String, Integer>> fields, String indexName, boolean unique) {

		if (fields == null || fields.isEmpty()) {
			return;
		}

		@SuppressWarnings("unchecked")
		Bson keyIndex = Indexes.compoundIndex(fields.stream()
			.map(p -> p.getValue() > 0 ? Indexes.ascending(p.getKey()) : Indexes.descending(p.getKey()))
			.collect(Collectors.toList()));
		IndexOptions indexOptions = new IndexOptions();
		indexOptions.name(indexName);
		indexOptions.background(true);
		if (unique) {
			indexOptions.unique(true);
		}
		// The index is built in the background, and uniqueness is set only when asked for.
		mongoDatabaseCollection.createIndex(keyIndex, indexOptions);
	}

	protected void removeIndexByName(String name) {

		if (name == null) {
			return;
		}

		// Scans the existing indexes so that a missing name is skipped rather than passed to
		// dropIndex.
		mongoDatabaseCollection.listIndexes().forEach(idx -> {
			if (idx.containsKey("name") && name.equals(idx.getString("name"))) {
				mongoDatabaseCollection.dropIndex(name);
			}
		});
	}

	protected Bson getFilterFromIDs(List<String> pIDs) {
		return Filters.in("_id", pIDs.stream().map(ObjectId::new).collect(Collectors.toList()));
	}

	@Override
	public long save(T object) {
		// Validation runs first, so an invalid object throws OBInvalidObjectException before
		// anything is written.
		if (object instanceof IOBTrustedObject) {
			((IOBTrustedObject) object).checkObject();
		}

		if (object != null) {
			// A missing id is generated here, so the upsert below inserts a new document under
			// that fresh id.
			if (object.getId() == null) {
				object.setId(ObjectId.get());
			}
			ReplaceOptions replaceOptions = new ReplaceOptions();
			replaceOptions.upsert(true);
			// Filters.eq with a single value matches on _id. The modified count is 0 when the
			// upsert inserts instead of replacing.
			return mongoDatabaseCollection.replaceOne(Filters.eq(object.getId()), object, replaceOptions)
				.getModifiedCount();
		}

		return 0;
	}

	@Override
	public T getOne() {
		return mongoDatabaseCollection.find().first();
	}

	@Override
	public Iterable<T> getAll() {
		// Returns a lazy iterable, and the query runs each time it is iterated.
		return mongoDatabaseCollection.find();
	}

	@Override
	public T getByID(String pID) {
		return pID == null || pID.isEmpty() ? null : getByID(new ObjectId(pID));
	}

	@Override
	public T getByID(ObjectId pID) {
		if (pID == null) {
			return null;
		}
		return mongoDatabaseCollection.find(Filters.eq(pID)).first();
	}

	@Override
	public Iterable<T> getManyByID(List<String> pIDs) {
		if (pIDs == null || pIDs.isEmpty()) {
			return Collections.emptyList();
		}
		return mongoDatabaseCollection.find(getFilterFromIDs(pIDs));
	}

	@Override
	public long deleteAll() {
		return mongoDatabaseCollection.deleteMany(FilterAll).getDeletedCount();
	}

	@Override
	public boolean delete(String pID) {
		return pID != null && !pID.isEmpty() && delete(new ObjectId(pID));
	}

	@Override
	public boolean delete(List<String> pIDs) {
		if (pIDs == null || pIDs.isEmpty()) {
			return true;
		}
		// True only if at least one document was removed.
		return mongoDatabaseCollection.deleteMany(getFilterFromIDs(pIDs)).getDeletedCount() > 0;
	}

	@Override
	public boolean delete(ObjectId pID) {
		return mongoDatabaseCollection.deleteOne(Filters.eq(pID)).getDeletedCount() > 0;
	}

	@Override
	public long count() {
		return mongoDatabaseCollection.countDocuments();
	}
}
