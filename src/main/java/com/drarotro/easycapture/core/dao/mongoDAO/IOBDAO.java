/*
 * Base contract for every DAO, with a hook to prepare its collection.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

public interface IOBDAO {

    void initCollection();

}
