/*
 * Contract for a DAO that hands out numbers from a stored sequence.
 */
package com.drarotro.easycapture.core.dao.general;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBDAO;

public interface CounterDAO  extends IOBDAO {

    public long getNextSequence();
}
