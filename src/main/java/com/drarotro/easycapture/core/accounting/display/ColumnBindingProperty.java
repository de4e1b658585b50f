/*
 * Selects which account entry lines a display column applies to, by the kind of account on the
 * line.
 */
package com.drarotro.easycapture.core.accounting.display;

import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;

public enum ColumnBindingProperty {
    ALL_LINES,
    CHARGE_LINE,
    TVA_LINE,
    PERSONAL_LINE;

    /**
     * ALL_LINES accepts any account, null included; the other three constants test instanceof, so
     * they reject a null account.
     */
    public boolean acceptAccount(Account pAccount) {
        switch (this){
            case ALL_LINES:return true;
            case CHARGE_LINE:
                return pAccount instanceof SimpleAccount;
            case TVA_LINE:
                return pAccount instanceof VATAccount;
            case PERSONAL_LINE:
                return pAccount instanceof PersonalAccount;
            default:
                return false;
        }
    }
}
