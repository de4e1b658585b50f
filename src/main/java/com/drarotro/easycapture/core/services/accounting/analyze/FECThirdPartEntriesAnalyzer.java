package com.drarotro.easycapture.core.services.accounting.analyze;

import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries of a FEC file that concern one third part account, similar entries counted together.
 */
public class FECThirdPartEntriesAnalyzer {

   /**
    * The third part account whose FEC entries are counted here; it is set once at construction.
    */
   private final PersonalAccount thirdpartAccount;

   /**
    * One representative entry per group of similar entries, with the number of entries in the group
    */
   private final Map<AccountEntry, Integer> accountEntries = new LinkedHashMap<>();

   public FECThirdPartEntriesAnalyzer(PersonalAccount pThirdpartAccount) {
      this.thirdpartAccount = pThirdpartAccount;
   }

   public PersonalAccount getThirdpartAccount() {
      return thirdpartAccount;
   }

   /**
    * An entry similar to a counted one (same ledger, same accounts and meanings) is added to its
    * count; the group keeps as representative the more relevant entry of the two.
    */
   public void addAccounEntry(AccountEntry pAccountEntry) {
      // A null entry is ignored and counts nowhere.
      if (pAccountEntry == null) {
         return;
      }
      // A linear scan over the groups, so each add costs one isSimilar call per existing group.
      // The first similar group in insertion order wins.
      AccountEntry similar = accountEntries.keySet().stream().filter(ae -> ae.isSimilar(pAccountEntry)).findFirst().orElse(null);
      if (similar == null) {
         accountEntries.put(pAccountEntry, 1);
         return;
      }
      // The count includes the entry being added, so a second similar entry brings the group to 2.
      int count = accountEntries.get(similar) + 1;
      if (pAccountEntry.isMoreRelevantThan(similar)) {
         // The representative is the map key, so it is replaced by removing and putting again.
         // This moves the group to the end of the iteration order.
         accountEntries.remove(similar);
         accountEntries.put(pAccountEntry, count);
      } else {
         // Putting an existing key keeps the group in its place in the iteration order.
         accountEntries.put(similar, count);
      }
   }

   /**
    * This is the live map, so a caller's changes alter the groups and counts.
    */
   public Map<AccountEntry, Integer> getAccountEntries() {
      return accountEntries;
   }
}
