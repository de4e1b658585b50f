package com.drarotro.easycapture.core.model.users.Rights;

import com.drarotro.easycapture.context.configuration.ApplicationMode;

/**
 * All pages of the application, each one used as a page right
 */
public enum PAGE_RIGHT {
    VIDEOCODAGE,
    SERVEUR_CONNECTION,
    MANAGE_BUYER,
    MANAGE_THIRDPART,
    MANAGE_INDEX,
    MANAGE_GENERAL,
    INFORMATION,
    LICENCE_ACTIVATION,
    /**page displaying images */
    DISPLAY_PAGE,
    /** page of the web service configuration*/
    MANAGE_DMS,
    /** page of user configuration */
    MANAGE_USER,
    /** page of mapping dms group */
    MANAGE_MAPPING_DMS_GROUP,
    /** page of groups configuration for users */
    MANAGE_GROUP,
    /** page of user connection */
    USER_ACCOUNT, 
    /** tables of the documents after entry */
    ACCOUNTS_ENTRY,
    /** page to manage accounts of an entry */
    TAB_MANAGE_ACCOUNT,
    /** page to parameter entry outputs */
    MANAGE_ACCOUNTS_OUTPUT,
    /** page to parameter  accounting params (imports ) */
    MANAGE_ACCOUNTS_IMPORT,
    /** page to parameter  accounting params (bundles) */
    MANAGE_ACCOUNTS_BUNDLES,
    /** page to parameter  accounting params (display) */
    MANAGE_ACCOUNTS_DISPLAY,
    /** page to manage the accounting configuration */
    MANAGE_ACCOUNTS_CONFIGURATION,
    /** page right for edit email address and information of an account **/
    PAGE_RIGHT_EDIT_ACCOUNT,
    /** page right view logs */
    PAGE_RIGHT_VIEW_LOGS,
    /** page to manage sessions of a buyer */
    MANAGE_SESSION,
    /** page to manage entry archives */
    ARCHIVE_BDD,
    /** page to manage condition used for split and rename */
    MANAGE_TEMPLATE,
    /** page to manage index tracked with key  */
    MANAGE_THIRDPART_INDEX,
    /** page to manage  types*/
    MANAGE_TYPES,
    /** page to manage  folders and bundles on output management*/
    MANAGE_EXPORT_FOLDER_BUNDLE,
    /** page to manage the error videocoding documents */
    MANAGE_ERROR_DOCS,
    /** page to display analytical breakdown when accounting */
    ANALYTICALBREACKDOWN,
    /** page to manage the maintenance of the application */
    MAINTENANCE,
    /** page to manage ledger types */
    MANAGE_LEDGER_TYPE,
    /** page to manage the system configuration */
    MANAGE_CONFIGURATION,
    /** page to manage the trash */
    MANAGE_TRASH,
    /** page to manage the api keys */
    MANAGE_APIKEY,
    /** page to manage the outputs */
    MANAGE_OUTPUTS;

    /**
     * @param applicationMode the application mode
     * @return the compatible rights for the application mode
     */
    public static PAGE_RIGHT[] getRights(ApplicationMode applicationMode){
        // A null mode is treated like ACCOUNTING and gets every constant, including any new one.
        // For other modes, a new page must also be added to the array below or it stays
        // unavailable there.
        if(applicationMode == null || applicationMode == ApplicationMode.ACCOUNTING){
            return PAGE_RIGHT.values();
        }else{
            // Leaves out the accounting pages: ACCOUNTS_ENTRY, TAB_MANAGE_ACCOUNT, the five
            // MANAGE_ACCOUNTS_* pages, PAGE_RIGHT_EDIT_ACCOUNT, ANALYTICALBREACKDOWN and
            // MANAGE_LEDGER_TYPE. That is 27 of the 37 constants. OBUser.canAccessState relies on
            // ACCOUNTS_ENTRY for two states.
            return  new PAGE_RIGHT[] {
                    VIDEOCODAGE,
                    SERVEUR_CONNECTION,
                    MANAGE_BUYER,
                    MANAGE_THIRDPART,
                    MANAGE_INDEX,
                    MANAGE_GENERAL,
                    INFORMATION,
                    LICENCE_ACTIVATION,
                    DISPLAY_PAGE,
                    MANAGE_DMS,
                    MANAGE_USER,
                    MANAGE_GROUP,
                    USER_ACCOUNT,
                    PAGE_RIGHT_VIEW_LOGS,
                    MANAGE_SESSION,
                    ARCHIVE_BDD,
                    MANAGE_TEMPLATE,
                    MANAGE_THIRDPART_INDEX,
                    MANAGE_TYPES,
                    MANAGE_EXPORT_FOLDER_BUNDLE,
                    MANAGE_ERROR_DOCS,
                    MANAGE_MAPPING_DMS_GROUP,
                    MANAGE_CONFIGURATION,
                    MAINTENANCE,
                    MANAGE_TRASH,
                    MANAGE_OUTPUTS,
                    MANAGE_APIKEY};
        }
    }
}
