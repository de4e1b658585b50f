/*
 * Adds per-category counters to an import progression. Each imported account, or any item named by
 * a key, increments a count in a map that a successful start empties.
 */
package com.drarotro.common.utils.progression;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.accounts.Account;

import java.util.HashMap;
import java.util.Map;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Object used for the accounting import progress bar management
 *
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type")
public class ProgressionIndicatorAccountingImport extends ProgressionIndicator {

    public static final String TYPE = "ProgressionIndicatorAccountingImport";

    /**
     * Returned directly by getResults, so callers see the live counts. The map is not cleared by
     * reset or resetFromSession, only by a successful start.
     */
    private final Map<IMPORT_KEY, Integer> results;

    /**
     * Enum of the available keys to identify import results
     */
    public enum IMPORT_KEY {
        SIMPLE_ACCOUNT,
        SUPPLIER_ACCOUNT,
        CLIENT_ACCOUNT,
        VAT_ACCOUNT,
        AB_GRID,
        AB_SECTIONS,
        LEDGER,
        FINANCIAL_PERIOD;

        /**
         * Maps the account's type text to a key. A null account or an unlisted type returns null,
         * which incrementResult then ignores.
         */
        public static IMPORT_KEY getFromAccount(Account pAccount) {
            if (pAccount == null) {
                return null;
            }
            switch (pAccount.getType()) {
                case "SupplierAccount":
                    return SUPPLIER_ACCOUNT;

                case "ClientAccount":
                    return CLIENT_ACCOUNT;

                case "SimpleAccount":
                    return SIMPLE_ACCOUNT;

                case "VATAccount":
                    return VAT_ACCOUNT;

                default:
                    return null;
            }
        }
    }

    public ProgressionIndicatorAccountingImport() {
        super(TYPE);
        results = new HashMap<>();
    }

    public Map<IMPORT_KEY, Integer> getResults() {
        return results;
    }

    @Override
    public synchronized boolean start() {
        // Counts are cleared only when the start actually succeeded, so a refused start keeps the
        // running import's results.
        boolean startResult = super.start();
        if (startResult) {
            results.clear();
        }
        return startResult;
    }

    public void incrementResult(Account pAccount) {
        IMPORT_KEY pKey = IMPORT_KEY.getFromAccount(pAccount);
        incrementResult(pKey);
    }

    public void incrementResult(IMPORT_KEY pKey) {
        if (pKey != null) {
            // Creates the entry at 1 on first use and adds 1 afterwards, so two supplier accounts
            // give SUPPLIER_ACCOUNT=2.
            results.compute(pKey, (key, count) -> count != null ? (count + 1) : 1);
        }
    }
}
