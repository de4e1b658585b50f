/*
 * Builds the default set of groups and the initial administrator account, both held as plain
 * lists. The constructor creates each page right and action right once, then assembles three
 * groups from them: Admin, Valideur and Essential. Each group receives a different subset of those
 * rights. The constructor then creates a single admin user, attaches it to the Admin group, and
 * makes it the only entry in the user list. The getters and setters expose and replace these lists
 * without copying them.
 */
package com.drarotro.easycapture.core.model.users;

import com.drarotro.easycapture.core.model.users.Rights.ACTION_RIGHT;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.PAGE_RIGHT;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;

import java.util.ArrayList;
import java.util.List;

public class DefaultUserModel
{
    /**
     * Both lists are created eagerly so that they exist before the constructor fills them; the
     * setters replace them outright, and a caller's list becomes this model's list.
     */
    private List<Group> groups =new ArrayList<>();
    private List<OBUser> users =new ArrayList<>();

    /**
     * Each right object is created once, and the same instance is added to every group that grants
     * it. A change to one shared instance, such as pageManageArchivage, therefore shows up in
     * Admin, Valideur and Essential alike.
     */
    public DefaultUserModel()
    {
        // Page RIGHTS
        PageRight pageConnection = new PageRight(PAGE_RIGHT.SERVEUR_CONNECTION);
        PageRight pageManageBuyer = new PageRight(PAGE_RIGHT.MANAGE_BUYER);
        PageRight pageManageThirdPart = new PageRight(PAGE_RIGHT.MANAGE_THIRDPART);
        PageRight pageManageIndex = new PageRight(PAGE_RIGHT.MANAGE_INDEX);
        PageRight pageManageGeneral = new PageRight(PAGE_RIGHT.MANAGE_GENERAL);
        PageRight pageInformation = new PageRight(PAGE_RIGHT.INFORMATION);
        PageRight pageActivation = new PageRight(PAGE_RIGHT.LICENCE_ACTIVATION);
        PageRight pageDisplayPage = new PageRight(PAGE_RIGHT.DISPLAY_PAGE);
        PageRight pageManageDMS = new PageRight(PAGE_RIGHT.MANAGE_DMS);

        PageRight pageManageUser = new PageRight(PAGE_RIGHT.MANAGE_USER);

        PageRight pageManageGroup = new PageRight(PAGE_RIGHT.MANAGE_GROUP);

        PageRight pageUserAccount = new PageRight(PAGE_RIGHT.USER_ACCOUNT);


        PageRight pageAccountsEntry = new PageRight(PAGE_RIGHT.ACCOUNTS_ENTRY);
        PageRight pageAnalyticalBreakdown = new PageRight(PAGE_RIGHT.ANALYTICALBREACKDOWN);

        PageRight pageAccountsBundles = new PageRight(PAGE_RIGHT.MANAGE_ACCOUNTS_BUNDLES);

        PageRight pageAccountsConfiguration = new PageRight(PAGE_RIGHT.MANAGE_ACCOUNTS_CONFIGURATION);

        PageRight pageTabAccountsConfig = new PageRight(PAGE_RIGHT.TAB_MANAGE_ACCOUNT);

        PageRight pageAccountsDisplay = new PageRight(PAGE_RIGHT.MANAGE_ACCOUNTS_DISPLAY);
        PageRight pageAccountsImport = new PageRight(PAGE_RIGHT.MANAGE_ACCOUNTS_IMPORT);
        PageRight pageAccountsOutput = new PageRight(PAGE_RIGHT.MANAGE_ACCOUNTS_OUTPUT);
        PageRight pageEditAccount = new PageRight(PAGE_RIGHT.PAGE_RIGHT_EDIT_ACCOUNT);
        PageRight PageViewLogs = new PageRight(PAGE_RIGHT.PAGE_RIGHT_VIEW_LOGS);



        PageRight pageManageSessions = new PageRight(PAGE_RIGHT.MANAGE_SESSION);
        
        PageRight pageManageArchivage = new PageRight(PAGE_RIGHT.ARCHIVE_BDD);
        
        PageRight pageTemplateManagement = new PageRight(PAGE_RIGHT.MANAGE_TEMPLATE);
        
        PageRight pageThirdPartTemplateManagement = new PageRight(PAGE_RIGHT.MANAGE_THIRDPART_INDEX);
        
        PageRight pageManageTypes = new PageRight(PAGE_RIGHT.MANAGE_TYPES);
        
        PageRight pageErrorDOc = new PageRight(PAGE_RIGHT.MANAGE_ERROR_DOCS);
        
        PageRight pageMaintenance = new PageRight(PAGE_RIGHT.MAINTENANCE);
        
        PageRight pageManageOutputs = new PageRight(PAGE_RIGHT.MANAGE_OUTPUTS);

        PageRight pageTrash = new PageRight(PAGE_RIGHT.MANAGE_TRASH);
        
        PageRight pageLedgerType = new PageRight(PAGE_RIGHT.MANAGE_LEDGER_TYPE);
        
        PageRight pageExportFolder = new PageRight(PAGE_RIGHT.MANAGE_EXPORT_FOLDER_BUNDLE);
        
        
        PageRight pageMappingDMSGroup = new PageRight(PAGE_RIGHT.MANAGE_MAPPING_DMS_GROUP);
        
        PageRight pageManageConfiguration = new PageRight(PAGE_RIGHT.MANAGE_CONFIGURATION);
        
        PageRight pageApiKey = new PageRight(PAGE_RIGHT.MANAGE_APIKEY);

        // ACTION RIGHTS
        ActionRight actionForceUnlock = new ActionRight(ACTION_RIGHT.FORCE_UNLOCK);

        // Action rights follow the same rule as page rights: one shared instance per right across
        // all groups.
        ActionRight actionAddAccount = new ActionRight(ACTION_RIGHT.ADD_ACCOUNT);

        ActionRight actionAddLedger = new ActionRight(ACTION_RIGHT.ADD_LEDGER);

        ActionRight actionAddFinancialPeriod = new ActionRight(ACTION_RIGHT.ADD_FINANCIAL_PERIOD);
        
        //ajout d'une action de droit
        ActionRight actionValidInOneClick = new ActionRight(ACTION_RIGHT.VALID_IN_ONE_CLICK);

        ActionRight actionUpdateIndexCacade = new ActionRight(ACTION_RIGHT.UPDATE_INDEX_CASCADE);
        
        ActionRight actionCustomIndex = new ActionRight(ACTION_RIGHT.CUSTOM_INDEX);
        ActionRight actionAddThirdPart = new ActionRight(ACTION_RIGHT.ADD_THIRPART);

        ActionRight actionUpdateApp = new ActionRight(ACTION_RIGHT.UPDATE_APPLICATION);

        // Admin gets a narrow set: two action rights (ADD_ACCOUNT and VALID_IN_ONE_CLICK) and two
        // page rights (ARCHIVE_BDD and MANAGE_APIKEY), with the system flag set to true like the
        // other two groups.
        Group groupAdmin = new Group("Admin", true);
        groupAdmin.add(actionAddAccount);
        groupAdmin.add(actionValidInOneClick);
        groupAdmin.add(pageManageArchivage);
        groupAdmin.add(pageApiKey);
        
        // Although it is held in groupAnonymous, this group is named Valideur. It receives 27 of
        // the 36 page rights; it lacks the connection, buyer, third-party, information, trash,
        // ledger type, export folder, DMS group mapping and configuration pages.
        Group groupAnonymous = new Group("Valideur", true);
        groupAnonymous.add(pageDisplayPage);
        groupAnonymous.add(pageManageDMS);
        groupAnonymous.add(pageManageUser);
        groupAnonymous.add(pageManageGroup);
        groupAnonymous.add(pageUserAccount);
        groupAnonymous.add(pageActivation);
        groupAnonymous.add(pageManageGeneral);
        groupAnonymous.add(pageManageIndex);


        groupAnonymous.add(pageAccountsEntry);
        groupAnonymous.add(pageAnalyticalBreakdown);
        groupAnonymous.add(pageAccountsBundles);
        groupAnonymous.add(pageAccountsConfiguration);
        groupAnonymous.add(pageTabAccountsConfig);
        groupAnonymous.add(pageAccountsDisplay);
        groupAnonymous.add(pageAccountsImport);
        groupAnonymous.add(pageAccountsOutput);
        groupAnonymous.add(pageEditAccount);
        groupAnonymous.add(PageViewLogs);
        
        groupAnonymous.add(pageManageSessions);
        
        groupAnonymous.add(pageManageArchivage);
        groupAnonymous.add(pageTemplateManagement);
        groupAnonymous.add(pageThirdPartTemplateManagement);
        groupAnonymous.add(pageManageTypes);
        groupAnonymous.add(pageMaintenance);
        groupAnonymous.add(pageErrorDOc);
        groupAnonymous.add(pageManageOutputs);
        groupAnonymous.add(pageApiKey);

        // Valideur gets six action rights: FORCE_UNLOCK, ADD_LEDGER, ADD_FINANCIAL_PERIOD,
        // UPDATE_INDEX_CASCADE, VALID_IN_ONE_CLICK and ADD_ACCOUNT.
        groupAnonymous.add(actionForceUnlock);
        groupAnonymous.add(actionAddLedger);
        groupAnonymous.add(actionAddFinancialPeriod);
        groupAnonymous.add(actionUpdateIndexCacade);
        groupAnonymous.add(actionValidInOneClick);
        groupAnonymous.add(actionAddAccount);

        // Essential gets 31 page rights, including the connection, buyer, information and
        // configuration pages that Valideur lacks. It does not get accounts entry, analytical
        // breakdown, account bundles, account editing or third-party management.
        Group groupEssentiel = new Group("Essential", true);
        groupEssentiel.add(pageDisplayPage);
        groupEssentiel.add(pageManageDMS);
        groupEssentiel.add(pageManageUser);
        groupEssentiel.add(pageManageGroup);
        groupEssentiel.add(pageUserAccount);
        groupEssentiel.add(pageActivation);
        groupEssentiel.add(pageManageGeneral);
        groupEssentiel.add(pageManageIndex);
        groupEssentiel.add(pageAccountsConfiguration);
        groupEssentiel.add(pageTabAccountsConfig);
        groupEssentiel.add(pageAccountsDisplay);
        groupEssentiel.add(pageAccountsImport);
        groupEssentiel.add(pageAccountsOutput);
        groupEssentiel.add(PageViewLogs);
        
        groupEssentiel.add(pageManageSessions);
        groupEssentiel.add(pageManageArchivage);
        groupEssentiel.add(pageTemplateManagement);
        groupEssentiel.add(pageThirdPartTemplateManagement);
        groupEssentiel.add(pageManageTypes);
        groupEssentiel.add(pageMaintenance);
        groupEssentiel.add(pageErrorDOc);
        groupEssentiel.add(pageManageOutputs);
        groupEssentiel.add(pageInformation);
        groupEssentiel.add(pageTrash);
        groupEssentiel.add(pageLedgerType);
        groupEssentiel.add(pageExportFolder);
        groupEssentiel.add(pageMappingDMSGroup);
        groupEssentiel.add(pageManageConfiguration);
        groupEssentiel.add(pageManageBuyer);
        groupEssentiel.add(pageConnection);
        groupEssentiel.add(pageApiKey);

       // Essential has only four action rights. It is the one group holding UPDATE_APPLICATION,
       // and it lacks the add-account, add-ledger and financial-period actions.
       groupEssentiel.add(actionForceUnlock);
        groupEssentiel.add(actionUpdateIndexCacade);
        groupEssentiel.add(actionValidInOneClick);
        groupEssentiel.add(actionUpdateApp);

        // The groups are stored in the order Admin, Valideur, Essential.
        this.groups.add(groupAdmin);
        this.groups.add(groupAnonymous);
        this.groups.add(groupEssentiel);
        
        // The three-argument constructor gives this user a mutable empty group list, sets the
        // system flag and runs the password through changePassword. The user is then attached only
        // to the Admin group, not to Valideur or Essential.
        OBUser admin = new CaptureUser("admin", "admin", true);
        admin.addGroup(groupAdmin);
        this.users.add(admin);
    }

    public List<Group> getGroups()
    {
        // Returns the live list, so changes made by a caller alter this model directly.
        return groups;
    }

    public void setGroups(List<Group> groups)
    {
        this.groups = groups;
    }

    public List<OBUser> getUsers()
    {
        // Returns the live list; adding users through it changes the model's own list.
        return users;
    }

    public void setUsers(List<OBUser> users)
    {
        this.users = users;
    }
}
