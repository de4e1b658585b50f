package com.drarotro.easycapture.core.services.accounting.aimport.importer;

/**
 * Callback appele a la fin de l'import comptable avec son resultat
 */
public interface IAccountingImportFinishedAction {
    /**
     * Receives true when the import succeeded and false when it failed or was refused.
     */
    void onEnding(final boolean pResult);
}
