/*
 * Declares the bundle operations on account entry bundles. It covers listing the current bundles
 * of a user, period and ledger, and filtered bundle queries by buyer, login, period and state. It
 * also covers deleting a bundle or a set of account entries, with flags for logging and
 * replication. Exports are started asynchronously, and separate calls record by bundle ID whether
 * an export failed or succeeded.
 */
package com.drarotro.easycapture.core.services.accounting.bundle;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.exporter.ExportedBundle;

import java.util.List;
import java.util.concurrent.CompletionStage;

public interface IBundleService {

  List<AccountEntryBundle> getCurrentBundles(final String user, final FinancialPeriod currentExercise,
    final Ledger journal);

  Iterable<AccountEntryBundle> getBundles(HostContext pHostContext, String buyerId, String requestedLogin,
    String period, FinancialPeriod exercise, Ledger journal, AccountEntryBundle.STATE state);

  boolean deleteBundle(OBUser user, AccountEntryBundle bundle, boolean logDeletion,
    final boolean replicate);

  /**
   * Deletes account entries given as objects; the overload below takes their IDs as strings
   * instead.
   */
  boolean deleteAccountEntries(OBUser user, Iterable<AccountEntry> accountEntryIDs, Log.ACTION action,
    boolean logDeletion, boolean replicate) throws OBException;

  boolean deleteAccountEntries(OBUser user, List<String> lstIDAccountEntriesSelectedToDelete, Log.ACTION action,
    boolean logDeletion,
    boolean replicate) throws OBException;

  /**
   * The ExportedBundle arrives only when the returned stage completes, while an OBException can
   * still be thrown before any stage exists.
   */
  CompletionStage<ExportedBundle> export(OBUser user, String userAgent, AccountEntryBundle bundle, int lastIDExported, boolean synchroWithEndOfScript)
    throws OBException;

  boolean exportBundleFailed(OBUser user, String bundleID);

  boolean exportBundleSuccess(OBUser user, String bundleID);
}
