/*
 * Keeps one lazily built, expiring HostContext per domain and hands it to callers. getHostContext
 * looks the domain up in a map guarded by a single lock. On a miss, loadHostContext opens the
 * domain's Mongo database and runs a fixed chain of init steps that read or seed host
 * configuration, licences, users, accounting settings, templates and output connectors, then
 * caches the result wrapped in an Expirable. Each non-empty lookup refreshes the entry it returns
 * and then sweeps wasted entries out of the map. extractDomain turns a full host name into the
 * domain key, and the two maintenance methods report totals over the cached contexts, as JSON or
 * as flat name/value lines.
 */
package com.drarotro.easycapture.context;

import com.google.inject.Inject;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.configuration.ApplicationBranding;
import com.drarotro.easycapture.context.configuration.ApplicationMode;
import com.drarotro.easycapture.context.configuration.BrandingProvider;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.export.AccountsTemplateExportDefault;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImportDefault;
import com.drarotro.easycapture.core.actors.heavytask.cluster.ClusterModules;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.configuration.HostConfigurationDAO;
import com.drarotro.easycapture.core.dao.configuration.HostConfigurationDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.dao.instanceconfiguration.IInstanceConfigurationDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;
import com.drarotro.easycapture.core.dao.user.GroupDAO;
import com.drarotro.easycapture.core.dao.user.GroupDAOFactory;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.dao.user.UserDAOFactory;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.exceptions.OBContextException;
import com.drarotro.easycapture.core.model.exceptions.OBCryptedFileException;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;
import com.drarotro.easycapture.core.model.output.gateway.ScriptConnector;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.DefaultUserModel;
import com.drarotro.easycapture.core.model.users.Group;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationService;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateService;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateService;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.connectors.IOutputConnectorService;
import com.drarotro.easycapture.core.services.connectors.IOutputConnectorServiceFactory;
import com.drarotro.easycapture.core.services.license.ILicenceService;
import com.drarotro.easycapture.core.services.license.ILicenceServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ITemplateLoaderFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.Duration;

public class OBContextManager {

    /**
     * Fallback for defaultDomain when hostcontext.domain.defaultdomain is unset. The default
     * domain is what extractDomain returns for empty, IP or localhost hosts, and a caller in that
     * domain may kill any other domain's context.
     */
    public static final String DEFAULT_DOMAIN = "doc-bean";

    private final OBLogger logger = new OBLogger(OBContextManager.class);

    private final HostConfigurationDAOFactory hostConfigurationDAOFactory;
    private final ILicenceServiceFactory licenceServiceFactory;
    private final AppInformationDAOFactory appInformationDAOFactory;
    private final IAccountingConfigurationServiceFactory accountConfigurationServiceFactory;
    private final GroupDAOFactory groupDAOFactory;
    private final UserDAOFactory userDAOFactory;
    private final IAccountingImportTemplateServiceFactory accountingImportServiceFactory;
    private final IAccountingExportTemplateServiceFactory accountingExportServiceFactory;
    private final IInstanceConfigurationDAO instanceConfigurationDAO;
    private final DocumentTypeDAOFactory documentTypeDAO;
    private final IOutputConnectorServiceFactory connectorServiceFactory;
    private final ITemplateLoaderFactory templateLoaderFactory;
    private final IMessagesI18nFactory messagesI18nFactory;
    /**
     * Author passed to save when the default accounting import and export templates are seeded;
     * built once here with the name CAPTURE_SYSTEM and an empty second argument.
     */
    private final OBUser userSystem;

    private final MongoConnectionFactory mongoConnectionFactory;
    /**
     * Minutes a cached context is kept, read from hostcontext.keepalive.duration with a default of
     * 30, and turned into Duration.standardMinutes when the Expirable is created.
     */
    private final int keepHostContextAliveDuration;
    /**
     * Every factory in this set has initCollection called once for each newly loaded context, so a
     * DAO bound into the set gets its collection prepared without changes here.
     */
    private final Set<IOBContextDAOFactory> daoFactories;

    /**
     * Monitor guarding hostsContexts in getHostContext, including the sweep it runs, and in
     * killHostContext.
     */
    private final Object lockClientsContexts;
    /**
     * Keyed by the domain string given to getHostContext, which is also the domain the HostContext
     * is built with, so cleanHostContextList can remove an entry through the value's own domain.
     */
    private final Map<String, Expirable<HostContext>> hostsContexts = new HashMap<>();
    /**
     * Last document count seen per domain. getTotalServerDocuments overwrites the entries of
     * cached domains but never removes any, so a domain that has since been unloaded still adds
     * its last count to the total.
     */
    private final Map<String, Long> contextCountdown = new HashMap<>();
    private final String regexDomainExtractor;
    private final String domainInvalidPattern;
    private final String defaultDomain;
    private final String serverStatPrefix;

    /**
     * Module counts pushed in through setClusterState; while it is null the reports print an empty
     * object or zeros.
     */
    private Map<ClusterModules, Integer> clusterState;

    /**
     * Only stored and returned in this class.
     */
    private boolean jvm64 = false;

    @Inject
    public OBContextManager(OBConfiguration configuration,
                            ILicenceServiceFactory pLicenceServiceFactory, AppInformationDAOFactory pAppInformationDAOFactory,
                            HostConfigurationDAOFactory pHostConfigurationDAOFactory,
                            GroupDAOFactory pGroupDAOFactory, UserDAOFactory pUserDAOFactory,
                            IAccountingConfigurationServiceFactory pIAccountingConfigurationServiceFactory,
                            IAccountingImportTemplateServiceFactory pAccountingImportServiceFactory,
                            IAccountingExportTemplateServiceFactory pAccountingExportServiceFactory,
                            IOutputConnectorServiceFactory pConnectorServiceFactory,
                            MongoConnectionFactory mongoConnectionFactory,
                            ITemplateLoaderFactory templateLoaderFactory,
                            IInstanceConfigurationDAO instanceConfigurationDAO,
                            DocumentTypeDAOFactory docTypeDAOFactory,
                            IMessagesI18nFactory messagesI18nFactory,
                            Set<IOBContextDAOFactory> daoFactories) {
        groupDAOFactory = pGroupDAOFactory;
        userDAOFactory = pUserDAOFactory;
        lockClientsContexts = new Object();
        licenceServiceFactory = pLicenceServiceFactory;
        appInformationDAOFactory = pAppInformationDAOFactory;
        hostConfigurationDAOFactory = pHostConfigurationDAOFactory;
        accountConfigurationServiceFactory = pIAccountingConfigurationServiceFactory;
        accountingExportServiceFactory = pAccountingExportServiceFactory;
        accountingImportServiceFactory = pAccountingImportServiceFactory;
        this.instanceConfigurationDAO = instanceConfigurationDAO;
        this.messagesI18nFactory = messagesI18nFactory;
        documentTypeDAO = docTypeDAOFactory;
        connectorServiceFactory = pConnectorServiceFactory;
        this.mongoConnectionFactory = mongoConnectionFactory;
        this.userSystem = new CaptureUser("CAPTURE_SYSTEM", "");
        this.daoFactories = daoFactories;
        this.templateLoaderFactory = templateLoaderFactory;
        this.keepHostContextAliveDuration = configuration.getInt("hostcontext.keepalive.duration", 30);
        String hostContextDomainInvalidPattern = configuration.getString("hostcontext.domain.invalidpattern", "");
        String hostContextDomainDefault = configuration.getString("hostcontext.domain.defaultdomain", DEFAULT_DOMAIN);
        this.serverStatPrefix = configuration.getString("application.stat.prefix", "");
        // getString may still return null despite its default, so both values are forced back to a
        // non-null fallback; extractDomain calls isEmpty on domainInvalidPattern and equals on
        // defaultDomain.
        this.domainInvalidPattern = hostContextDomainInvalidPattern != null ? hostContextDomainInvalidPattern : "";
        this.defaultDomain = hostContextDomainDefault != null ? hostContextDomainDefault : DEFAULT_DOMAIN;
        String confDomainExtractor = configuration.getString("hostcontext.domain.extractor", "");
        if (confDomainExtractor == null) {
            confDomainExtractor = "";
        }
        // At most one double quote is stripped from each end, independently: a value configured as
        // "\..*" with quotes becomes the bare regex \..* and a lone leading or trailing quote is
        // removed too.
        if (confDomainExtractor.startsWith("\"")) {
            confDomainExtractor = confDomainExtractor.substring(1);
        }
        if (confDomainExtractor.endsWith("\"")) {
            confDomainExtractor = confDomainExtractor.substring(0, confDomainExtractor.length() - 1);
        }
        this.regexDomainExtractor = confDomainExtractor;
    }

    /**
     * get the host context
     *
     * @param pDomain domain
     * @return hostContext
     */
    public HostContext getHostContext(String pDomain) throws OBContextException {
        // A null or empty domain yields null without taking the lock or caching anything.
        if (pDomain == null || pDomain.isEmpty()) {
            return null;
        }
        // The whole miss path, including the database work of loadHostContext, runs under this one
        // lock, so a load for one domain makes lookups for every other domain wait until it ends.
        synchronized (lockClientsContexts) {
            Expirable<HostContext> hostContextExpirable = this.hostsContexts.getOrDefault(pDomain, null);
            if (hostContextExpirable == null) {
                // If loading or checkHostContext throws, nothing is put in the map and the next
                // call for this domain runs the full load again; init steps that already saved to
                // the database stay saved.
                HostContext hostContext = loadHostContext(pDomain);
                checkHostContext(hostContext);
                this.logger.info("HostContext loaded for domain : {}", pDomain);
                hostContextExpirable = new Expirable<>(hostContext, Duration.standardMinutes(this.keepHostContextAliveDuration));
                this.hostsContexts.put(pDomain, hostContextExpirable);
            }
            // Refreshed on every lookup, hit or freshly built, before the sweep below runs, so the
            // sweep sees this entry with its newest date.
            hostContextExpirable.refreshCreationDate();
            // Wasted contexts are only evicted here, when some domain is looked up; until then
            // they stay in the map and are still counted by the report totals, except
            // totalActiveContext.
            cleanHostContextList();
            return hostContextExpirable.getValue();
        }
    }

    /**
     * Used by getAllContext so that a domain failing checkHostContext is logged and skipped
     * instead of ending the whole listing with an exception.
     */
    private HostContext getHostContextOrNull(String pDomain) {
        try {
            return getHostContext(pDomain);
        } catch (OBContextException e) {
            logger.error("can not load context", e);
            return null;
        }

    }

    /**
     * try to remove a HostContext from the manager
     * return true if the hostContext as been removed
     *
     * @param pHostContext     caller context
     * @param pHostContextToKill the domain of the hostContext to remove
     * @return result
     */
    public boolean killHostContext(HostContext pHostContext, String pHostContextToKill) {
        // False for a null caller, a caller without a domain, or a null target; nothing is removed
        // in those cases.
        if (pHostContext == null || pHostContext.getDomain() == null || pHostContextToKill == null) {
            return false;
        }
        // Removal is allowed for the caller's own domain, or for any domain when the caller is the
        // default domain. The map is changed here under the lock used by getHostContext.
        if (pHostContext.getDomain().equals(pHostContextToKill) || defaultDomain.equals(pHostContext.getDomain())) {
            synchronized (lockClientsContexts) {
                // Returns true even when no context was cached for that domain; the next
                // getHostContext for it rebuilds the context from the database with every init
                // step.
                this.hostsContexts.remove(pHostContextToKill);
            }
            return true;
        }
        return false;
    }


    /**
     * Reset hostcontext
     *
     * @param pHostContext host context
     * @return result
     */
    public boolean resetHostContext(HostContext pHostContext) {
        if (pHostContext == null || pHostContext.getDomain() == null) {
            return false;
        }
        // Only the host configuration and application information are reloaded onto the live
        // context, outside the lock; licences, users, templates and connectors keep their state
        // and the cache entry's expiry is not refreshed.
        this.initHostConfiguration(pHostContext);
        this.initAppInformation(pHostContext);
        return true;
    }

    /**
     * remove all wasted hostsContexts from the manager
     */
    private void cleanHostContextList() {
        // Domains are collected first and removed afterwards, because removing from a HashMap
        // while streaming over its values would make the stream throw
        // ConcurrentModificationException.
        List<String> wastedDomains = this.hostsContexts.values().stream()
                .filter(Expirable::isWasted)
                .map(e -> e.getValue().getDomain())
                .collect(Collectors.toList());
        wastedDomains.forEach(d -> {
            this.logger.info("HostContext wasted unloaded for domain : {}", d);
            this.hostsContexts.remove(d);
        });
    }

    public boolean isJvm64() {
        return jvm64;
    }

    public void setJvm64(boolean jvm64) {
        this.jvm64 = jvm64;
    }

    /**
     * Load the context from the database
     *
     * @param pDomain domain
     */
    private HostContext loadHostContext(String pDomain) {
        // The domain name is also the name of its Mongo database, fetched here before any init
        // step runs.
        HostContext context = new HostContext(pDomain, this.mongoConnectionFactory.getMongoDataBase(pDomain));
        // Order matters: the host configuration comes first because the template and connector
        // steps read getHostConfiguration, DAO collections are prepared before the template loader
        // and services use them, and licences are loaded before initUIDComputer reads them.
        this.initHostConfiguration(context);
        this.initContextDBCollections(context);
        this.templateLoaderFactory.create(context).resetIfEmpty();
        this.initLicencesInfo(context);
        this.initUIDComputer(context);
        this.initAppInformation(context);
        this.initUserSystem(context);
        this.initAccountingConfiguration(context);
        this.initTemplateImportAccount(context);
        this.initTemplateExportAccount(context);
        this.initOutputConnector(context);
        return context;
    }


    /**
     * Init the collections of the context DAOs
     *
     * @param context hostcontext
     */
    private void initContextDBCollections(HostContext context) {
        // Runs once per loaded context; with an empty factory set no collection is prepared here.
        this.daoFactories.forEach(f -> f.create(context).initCollection());
    }

    /**
     * Check if the context is incomplete
     *
     * @param hostContext hostcontext
     * @throws OBContextException an issue occurs
     */
    private void checkHostContext(HostContext hostContext) throws OBContextException {
        // Only the host configuration is verified; missing licence info or app information does
        // not stop the context from being cached.
        if (hostContext == null || hostContext.getHostConfiguration() == null) {
            throw new OBContextException("Host configuration cannot be null");
        }
    }

    private void initLicencesInfo(HostContext context) {
        try {
            ILicenceService licenceService = this.licenceServiceFactory.create(context);
            context.setLicencesInfo(licenceService.getLicencesInfo());
        } catch (OBCryptedFileException e) {
            // A licence file that cannot be decrypted is logged and leaves the licences info
            // unset; the load goes on and initUIDComputer then falls back to a random id.
            logger.error("Can not load licencesInfo for domain : " + context.getDomain(), e);
        }
    }

    private void initUIDComputer(HostContext pContext) {
        String uid;
        LicencesInfo licencesInfo = pContext.getAuthenticationContext().getLicencesInfo();
        // Prefers the computer id from the licences info; when licences are absent or the id is
        // null or empty, a fresh random UUID is used, and as it is not saved here each reload of
        // the domain can get a different id.
        if (licencesInfo == null || licencesInfo.getUidComputer() == null || licencesInfo.getUidComputer().isEmpty()) {
            uid = UUID.randomUUID().toString();
        } else {
            uid = licencesInfo.getUidComputer();
        }

        pContext.setUidcomputer(uid);
    }

    private void initAppInformation(HostContext pContext) {
        AppInformationDAO appInformationDAO = this.appInformationDAOFactory.create(pContext);
        AppInformation appInformation = appInformationDAO.getAppInformation();
        pContext.setAppInformation(appInformation);
        // Written back right after being read, so whatever getAppInformation returns is persisted
        // on every load and on every resetHostContext.
        appInformationDAO.save(appInformation);

    }


    private void initUserSystem(HostContext pHostContext) {
        GroupDAO groupDAO = this.groupDAOFactory.create(pHostContext);
        UserDAO userDAO = this.userDAOFactory.create(pHostContext);

        // Default groups and users are seeded only when both collections are empty; if either
        // holds an entry nothing is added, so a domain with groups but no users stays without
        // users.
        if (!groupDAO.getAll().iterator().hasNext() && !userDAO.getAll().iterator().hasNext()) {
            logger.debug(pHostContext, "Create default Users");
            DefaultUserModel defaultUserModel = new DefaultUserModel();

            for (Group group : defaultUserModel.getGroups()) {
                groupDAO.save(group);
            }

            for (OBUser user : defaultUserModel.getUsers()) {
                userDAO.save(user);
            }
        }
    }

    private void initAccountingConfiguration(HostContext pHostContext) {
        IAccountingConfigurationService accountingConfigurationService = this.accountConfigurationServiceFactory.create(pHostContext);
        GeneralAccountingConfiguration generalAccountingConfiguration = accountingConfigurationService.getConfig();
        // A missing general accounting configuration is replaced by the service's default and
        // saved; the default is not set on the context here.
        if (generalAccountingConfiguration == null) {
            accountingConfigurationService.save(accountingConfigurationService.getDefaultConfig());
        }
    }

    private void initTemplateImportAccount(HostContext pHostContext) {
        // The service is created whatever the application mode, because its scheduled runner below
        // is started for every domain, not only accounting ones.
        IAccountingImportTemplateService accountingImportService = this.accountingImportServiceFactory.create(pHostContext);

        //Only on accounting
        if (pHostContext.getHostConfiguration() != null && pHostContext.getHostConfiguration().getApplicationMode().equals(ApplicationMode.ACCOUNTING)) {
            Iterator<AccountsTemplateImport> accountsTemplateImportIterator = accountingImportService.getAll().iterator();

            // Check if there are already templates import
            if (!accountsTemplateImportIterator.hasNext()) {
                AccountsTemplateImportDefault.getDefaultImportTemplates().forEach(tmp -> accountingImportService.save(tmp, this.userSystem));
            }
        }
        // Arms the timers of the scheduled import templates of this domain.
        accountingImportService.startScheduledRunner();
    }

    private void initTemplateExportAccount(HostContext pHostContext) {
        IAccountingExportTemplateService accountingExportService = this.accountingExportServiceFactory.create(pHostContext);

        //Only on accounting
        if (pHostContext.getHostConfiguration() != null && pHostContext.getHostConfiguration().getApplicationMode().equals(ApplicationMode.ACCOUNTING)) {
            Iterator<AccountingExportTemplate> accountingExportTemplateIterator = accountingExportService.getAll().iterator();

            // Check if there are already templates export
            if (!accountingExportTemplateIterator.hasNext()) {
                // Export defaults are saved with a null second argument and the same system author
                // as the import defaults, again only when no export template exists.
                AccountsTemplateExportDefault.getDefaultExportTemplates().forEach(tmp -> accountingExportService.save(tmp, null, this.userSystem));
            }
        }
        // Arms the timers of the scheduled export templates of this domain.
        accountingExportService.startScheduledRunner();
    }

    private void initOutputConnector(HostContext pHostContext) {
        if (pHostContext.getHostConfiguration() == null) { // mandatory
            return;
        }
        IOutputConnectorService outputConnectorService = this.connectorServiceFactory.create(pHostContext);

        // Only a domain with no output connector at all gets a default, and only for the branding
        // constant tested below; without a document type from getOne nothing is created.
        if (!outputConnectorService.getAllConnectors().iterator().hasNext()) {
            DocumentTypeDAO docTypeDAO = this.documentTypeDAO.create(pHostContext);
            IMessagesI18n messagesI18n = messagesI18nFactory.create(pHostContext);
            if (pHostContext.getHostConfiguration().getBranding().equals(ApplicationBranding.SYSNEA)) {
                DocumentType docType = docTypeDAO.getOne();
                if (docType != null) {
                    // The script connector is bound to that document type's id, uses trigger
                    // AFTER_VIDEOCODAGE and the script from BrandingProvider, and takes its
                    // display name from the i18n message resolved for this context.
                    ScriptConnector connectorScript = new ScriptConnector(
                            null,
                            messagesI18n.getMessage("log.branding.sysnea.connector.output.defaultScriptConnector"),
                            true,
                            0,
                            Collections.emptyList(),
                            docType.getIdString(),
                            OutputTrigger.AFTER_VIDEOCODAGE,
                            null,
                            BrandingProvider.getSysneaOutputScript(),
                            60000L,
                            null
                    );
                    // Saved as OBUser.getSystemUser(), not as the userSystem field used for the
                    // accounting template defaults.
                    outputConnectorService.saveConnector(connectorScript, OBUser.getSystemUser());
                }
            }
        }

    }


    /**
     * get all domains managed
     *
     * @return an iterable of hostContext
     */
    public Iterable<HostContext> getAllContext() {
        // Every database name from the connection factory is treated as a domain and passed
        // through getHostContext, so this loads and caches a context for each database and
        // refreshes all of them; domains that fail the check are dropped from the result.
        return this.mongoConnectionFactory.getDBNames().stream().map(this::getHostContextOrNull).filter(Objects::nonNull).collect(Collectors.toList());
    }


    /**
     * init the hostcontext configuration
     *
     * @param pHostContext hostcontext
     */
    private void initHostConfiguration(HostContext pHostContext) {
        HostConfigurationDAO hostConfigurationDAO = this.hostConfigurationDAOFactory.create(pHostContext);
        HostConfiguration pHostConfig = hostConfigurationDAO.getOne();
        // With no stored configuration, one is built from the instance configuration returned by
        // getOne and saved, so later loads and resets read the stored copy.
        if (pHostConfig == null) {
            InstanceConfiguration instanceConfiguration = this.instanceConfigurationDAO.getOne();
            pHostConfig = new HostConfiguration(instanceConfiguration);
            hostConfigurationDAO.save(pHostConfig);
        }
        pHostContext.setHostConfiguration(pHostConfig);
    }

    /**
     * Extract the instance domain name from a full host name with the configured extractor regex
     *
     * @param pFullDomain the full host name (www.example.example)
     * @return the instance domain, or the default domain if the host name is empty, an IP address or localhost
     * @throws OBContextException the extracted domain matches the invalid pattern
     */
    public String extractDomain(String pFullDomain) throws OBContextException {
        String extractedDomain = this.defaultDomain;
        if (pFullDomain != null && !pFullDomain.isEmpty()) {
            extractedDomain = pFullDomain;
            // Without an extractor the full host name is itself the domain and the localhost/IP
            // test is skipped; with the extractor \..* the host client1.example.com becomes
            // client1.
            if (this.regexDomainExtractor != null && !this.regexDomainExtractor.isEmpty()) {
                extractedDomain = pFullDomain.replaceAll(this.regexDomainExtractor, "");
                if (extractedDomain.isEmpty() || pFullDomain.matches("(?i)(([0-9]{0,3}(\\.[0-9]{0,3}){3})|localhost)")) {
                    extractedDomain = this.defaultDomain;
                }
            }
        }

        // Applied to whichever domain was chosen, the default included; String.matches needs the
        // pattern to match the whole domain, and an empty pattern turns the check off.
        if (!this.domainInvalidPattern.isEmpty() && extractedDomain.matches(this.domainInvalidPattern)) {
            throw new OBContextException("Invalid domain detected");
        }
        return extractedDomain;
    }


    /**
     * get the number of  documents processed on  the server for all domains
     *
     * @return the number of documents processed
     */
    public long getTotalServerDocuments() {
        // Copies each cached context's current count into contextCountdown, then sums the whole
        // map: with cached a=5 and b=3 and an unloaded c last seen at 2, the result is 10.
        this.hostsContexts.forEach((k, v) -> this.contextCountdown.put(k, v.getValue().getTotalCountDownDocuments()));
        return this.contextCountdown.values().stream().mapToLong(v -> v).sum();
    }

    public void setClusterState(Map<ClusterModules, Integer> clusterState) {
        this.clusterState = clusterState;
    }

    /**
     * Print all treatments
     *
     * @return ths full informations about all actives context in a json format
     */
    public String maintenancePrint() {
        // The JSON is built by string concatenation; totalActiveContext counts only entries not
        // yet wasted while the other totals cover every cached entry, and the
        // getTotalServerDocuments call also updates contextCountdown.
        return "{ \"totalConnectedUser\" : " + this.hostsContexts.values().stream().mapToInt(h -> h.getValue().getAuthenticationContext().getConnectedUser()).sum()
                + ",\"totalActiveContext\" : " + this.hostsContexts.values().stream().filter(h -> !h.isWasted()).count()
                + ",\"totalProcessingFiles\" : " + this.hostsContexts.values().stream().mapToInt(h -> h.getValue().getFileProcessingContext().getNbProcessingFile()).sum()
                + ",\"totalDocumentValidated\" : " + this.getTotalServerDocuments()
                + ",\"ClusterState\" : {" + (this.clusterState != null ? this.clusterState.entrySet().stream().map(cs -> "\"" + cs.getKey().displayName + "\" : " + cs.getValue()).collect(Collectors.joining(",")) : "")
                + "},\"OBContext\" : [" + this.hostsContexts.values().stream().map(Object::toString).collect(Collectors.joining(",")) + " ]}";
    }

    /**
     * Print short informations about the OBContext's servers flat, one "name value" line per statistic
     *
     * @return short informations about all actives context
     */
    public String maintenancePrintFlat() {
        StringBuilder stringBuilder = new StringBuilder();
        // Each statistic is one line of prefix, name, a space and the value: with prefix srv_ and
        // three connected users the first line is srv_totalConnectedUser 3.
        stringBuilder
                .append(this.serverStatPrefix).append("totalConnectedUser ").append(this.hostsContexts.values().stream().mapToInt(h -> h.getValue().getAuthenticationContext().getConnectedUser()).sum()).append("\n")
                .append(this.serverStatPrefix).append("totalActiveContext ").append(this.hostsContexts.values().stream().filter(h -> !h.isWasted()).count()).append("\n")
                .append(this.serverStatPrefix).append("totalProcessingFiles ").append(this.hostsContexts.values().stream().mapToInt(h -> h.getValue().getFileProcessingContext().getNbProcessingFile()).sum()).append("\n")
                .append(this.serverStatPrefix).append("totalDocumentValidated ").append(this.getTotalServerDocuments());
        // Every ClusterModules value gets a line, each begun with a newline so the output has no
        // trailing one; modules absent from the state, or all modules while no state is set, print
        // 0.
        Arrays.stream(ClusterModules.values()).forEach(clusterModule -> stringBuilder
                .append("\n").append(this.serverStatPrefix).append("OBClusterStateNB_").append(clusterModule.displayName).append(" ").append(this.clusterState != null ? this.clusterState.getOrDefault(clusterModule, 0).toString() : "0")
        );
        return stringBuilder.toString();


    }
}
