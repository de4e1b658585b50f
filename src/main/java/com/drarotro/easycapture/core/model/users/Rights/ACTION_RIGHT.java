package com.drarotro.easycapture.core.model.users.Rights;

import com.drarotro.easycapture.context.configuration.ApplicationMode;

/**
 * All action which can be made by a user to allow or not
 */
public enum ACTION_RIGHT {
	CUSTOM_INDEX,
	ADD_THIRPART,
	MODIFY_THIRDPART,
	FORCE_UNLOCK,
    VALID_IN_ONE_CLICK,
    ADD_ACCOUNT,
    ADD_LEDGER,
    ADD_FINANCIAL_PERIOD,
    UPDATE_INDEX_CASCADE,
    UPDATE_APPLICATION;

    /**
     * @param applicationMode the application mode
     * @return the compatible rights for the application mode
     */
    public static ACTION_RIGHT[] getRights(ApplicationMode applicationMode){
        // A null mode is treated like ACCOUNTING and gets every constant. A new constant reaches
        // other modes only if it is added to the array below.
        if(applicationMode == null || applicationMode == ApplicationMode.ACCOUNTING){
            return ACTION_RIGHT.values();
        }else{
            // Leaves out MODIFY_THIRDPART, ADD_ACCOUNT, ADD_LEDGER and ADD_FINANCIAL_PERIOD.
            return new ACTION_RIGHT[]{
                    FORCE_UNLOCK,
                    VALID_IN_ONE_CLICK,
                    UPDATE_INDEX_CASCADE,
                    UPDATE_APPLICATION,
                    ADD_THIRPART,
                    CUSTOM_INDEX
            };
        }
	}
}
