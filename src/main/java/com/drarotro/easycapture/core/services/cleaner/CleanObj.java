/*
 * Kinds of configuration object that the cleaner can wipe in bulk.
 */
package com.drarotro.easycapture.core.services.cleaner;

public enum CleanObj {

    DOCTYPE,
    THIRDPART_TYPE,
    ACCOUNTING_IMPORT,
    ACCOUNTING_EXPORT,
    LEDGER_TYPE;

}
