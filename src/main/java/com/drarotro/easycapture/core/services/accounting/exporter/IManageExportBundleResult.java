/*
 * Callback contract that receives an ExportedBundle; each implementation decides what is done with
 * it.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

public interface IManageExportBundleResult {

    void manageExportBundle(ExportedBundle exportedBundle);
}
