/*
 * Lists the record kinds an import can target: four account kinds, periods, journals, analytic
 * setups and free information.
 */
package com.drarotro.easycapture.core.model.gateway.request.om.omimport;

public enum OMImportType {
    SupplierAccount,
    ClientAccount,
    ChargeAccount,
    VATAccount,

    FinancialPeriod,
    Journal,

    AnalyticalPlan,
    AnalyticVentilateGrid,

    FreeInformation
}
