/*
 * Guice module that sets up persistence. It passes the configuration to ConfigurationFactory and
 * to the static MongoUtil settings, and binds the Mongo connection settings as named values. It
 * then binds the connection factory and two DAOs either to real objects or, when Play runs in test
 * mode, to Mockito mocks. Each DAO interface gets a per-context factory through registerDAO: a
 * generated assisted-inject factory in normal runs, or a stubbed mock in tests. Every factory is
 * also added to one Multibinder set of IOBContextDAOFactory. Because registerDAO writes into that
 * set, the Multibinder must be created inside configure before the first registerDAO call.
 */
package com.drarotro.easycapture.injector;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.MongoUtil;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AccountDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AccountEntryBundleDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AccountEntryDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AccountTemplateImportDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AccountingTemplateExportDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.AnalyticalBreakdownDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.GeneralAccountingConfigurationDAOMongo;
import com.drarotro.easycapture.core.dao.accounting.mongoImpl.LedgerTypeDAOMongo;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DMSConfigDAOMongoImpl;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DocumentBeanDaoMongo;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DocumentDetectionDaoMongo;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DocumentFileDaoMongo;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DocumentImageDaoMongo;
import com.drarotro.easycapture.core.dao.bean.mongoImpl.DocumentTypeDAOMongo;
import com.drarotro.easycapture.core.dao.compatibility.CompatibilityDAO;
import com.drarotro.easycapture.core.dao.compatibility.ICompatibilityDAO;
import com.drarotro.easycapture.core.dao.configuration.HostConfigurationDAO;
import com.drarotro.easycapture.core.dao.configuration.HostConfigurationDAOFactory;
import com.drarotro.easycapture.core.dao.configuration.HostConfigurationDAOMongo;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAO;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAOFactory;
import com.drarotro.easycapture.core.dao.connectors.mongoImpl.OutputConnectorDAOMongo;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerConfigurationDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerConfigurationDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerConfigurationDAOMongo;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOMongo;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl.TemplateKeywordDAOMongo;
import com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl.ThirdPartKeywordDAOMongo;
import com.drarotro.easycapture.core.dao.corporate.mongoImpl.ThirdPartDAOMongo;
import com.drarotro.easycapture.core.dao.corporate.mongoImpl.ThirdPartTypeDAOMongo;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.dao.general.CounterDAO;
import com.drarotro.easycapture.core.dao.general.CounterDAOFactory;
import com.drarotro.easycapture.core.dao.general.mongoImpl.AppInformationDAOmongoImpl;
import com.drarotro.easycapture.core.dao.general.mongoImpl.CounterDAOMongoImpl;
import com.drarotro.easycapture.core.dao.instanceconfiguration.IInstanceConfigurationDAO;
import com.drarotro.easycapture.core.dao.instanceconfiguration.InstanceConfigurationDAO;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAO;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAOFactory;
import com.drarotro.easycapture.core.dao.licence.mongoImpl.LicencesInfoDAOMongoImpl;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAO;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAOFactory;
import com.drarotro.easycapture.core.dao.logs.LogDAO;
import com.drarotro.easycapture.core.dao.logs.LogDAOFactory;
import com.drarotro.easycapture.core.dao.logs.mongoImpl.ChecksumNodeDAOMongoImpl;
import com.drarotro.easycapture.core.dao.logs.mongoImpl.LogDAOMongoImpl;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.GenericBuyerTemplateDAO;
import com.drarotro.easycapture.core.dao.template.GenericBuyerTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.dao.template.TypeIndexModelDAO;
import com.drarotro.easycapture.core.dao.template.TypeIndexModelDAOFactory;
import com.drarotro.easycapture.core.dao.template.mongoImpl.AssociatedTemplateDAOMongoImpl;
import com.drarotro.easycapture.core.dao.template.mongoImpl.GenericBuyerTemplateDAOMongoImpl;
import com.drarotro.easycapture.core.dao.template.mongoImpl.GenericThirdPartTemplateDAOMongoImpl;
import com.drarotro.easycapture.core.dao.template.mongoImpl.TemplateIndexDaoMongoImpl;
import com.drarotro.easycapture.core.dao.template.mongoImpl.TypeIndexModelDAOMongoImpl;
import com.drarotro.easycapture.core.dao.template.mongoImpl.transcod.OverrideTranscodValueDAOMongo;
import com.drarotro.easycapture.core.dao.template.mongoImpl.transcod.TranscodValueDAOMongo;
import com.drarotro.easycapture.core.dao.template.transcod.OverrideTranscodValueDAO;
import com.drarotro.easycapture.core.dao.template.transcod.OverrideTranscodValueDAOFactory;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAO;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAOFactory;
import com.drarotro.easycapture.core.dao.user.GroupDAO;
import com.drarotro.easycapture.core.dao.user.GroupDAOFactory;
import com.drarotro.easycapture.core.dao.user.OBAPIKeyDAO;
import com.drarotro.easycapture.core.dao.user.OBAPIKeyDAOFactory;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.dao.user.UserDAOFactory;
import com.drarotro.easycapture.core.dao.user.mongoImpl.GroupDAOmongoImpl;
import com.drarotro.easycapture.core.dao.user.mongoImpl.OBAPIKeyDAOmongoImpl;
import com.drarotro.easycapture.core.dao.user.mongoImpl.UserDAOmongoImpl;
import com.typesafe.config.Config;

import org.mockito.Mockito;

import play.Environment;

/**
 * Module GUICE pour l'injection de toute les classe permettant la persistance des données.
 * On y declare les interface,implementations et factory des diffrent dao
 *
 */
public class DatabaseInjector extends AbstractModule {


	/**
	 * Kept from the constructor because Guice calls configure later, during injector creation, and
	 * configure and registerDAO both read these fields.
	 */
	private final Config configuration;
	/**
	 * Its isTest result picks, in both configure and registerDAO, between real bindings and
	 * Mockito mocks.
	 */
	private final Environment environment;

	/**
	 * Only stores the arguments; no binding or configuration work happens until Guice calls
	 * configure.
	 */
	public DatabaseInjector(Environment environment, Config configuration) {

		this.environment = environment;
		this.configuration = configuration;
	}

	/**
	 * Null until configure assigns it. registerDAO dereferences it on every call, so a registerDAO
	 * call made before that assignment would throw NullPointerException. Each call adds one
	 * element, and the resulting Set<IOBContextDAOFactory> can be injected elsewhere to reach
	 * every registered factory.
	 */
	private Multibinder<IOBContextDAOFactory> daoMultiBinder;

	@Override
	protected void configure()
	{
		// The same singleton is also filled by ActorInjector with the same kind of arguments. This
		// call does not depend on that module running first.
		ConfigurationFactory configurationFactory = ConfigurationFactory.getInstance();
		configurationFactory.setEnvironnement(this.configuration, environment);
        // Read only after setEnvironnement. All later settings in configure come from this object,
        // and the Play Config is used only for MongoUtil's setPlayConfiguration.
        final OBConfiguration conf = configurationFactory.getConfiguration();
		// These three static setters run before the createMongoFactory call below, so MongoUtil
		// holds this configuration, the raw Play config and the environment by the time the
		// factory is built.
		MongoUtil.setConfiguration(conf);
        MongoUtil.setPlayConfiguration(configuration);
        MongoUtil.setEnvironment(environment);
		// Classes can receive the value with @Named using this exact key. The value is read once
		// here, at configure time, so later changes to the configuration do not reach the bound
		// string.
		bind(String.class).annotatedWith(Names.named("tools.data.mongodb.connectionstring")).toInstance(conf.getString("tools.data.mongodb.connectionstring"));

        bind(String.class).annotatedWith(Names.named("tools.data.mongodb.url")).toInstance(conf.getString("tools.data.mongodb.url"));

        // getInt returns a primitive, which is boxed here because the binding key is Integer; an
        // injection point must therefore ask for Integer with this name.
        bind(Integer.class).annotatedWith(Names.named("tools.data.mongodb.port")).toInstance(conf.getInt("tools.data.mongodb.port"));

        // In normal runs a real connection factory is created once here and bound as that single
        // instance. The two DAOs are eager singletons, so they are built as soon as the injector
        // is created.
        if (!environment.isTest())
		{
			bind(MongoConnectionFactory.class).toInstance(MongoUtil.createMongoFactory(conf));
            bind(IInstanceConfigurationDAO.class).to(InstanceConfigurationDAO.class).asEagerSingleton() ;
            bind(ICompatibilityDAO.class).to(CompatibilityDAO.class).asEagerSingleton() ;
		}
		else
		{
			// In test mode no Mongo connection is opened. Mockito mocks answer every call with
			// default values such as null, zero, false or empty collections, so tests that need
			// real behaviour must stub these mocks themselves.
			bind(MongoConnectionFactory.class).toInstance(Mockito.mock(MongoConnectionFactory.class));
            bind(IInstanceConfigurationDAO.class).toInstance(Mockito.mock(IInstanceConfigurationDAO.class));
            bind(ICompatibilityDAO.class).toInstance(Mockito.mock(ICompatibilityDAO.class));
		}

		// Multibinding
		daoMultiBinder = Multibinder.newSetBinder(binder(), IOBContextDAOFactory.class);

		// Declaration des nouveaux DAO ici

		registerDAO(DocumentBeanDao.class, DocumentBeanDaoMongo.class, DocumentBeanDaoFactory.class);
		// Each line registers one interface, its Mongo implementation and its factory. A new DAO
		// needs one more line in this list; nothing else in this module has to change, because
		// registerDAO both binds the factory and adds it to the set.
		registerDAO(DocumentFileDao.class, DocumentFileDaoMongo.class, DocumentFileDaoFactory.class);
		registerDAO(DocumentImageDao.class, DocumentImageDaoMongo.class, DocumentImageDaoFactory.class);
		registerDAO(DMSConfigDAO.class, DMSConfigDAOMongoImpl.class, DMSConfigDAOFactory.class);
		registerDAO(UserDAO.class, UserDAOmongoImpl.class, UserDAOFactory.class);
        registerDAO(OBAPIKeyDAO.class, OBAPIKeyDAOmongoImpl.class, OBAPIKeyDAOFactory.class);
		registerDAO(LogDAO.class, LogDAOMongoImpl.class, LogDAOFactory.class);
		registerDAO(ChecksumNodeDAO.class, ChecksumNodeDAOMongoImpl.class, ChecksumNodeDAOFactory.class);
		registerDAO(GroupDAO.class, GroupDAOmongoImpl.class, GroupDAOFactory.class);
		registerDAO(DocumentDetectionDao.class, DocumentDetectionDaoMongo.class, DocumentDetectionDaoFactory.class);
		registerDAO(ThirdPartTypeDAO.class, ThirdPartTypeDAOMongo.class, ThirdPartTypeDAOFactory.class);
		registerDAO(DocumentTypeDAO.class, DocumentTypeDAOMongo.class, DocumentTypeDAOFactory.class);
		registerDAO(LedgerTypeDAO.class, LedgerTypeDAOMongo.class, LedgerTypeDAOFactory.class);
		registerDAO(TranscodValueDAO.class, TranscodValueDAOMongo.class, TranscodValueDAOFactory.class);
		registerDAO(GeneralAccountingConfigurationDAO.class, GeneralAccountingConfigurationDAOMongo.class, GeneralAccountingConfigurationDAOFactory.class);
		registerDAO(LicencesInfoDAO.class, LicencesInfoDAOMongoImpl.class, LicencesInfoDAOFactory.class);
        registerDAO(AppInformationDAO.class, AppInformationDAOmongoImpl.class, AppInformationDAOFactory.class);
		registerDAO(CounterDAO.class, CounterDAOMongoImpl.class, CounterDAOFactory.class);
		registerDAO(OutputConnectorDAO.class, OutputConnectorDAOMongo.class, OutputConnectorDAOFactory.class);
		registerDAO(AccountDAO.class, AccountDAOMongo.class, AccountDAOFactory.class);
		registerDAO(AccountEntryBundleDAO.class, AccountEntryBundleDAOMongo.class, AccountEntryBundleDAOFactory.class);
		registerDAO(OverrideTranscodValueDAO.class, OverrideTranscodValueDAOMongo.class, OverrideTranscodValueDAOFactory.class);
		registerDAO(AccountTemplateImportDAO.class, AccountTemplateImportDAOMongo.class, AccountTemplateImportDAOFactory.class);
		registerDAO(AccountingTemplateExportDAO.class, AccountingTemplateExportDAOMongo.class, AccountingTemplateExportDAOFactory.class);
		registerDAO(AccountEntryDAO.class, AccountEntryDAOMongo.class, AccountEntryDAOFactory.class);
		registerDAO(AnalyticalBreakdownDAO.class, AnalyticalBreakdownDAOMongo.class, AnalyticalBreakdownDAOFactory.class);
		registerDAO(BuyerDAO.class, BuyerDAOMongo.class, BuyerDAOFactory.class);
		registerDAO(BuyerConfigurationDAO.class, BuyerConfigurationDAOMongo.class, BuyerConfigurationDAOFactory.class);
		registerDAO(ThirdPartDAO.class, ThirdPartDAOMongo.class, ThirdPartDAOFactory.class);
		registerDAO(ThirdPartKeywordDAO.class, ThirdPartKeywordDAOMongo.class, ThirdPartKeywordDAOFactory.class);
		registerDAO(TemplateKeywordDAO.class, TemplateKeywordDAOMongo.class, TemplateKeywordDAOFactory.class);
		registerDAO(AssociatedTemplateDAO.class, AssociatedTemplateDAOMongoImpl.class, AssociatedTemplateDAOFactory.class);
		registerDAO(GenericBuyerTemplateDAO.class, GenericBuyerTemplateDAOMongoImpl.class, GenericBuyerTemplateDAOFactory.class);
		registerDAO(GenericThirdPartTemplateDAO.class, GenericThirdPartTemplateDAOMongoImpl.class, GenericThirdPartTemplateDAOFactory.class);
		registerDAO(TemplateIndexDao.class, TemplateIndexDaoMongoImpl.class, TemplateIndexDaoFactory.class);
		registerDAO(TypeIndexModelDAO.class, TypeIndexModelDAOMongoImpl.class, TypeIndexModelDAOFactory.class);
		// Last registration. Every factory listed above, up to and including this one, ends up in
		// the multibound set once configure returns.
		registerDAO(HostConfigurationDAO.class, HostConfigurationDAOMongo.class, HostConfigurationDAOFactory.class);

	}

	/**
	 * Enregistre une paire DAO/Impl. Fait le binding des factory de DAO pour
	 * les différents contexts
	 */
	private <F extends IOBContextDAOFactory<I>, I extends IOBDAO> void registerDAO(Class<I> iClazz, @SuppressWarnings("rawtypes") Class implClazz, Class<F> iFactoryClazz) {
		// The same isTest check as in configure, repeated so that DAO factories follow the same
		// real-or-mock choice as the connection factory.
		if (!this.environment.isTest())
		{
			// FactoryModuleBuilder generates an implementation of the factory interface. Each call
			// to its create method builds a new implClazz instance, taking the assisted arguments
			// from the caller and injecting any other constructor arguments from the injector. For
			// example, UserDAOFactory.create(context) returns a fresh UserDAOmongoImpl. implClazz
			// is a raw Class, so the compiler does not check that it implements iClazz.
			install(new FactoryModuleBuilder().implement(iClazz, implClazz).build(iFactoryClazz));
		}
		else
		{
			// A mock of the factory interface replaces the generated factory, so tests need no
			// Mongo implementation or database.
			F factory = Mockito.mock(iFactoryClazz);
			// Mockito.any() matches every argument, null included, and the HostContext cast
			// selects the create overload that takes a context. The DAO mock is built once for
			// each registration, so every create call in a test returns the same mock instance.
			Mockito.when(factory.create((HostContext) Mockito.any())).thenReturn(Mockito.mock(iClazz));
			// Binds this one mock instance, so tests that inject the factory class receive exactly
			// the object stubbed above.
			bind(iFactoryClazz).toInstance(factory);
		}
		// Adds the factory class to the set as a link to its own binding. That binding comes from
		// the install in normal runs or the instance binding in tests, so the set element is the
		// same kind of factory that direct injection of the class returns.
		daoMultiBinder.addBinding().to(iFactoryClazz);

	}

}
