/*
 * String keys for accounting variables, each constant holding its own name as its value, covering
 * the third party, buyer, invoice id, current date, bundle id, bundle export date and date-time,
 * bundle creation date, ledger code and name, and the start and end of the financial period. The
 * private constructor stops instantiation, so the keys are only read statically.
 */
package com.drarotro.easycapture.core.accounting.configuration;

public class AccountingConfigVariable {
    
    private AccountingConfigVariable(){
        
    }
    
    public final static String THIRDPART_VARIABLE                       = "THIRDPART_VARIABLE";
    public final static String BUYER_VARIABLE                           = "BUYER_VARIABLE";
    public final static String ID_INVOICE_VARIABLE                      = "ID_INVOICE_VARIABLE";
    public final static String CURRENT_DATE_VARIABLE                    = "CURRENT_DATE_VARIABLE";
    public final static String ID_BUNDLE_VARIABLE                       = "ID_BUNDLE_VARIABLE";
    public final static String EXPORT_BUNDLE_DATE_VARIABLE              = "EXPORT_BUNDLE_DATE_VARIABLE";
    public final static String EXPORT_BUNDLE_DATETIME_VARIABLE          = "EXPORT_BUNDLE_DATETIME_VARIABLE";
    public final static String CREATION_BUNDLE_DATE_VARIABLE            = "CREATION_BUNDLE_DATE_VARIABLE";
    public final static String LEDGER_CODE_VARIABLE                     = "LEDGER_CODE_VARIABLE";
    public final static String LEDGER_NAME_VARIABLE                     = "LEDGER_NAME_VARIABLE";
    public final static String START_FINANCIAL_PERIOD_VARIABLE          = "START_FINANCIAL_PERIOD_VARIABLE";
    public final static String END_FINANCIAL_PERIOD_VARIABLE            = "END_FINANCIAL_PERIOD_VARIABLE";
    
    
}
