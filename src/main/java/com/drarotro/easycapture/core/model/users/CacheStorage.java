/*
 * Holds an optional reference to a database file; clean deletes that file from disk when one is
 * set, then clears the reference whether or not the deletion succeeded.
 */
package com.drarotro.easycapture.core.model.users;

import java.io.File;

public class CacheStorage
{
    private File dbFile;

    public CacheStorage(){}

    public File getDbFile() {
        return dbFile;
    }

    public void setDbFile(File dbFile) {
        this.dbFile = dbFile;
    }

    public void clean(){
        if(dbFile!=null)
            this.dbFile.delete();
        this.dbFile=null;
    }
}
