/*
 * Contract for the generic CRUD operations on one Mongo collection of T, with lookups and deletes
 * addressed by string or ObjectId ids.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import java.util.List;

import org.bson.types.ObjectId;

public interface IGenericMongoDAO<T> extends IOBDAO {

	long save(T object);

	T getOne();

	Iterable<T> getAll();

	Iterable<T> getManyByID(List<String> pIDs);

	T getByID(String pID);

	T getByID(ObjectId pID);

	long deleteAll();

	boolean delete(String pID);

	boolean delete(List<String> pIDs);

	boolean delete(ObjectId pID);

	long count();
}
