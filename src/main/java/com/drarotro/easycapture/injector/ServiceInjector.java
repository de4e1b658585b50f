/*
 * Wires the service layer into a Guice injector, and Guice calls configure once while the injector
 * is being built. Nearly every service is reached only through a generated assisted-inject factory
 * interface: a caller injects the factory and calls it to get an implementation object, passing
 * per-call values that Guice combines with injected dependencies. Two classes, the context manager
 * and the instance configuration service, are eager singletons built during injector startup. A
 * few factories are plain linked or untargetted bindings. Order inside configure does not affect
 * resolution, and broken or duplicated bindings surface as a CreationException when the injector
 * is created.
 */
package com.drarotro.easycapture.injector;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.drarotro.common.services.ftp.FTPServiceFactory;
import com.drarotro.common.services.ftp.IFTPServiceFactory;
import com.drarotro.common.services.ftp.ISFTPService;
import com.drarotro.common.services.ftp.ISFTPServiceFactory;
import com.drarotro.common.services.ftp.SFTPService;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.business.document.utils.ITemplateFinder;
import com.drarotro.easycapture.core.business.document.utils.ITemplateFinderFactory;
import com.drarotro.easycapture.core.business.document.utils.TemplateFinder;
import com.drarotro.easycapture.core.facade.bean.GeneralWorkflowFacade;
import com.drarotro.easycapture.core.facade.bean.IGeneralWorkflowFacade;
import com.drarotro.easycapture.core.facade.bean.IGeneralWorkflowFacadeFactory;
import com.drarotro.easycapture.core.facade.bean.IInvoiceWorkflowFacade;
import com.drarotro.easycapture.core.facade.bean.IInvoiceWorkflowFacadeFactory;
import com.drarotro.easycapture.core.facade.bean.InvoiceWorkflowFacade;
import com.drarotro.easycapture.core.services.accounting.AccountEntryBuilderService;
import com.drarotro.easycapture.core.services.accounting.AccountEntryService;
import com.drarotro.easycapture.core.services.accounting.AccountService;
import com.drarotro.easycapture.core.services.accounting.AccountingConfigurationService;
import com.drarotro.easycapture.core.services.accounting.AnalyticalBreakDownService;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryBuilderService;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryBuilderServiceFactory;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryService;
import com.drarotro.easycapture.core.services.accounting.IAccountEntryServiceFactory;
import com.drarotro.easycapture.core.services.accounting.IAccountService;
import com.drarotro.easycapture.core.services.accounting.IAccountServiceFactory;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationService;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.accounting.IAnalyticalBreakDownService;
import com.drarotro.easycapture.core.services.accounting.IAnalyticalBreakDownServiceFactory;
import com.drarotro.easycapture.core.services.accounting.ILedgerTypeService;
import com.drarotro.easycapture.core.services.accounting.ILedgerTypeServiceFactory;
import com.drarotro.easycapture.core.services.accounting.LedgerTypeService;
import com.drarotro.easycapture.core.services.accounting.aimport.AccountingImportService;
import com.drarotro.easycapture.core.services.accounting.aimport.AccountingImportTemplateService;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportService;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateService;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.csv.AccountingImporterCSV;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.csv.IAccountingImporterCSV;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.csv.IAccountingImporterCSVFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.om.AccountingImporterOM;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.om.IAccountingImporterOM;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.om.IAccountingImporterOMFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.sql.AccountingImporterSQL;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.sql.IAccountingImporterSQL;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.sql.IAccountingImporterSQLFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.xml.AccountingImporterXML;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.xml.IAccountingImporterXML;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.xml.IAccountingImporterXMLFactory;
import com.drarotro.easycapture.core.services.accounting.bundle.BundleService;
import com.drarotro.easycapture.core.services.accounting.bundle.IBundleService;
import com.drarotro.easycapture.core.services.accounting.bundle.IBundleServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.AccountingExportTemplateService;
import com.drarotro.easycapture.core.services.accounting.exporter.AccountingExporterServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateService;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.ISchedulerExportService;
import com.drarotro.easycapture.core.services.accounting.exporter.ISchedulerExportServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.SchedulerExportService;
import com.drarotro.easycapture.core.services.accounting.exporter.mustache.ExportAccountingServiceMustache;
import com.drarotro.easycapture.core.services.accounting.exporter.mustache.IExportAccountingServiceMustache;
import com.drarotro.easycapture.core.services.accounting.exporter.mustache.IExportAccountingServiceMustacheFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.sageom.ExportAccountingServiceSageOM;
import com.drarotro.easycapture.core.services.accounting.exporter.sageom.IExportAccountingServiceSageOM;
import com.drarotro.easycapture.core.services.accounting.exporter.sageom.IExportAccountingServiceSageOMFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.script.ExportAccountingServiceScript;
import com.drarotro.easycapture.core.services.accounting.exporter.script.IExportAccountingServiceScript;
import com.drarotro.easycapture.core.services.accounting.exporter.script.IExportAccountingServiceScriptFactory;
import com.drarotro.easycapture.core.services.accounting.templatebuilder.ITemplateAEBuilderService;
import com.drarotro.easycapture.core.services.accounting.templatebuilder.ITemplateAEBuilderServiceFactory;
import com.drarotro.easycapture.core.services.accounting.templatebuilder.TemplateAEBuilderService;
import com.drarotro.easycapture.core.services.agreement.AgreementVisitorService;
import com.drarotro.easycapture.core.services.agreement.IAgreementVisitorService;
import com.drarotro.easycapture.core.services.agreement.IAgreementVisitorServiceFactory;
import com.drarotro.easycapture.core.services.cleaner.CleanerService;
import com.drarotro.easycapture.core.services.cleaner.ICleanerService;
import com.drarotro.easycapture.core.services.cleaner.ICleanerServiceFactory;
import com.drarotro.easycapture.core.services.configuration.HostConfigurationService;
import com.drarotro.easycapture.core.services.configuration.IHostConfigurationService;
import com.drarotro.easycapture.core.services.configuration.IHostConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.connectors.IOutputConnectorService;
import com.drarotro.easycapture.core.services.connectors.IOutputConnectorServiceFactory;
import com.drarotro.easycapture.core.services.connectors.OutputConnectorService;
import com.drarotro.easycapture.core.services.corporate.buyer.BuyerConfigurationService;
import com.drarotro.easycapture.core.services.corporate.buyer.BuyerService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerConfigurationService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerServiceFactory;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartServiceFactory;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeServiceFactory;
import com.drarotro.easycapture.core.services.corporate.thirdpart.ThirdPartService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.ThirdPartTypeService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.importer.IThirdPartImporterService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.importer.IThirdPartImporterServiceFactory;
import com.drarotro.easycapture.core.services.corporate.thirdpart.importer.ThirdPartImporterService;
import com.drarotro.easycapture.core.services.db.DbService;
import com.drarotro.easycapture.core.services.db.IDBServiceFactory;
import com.drarotro.easycapture.core.services.db.IDbService;
import com.drarotro.easycapture.core.services.dms.DMSService;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.dms.subservices.DMSDocumentService;
import com.drarotro.easycapture.core.services.dms.subservices.DMSFolderService;
import com.drarotro.easycapture.core.services.dms.subservices.DMSListService;
import com.drarotro.easycapture.core.services.dms.subservices.DMSTypeService;
import com.drarotro.easycapture.core.services.dms.subservices.DMSUserGroupService;
import com.drarotro.easycapture.core.services.dms.subservices.DMSWorkflowService;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSDocumentService;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSDocumentServiceFactory;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSFolderService;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSFolderServiceFactory;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSListService;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSListServiceFactory;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSTypeService;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSTypeServiceFactory;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSUserGroupService;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSUserGroupServiceFactory;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSWorkflowService;
import com.drarotro.easycapture.core.services.dms.subservices.IDMSWorkflowServiceFactory;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;
import com.drarotro.easycapture.core.services.document.DocumentEditionService;
import com.drarotro.easycapture.core.services.document.DocumentErrorDeleteService;
import com.drarotro.easycapture.core.services.document.DocumentErrorService;
import com.drarotro.easycapture.core.services.document.DocumentOCRService;
import com.drarotro.easycapture.core.services.document.DocumentOutputService;
import com.drarotro.easycapture.core.services.document.DocumentService;
import com.drarotro.easycapture.core.services.document.DocumentTypeService;
import com.drarotro.easycapture.core.services.document.FlatDocumentIndexService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentEditionService;
import com.drarotro.easycapture.core.services.document.IDocumentEditionServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentErrorDeleteService;
import com.drarotro.easycapture.core.services.document.IDocumentErrorDeleteServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentErrorService;
import com.drarotro.easycapture.core.services.document.IDocumentErrorServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentOCRService;
import com.drarotro.easycapture.core.services.document.IDocumentOCRServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentOutputService;
import com.drarotro.easycapture.core.services.document.IDocumentOutputServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentService;
import com.drarotro.easycapture.core.services.document.IDocumentServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentTypeService;
import com.drarotro.easycapture.core.services.document.IDocumentTypeServiceFactory;
import com.drarotro.easycapture.core.services.document.IFlatDocumentIndexService;
import com.drarotro.easycapture.core.services.document.IFlatDocumentIndexServiceFactory;
import com.drarotro.easycapture.core.services.document.importexport.DocumentTypeImportExportService;
import com.drarotro.easycapture.core.services.document.importexport.IDocumentTypeImportExportService;
import com.drarotro.easycapture.core.services.document.importexport.IDocumentTypeImportExportServiceFactory;
import com.drarotro.easycapture.core.services.external.ISimilarityService;
import com.drarotro.easycapture.core.services.external.ISimilarityServiceFactory;
import com.drarotro.easycapture.core.services.external.SimilarityService;
import com.drarotro.easycapture.core.services.gateway.GatewayService;
import com.drarotro.easycapture.core.services.gateway.IGatewayService;
import com.drarotro.easycapture.core.services.gateway.IGatewayServiceFactory;
import com.drarotro.easycapture.core.services.general.AppInformationService;
import com.drarotro.easycapture.core.services.general.IAppInformationService;
import com.drarotro.easycapture.core.services.general.IAppInformationServiceFactory;
import com.drarotro.easycapture.core.services.importation.FTPImportationService;
import com.drarotro.easycapture.core.services.importation.IImportationService;
import com.drarotro.easycapture.core.services.importation.IImportationServiceFactory;
import com.drarotro.easycapture.core.services.input.dms.DMSAbsorptionService;
import com.drarotro.easycapture.core.services.input.dms.IDMSAbsorptionService;
import com.drarotro.easycapture.core.services.input.dms.IDMSAbsorptionServiceFactory;
import com.drarotro.easycapture.core.services.input.folder.ILocalFolderAbsorptionService;
import com.drarotro.easycapture.core.services.input.folder.ILocalFolderAbsorptionServiceFactory;
import com.drarotro.easycapture.core.services.input.folder.LocalFolderAbsorptionService;
import com.drarotro.easycapture.core.services.input.manual.DirectUploadAbsorptionService;
import com.drarotro.easycapture.core.services.input.manual.IDirectUploadAbsorptionService;
import com.drarotro.easycapture.core.services.input.manual.IDirectUploadAbsorptionServiceFactory;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;
import com.drarotro.easycapture.core.services.instanceconfiguration.InstanceConfigurationService;
import com.drarotro.easycapture.core.services.keyword.ITemplateKeywordService;
import com.drarotro.easycapture.core.services.keyword.ITemplateKeywordServiceFactory;
import com.drarotro.easycapture.core.services.keyword.IThirdPartKeywordService;
import com.drarotro.easycapture.core.services.keyword.IThirdPartKeywordServiceFactory;
import com.drarotro.easycapture.core.services.keyword.TemplateKeywordService;
import com.drarotro.easycapture.core.services.keyword.ThirdPartKeywordService;
import com.drarotro.easycapture.core.services.license.ILicenceService;
import com.drarotro.easycapture.core.services.license.ILicenceServiceFactory;
import com.drarotro.easycapture.core.services.license.LicenceService;
import com.drarotro.easycapture.core.services.logs.ILogInternalService;
import com.drarotro.easycapture.core.services.logs.ILogInternalServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.logs.LogInternalService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.services.mustache.IMustacheService;
import com.drarotro.easycapture.core.services.mustache.IMustacheServiceFactory;
import com.drarotro.easycapture.core.services.mustache.MustacheService;
import com.drarotro.easycapture.core.services.output.IManageOutputService;
import com.drarotro.easycapture.core.services.output.IManageOutputServiceFactory;
import com.drarotro.easycapture.core.services.output.ManageOutputService;
import com.drarotro.easycapture.core.services.output.dms.IOutputDMS;
import com.drarotro.easycapture.core.services.output.dms.IOutputDMSFactory;
import com.drarotro.easycapture.core.services.output.dms.OutputDMS;
import com.drarotro.easycapture.core.services.output.document.IOutputData;
import com.drarotro.easycapture.core.services.output.document.IOutputDataFactory;
import com.drarotro.easycapture.core.services.output.document.IOutputFile;
import com.drarotro.easycapture.core.services.output.document.IOutputFileFactory;
import com.drarotro.easycapture.core.services.output.document.OutputData;
import com.drarotro.easycapture.core.services.output.document.OutputFile;
import com.drarotro.easycapture.core.services.output.folder.IOutputFolder;
import com.drarotro.easycapture.core.services.output.folder.IOutputFolderFactory;
import com.drarotro.easycapture.core.services.output.folder.OutputFolder;
import com.drarotro.easycapture.core.services.scripting.IScriptService;
import com.drarotro.easycapture.core.services.scripting.IScriptServiceFactory;
import com.drarotro.easycapture.core.services.scripting.ScriptService;
import com.drarotro.easycapture.core.services.scripting.engine.IScriptEngineFactory;
import com.drarotro.easycapture.core.services.scripting.engine.ScriptEngineFactory;
import com.drarotro.easycapture.core.services.scripting.engine.gateway.GatewayScriptEngine;
import com.drarotro.easycapture.core.services.scripting.engine.gateway.IGatewayScriptEngine;
import com.drarotro.easycapture.core.services.scripting.engine.gateway.IGatewayScriptEngineFactory;
import com.drarotro.easycapture.core.services.scripting.engine.local.ILocalScriptEngine;
import com.drarotro.easycapture.core.services.scripting.engine.local.ILocalScriptEngineFactory;
import com.drarotro.easycapture.core.services.scripting.engine.local.LocalScriptEngine;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.services.template.IThirdPartTemplateService;
import com.drarotro.easycapture.core.services.template.IThirdPartTemplateServiceFactory;
import com.drarotro.easycapture.core.services.template.ITypeIndexModelService;
import com.drarotro.easycapture.core.services.template.ITypeIndexModelServiceFactory;
import com.drarotro.easycapture.core.services.template.ThirdPartTemplateService;
import com.drarotro.easycapture.core.services.template.TypeIndexModelService;
import com.drarotro.easycapture.core.services.template.extractor.ExtractorService;
import com.drarotro.easycapture.core.services.template.extractor.IExtractorService;
import com.drarotro.easycapture.core.services.template.extractor.IExtractorServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.regex.BarcodeExtractorService;
import com.drarotro.easycapture.core.services.template.extractor.regex.IBarcodeExtractorService;
import com.drarotro.easycapture.core.services.template.extractor.regex.IBarcodeExtractorServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.regex.IRegexDateService;
import com.drarotro.easycapture.core.services.template.extractor.regex.IRegexDateServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.regex.IRegexDecimalService;
import com.drarotro.easycapture.core.services.template.extractor.regex.IRegexDecimalServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.regex.IRegexService;
import com.drarotro.easycapture.core.services.template.extractor.regex.IRegexServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.regex.RegexDateService;
import com.drarotro.easycapture.core.services.template.extractor.regex.RegexDecimalService;
import com.drarotro.easycapture.core.services.template.extractor.regex.RegexService;
import com.drarotro.easycapture.core.services.template.extractor.text.ITextExtractorService;
import com.drarotro.easycapture.core.services.template.extractor.text.ITextExtractorServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.text.TextExtractorService;
import com.drarotro.easycapture.core.services.template.extractor.zone.IZoneService;
import com.drarotro.easycapture.core.services.template.extractor.zone.IZoneServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.zone.ZoneService;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueService;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueServiceFactory;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;
import com.drarotro.easycapture.core.services.thumbnail.IThumbnailService;
import com.drarotro.easycapture.core.services.thumbnail.IThumbnailServiceFactory;
import com.drarotro.easycapture.core.services.thumbnail.ThumbnailService;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.services.translation.MessagesI18n;
import com.drarotro.easycapture.core.services.user.IOBAPIKeyService;
import com.drarotro.easycapture.core.services.user.IOBAPIKeyServiceFactory;
import com.drarotro.easycapture.core.services.user.IUserService;
import com.drarotro.easycapture.core.services.user.IUserServiceFactory;
import com.drarotro.easycapture.core.services.user.OBAPIKeyService;
import com.drarotro.easycapture.core.services.user.UserService;
import com.drarotro.easycapture.core.template.ITemplateLoader;
import com.drarotro.easycapture.core.template.ITemplateLoaderFactory;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.drarotro.easycapture.core.workflow.interpretation.DocumentWorkflow;
import com.drarotro.easycapture.core.workflow.interpretation.IDocumentWorkflow;
import com.drarotro.easycapture.core.workflow.interpretation.IDocumentWorkflowFactory;
import com.drarotro.easycapture.core.workflow.interpretation.IInterpretWorkflow;
import com.drarotro.easycapture.core.workflow.interpretation.IInterpretWorkflowFactory;
import com.drarotro.easycapture.core.workflow.interpretation.InterpretWorkflow;
import com.drarotro.easycapture.core.workflow.interpretation.finder.BuyerFinder;
import com.drarotro.easycapture.core.workflow.interpretation.finder.ExtractIndexInfo;
import com.drarotro.easycapture.core.workflow.interpretation.finder.IBuyerFinder;
import com.drarotro.easycapture.core.workflow.interpretation.finder.IBuyerFinderFactory;
import com.drarotro.easycapture.core.workflow.interpretation.finder.IExtractIndexInfo;
import com.drarotro.easycapture.core.workflow.interpretation.finder.IExtractIndexInfoFactory;
import com.drarotro.easycapture.core.workflow.interpretation.finder.ISmartSplitter;
import com.drarotro.easycapture.core.workflow.interpretation.finder.ISmartSplitterFactory;
import com.drarotro.easycapture.core.workflow.interpretation.finder.ITemplateIndexFinder;
import com.drarotro.easycapture.core.workflow.interpretation.finder.ITemplateIndexFinderFactory;
import com.drarotro.easycapture.core.workflow.interpretation.finder.IThirdPartFinder;
import com.drarotro.easycapture.core.workflow.interpretation.finder.IThirdPartFinderFactory;
import com.drarotro.easycapture.core.workflow.interpretation.finder.SmartSplitter;
import com.drarotro.easycapture.core.workflow.interpretation.finder.TemplateIndexFinder;
import com.drarotro.easycapture.core.workflow.interpretation.finder.ThirdPartFinder;
import com.drarotro.easycapture.core.workflow.interpretation.finder.script.IScriptedIndexesFinder;
import com.drarotro.easycapture.core.workflow.interpretation.finder.script.IScriptedIndexesFinderFactory;
import com.drarotro.easycapture.core.workflow.interpretation.finder.script.ScriptedIndexesFinder;

/**
 * A Guice module holding no fields or state of its own; its only job is to register bindings when
 * an injector is created from it, typically with Guice.createInjector, possibly alongside other
 * modules that must not bind the same keys.
 */
public class ServiceInjector extends AbstractModule	 {

	/**
	 * Guice runs this method exactly once per injector creation and records the bindings before
	 * building any object, so a binding declared near the end can still satisfy a dependency of a
	 * class bound near the top.
	 */
	@Override
	protected void configure() {
		// Built as soon as the injector is created rather than on first use, and the same instance
		// is handed to every class that asks for it. Any exception thrown by its constructor
		// aborts injector creation, so startup fails fast instead of failing later.
		bind(OBContextManager.class).asEagerSingleton();

		// Each FactoryModuleBuilder line follows one pattern. Guice generates an implementation of
		// the factory interface, and any factory method whose return type is the first class
		// builds the second class. Factory arguments fill the constructor parameters marked
		// @Assisted, and the injector supplies the rest. Each call builds a new instance.
		install(new FactoryModuleBuilder().implement(IDocumentTypeImportExportService.class, DocumentTypeImportExportService.class).build(IDocumentTypeImportExportServiceFactory.class));


		//FTP SFTP
		bind(IFTPServiceFactory.class).to(FTPServiceFactory.class);

		// A mismatch between the factory method parameters and the @Assisted constructor
		// parameters of SFTPService is reported when the injector is built, not when the factory
		// is first called. This holds for every assisted binding in this method.
		install(new FactoryModuleBuilder().implement(ISFTPService.class, SFTPService.class).build(ISFTPServiceFactory.class));

		// Callers depend only on ILicenceServiceFactory, so switching to another implementation
		// class needs only this line changed, provided that class has a matching injectable
		// constructor.
		install(new FactoryModuleBuilder().implement(ILicenceService.class, LicenceService.class).build(ILicenceServiceFactory.class));
		// Because a new AppInformationService is built on every factory call, any state it holds
		// is not shared between callers unless that state is kept in some other injected object.
		install(new FactoryModuleBuilder().implement(IAppInformationService.class, AppInformationService.class).build(IAppInformationServiceFactory.class));

		// Installing a second factory module for IHostConfigurationServiceFactory, here or in
		// another module passed to the same injector, would make injector creation fail with a
		// duplicate binding error.
		install(new FactoryModuleBuilder().implement(IHostConfigurationService.class, HostConfigurationService.class).build(IHostConfigurationServiceFactory.class));
		// Mapping IAgreementVisitorService to its implementation inside the factory module keeps
		// the interface itself unbound. Injecting IAgreementVisitorService directly, instead of
		// its factory, fails unless some other module binds it.
		install(new FactoryModuleBuilder().implement(IAgreementVisitorService.class, AgreementVisitorService.class).build(IAgreementVisitorServiceFactory.class));

		// DMS
		install(new FactoryModuleBuilder().implement(IDMSWorkflowService.class, DMSWorkflowService.class).build(IDMSWorkflowServiceFactory.class));
		// The DMS sub-service factories are independent bindings. A DMS class that needs another
		// one injects its factory, and Guice resolves that dependency at construction time
		// whatever order these lines are in.
		install(new FactoryModuleBuilder().implement(IDMSDocumentService.class, DMSDocumentService.class).build(IDMSDocumentServiceFactory.class));
		// Same pattern as the other DMS lines: DMSFolderService objects are created only through
		// the generated factory, each call yielding a separate instance.
		install(new FactoryModuleBuilder().implement(IDMSFolderService.class, DMSFolderService.class).build(IDMSFolderServiceFactory.class));
		// The generated factory for IDMSTypeServiceFactory validates DMSTypeService's constructor
		// when the injector is built, so a missing @Inject or @AssistedInject annotation there
		// breaks startup.
		install(new FactoryModuleBuilder().implement(IDMSTypeService.class, DMSTypeService.class).build(IDMSTypeServiceFactory.class));
		// DMSListService is produced per factory call; nothing in this module caches or shares the
		// result between callers.
		install(new FactoryModuleBuilder().implement(IDMSListService.class, DMSListService.class).build(IDMSListServiceFactory.class));
		// Any dependency DMSUserGroupService declares besides its assisted parameters must be
		// bound somewhere in the injector, or injector creation fails.
		install(new FactoryModuleBuilder().implement(IDMSUserGroupService.class, DMSUserGroupService.class).build(IDMSUserGroupServiceFactory.class));
		// Bound after its sub-services, but since Guice resolves all bindings together, DMSService
		// may freely inject the sub-service factories declared just above.
		install(new FactoryModuleBuilder().implement(IDMSService.class, DMSService.class).build(IDMSServiceFactory.class));

		// User services are built per call through their factory; a caller that needs the same
		// UserService object across several steps must keep the returned reference itself.
		install(new FactoryModuleBuilder().implement(IUserService.class, UserService.class).build(IUserServiceFactory.class));
		// As with the other services, OBAPIKeyService is never injected directly as
		// IOBAPIKeyService; code must go through IOBAPIKeyServiceFactory.
		install(new FactoryModuleBuilder().implement(IOBAPIKeyService.class, OBAPIKeyService.class).build(IOBAPIKeyServiceFactory.class));

		// Starts the group of document services. Each one has its own factory interface, so a
		// class depending on several of them injects several factories.
		install(new FactoryModuleBuilder().implement(IDocumentService.class, DocumentService.class).build(IDocumentServiceFactory.class));
		// DocumentErrorService instances come only from IDocumentErrorServiceFactory; each factory
		// call builds a distinct object.
		install(new FactoryModuleBuilder().implement(IDocumentErrorService.class, DocumentErrorService.class).build(IDocumentErrorServiceFactory.class));
		// A separate factory for DocumentErrorDeleteService means it can be given different
		// assisted arguments from DocumentErrorService, depending on each factory interface's
		// method signatures.
		install(new FactoryModuleBuilder().implement(IDocumentErrorDeleteService.class, DocumentErrorDeleteService.class).build(IDocumentErrorDeleteServiceFactory.class));
		// The generated factory checks DocumentOutputService's constructor against the factory
		// method parameters at injector creation.
		install(new FactoryModuleBuilder().implement(IDocumentOutputService.class, DocumentOutputService.class).build(IDocumentOutputServiceFactory.class));
		// A factory rather than a direct binding lets each caller supply its own per-call
		// arguments to DocumentBeanService's constructor.
		install(new FactoryModuleBuilder().implement(IDocumentBeanService.class, DocumentBeanService.class).build(IDocumentBeanServiceFactory.class));
		// Renaming or moving DocumentEditionService only requires updating this line and its
		// import; dependents reference the interface and its factory.
		install(new FactoryModuleBuilder().implement(IDocumentEditionService.class, DocumentEditionService.class).build(IDocumentEditionServiceFactory.class));
		// ManageOutputService is produced per factory call like the document services above it.
		install(new FactoryModuleBuilder().implement(IManageOutputService.class, ManageOutputService.class).build(IManageOutputServiceFactory.class));

		// Three accounting export variants each get their own factory interface, so the code
		// selecting an exporter decides which factory to call; this module does not choose between
		// them.
		install(new FactoryModuleBuilder().implement(IExportAccountingServiceMustache.class, ExportAccountingServiceMustache.class).build(IExportAccountingServiceMustacheFactory.class));
		// ExportAccountingServiceScript is built fresh for every call on its factory, with
		// injected dependencies resolved from this injector.
		install(new FactoryModuleBuilder().implement(IExportAccountingServiceScript.class, ExportAccountingServiceScript.class).build(IExportAccountingServiceScriptFactory.class));
		// Same factory pattern as the other two exporter variants; a startup failure here points
		// to ExportAccountingServiceSageOM's constructor or its dependencies.
		install(new FactoryModuleBuilder().implement(IExportAccountingServiceSageOM.class, ExportAccountingServiceSageOM.class).build(IExportAccountingServiceSageOMFactory.class));

		// SchedulerExportService is also reached only through its generated factory; no scheduling
		// or lifecycle is configured by this binding itself.
		install(new FactoryModuleBuilder().implement(ISchedulerExportService.class, SchedulerExportService.class).build(ISchedulerExportServiceFactory.class));

		// FlatDocumentIndexService instances are created on demand by the factory, with no scope
		// applied by this module.
		install(new FactoryModuleBuilder().implement(IFlatDocumentIndexService.class, FlatDocumentIndexService.class).build(IFlatDocumentIndexServiceFactory.class));
		// Template-related services begin here; each binding is independent and may be injected by
		// any class in the injector.
		install(new FactoryModuleBuilder().implement(IAssociatedTemplateService.class, AssociatedTemplateService.class).build(IAssociatedTemplateServiceFactory.class));
		// ThirdPartTemplateService gets its own factory; nothing here links it to
		// AssociatedTemplateService beyond both living in the same injector.
		install(new FactoryModuleBuilder().implement(IThirdPartTemplateService.class, ThirdPartTemplateService.class).build(IThirdPartTemplateServiceFactory.class));
		// The factory for ThirdPartService builds a new object per call, combining assisted
		// arguments with injected dependencies.
		install(new FactoryModuleBuilder().implement(IThirdPartService.class, ThirdPartService.class).build(IThirdPartServiceFactory.class));

		// Third part import
		install(new FactoryModuleBuilder().implement(IThirdPartImporterService.class, ThirdPartImporterService.class).build(IThirdPartImporterServiceFactory.class));

		//Bind Accounting
		install(new FactoryModuleBuilder().implement(ITemplateAEBuilderService.class, TemplateAEBuilderService.class).build(ITemplateAEBuilderServiceFactory.class));
		// Export template services are bound next to the template builder; their factory methods
		// must match AccountingExportTemplateService's assisted constructor parameters.
		install(new FactoryModuleBuilder().implement(IAccountingExportTemplateService.class, AccountingExportTemplateService.class).build(IAccountingExportTemplateServiceFactory.class));
		// The import template counterpart follows the same rule: a parameter mismatch with
		// AccountingImportTemplateService stops injector creation.
		install(new FactoryModuleBuilder().implement(IAccountingImportTemplateService.class, AccountingImportTemplateService.class).build(IAccountingImportTemplateServiceFactory.class));

		// AccountService objects are created per factory call; callers hold the factory, not a
		// shared service instance.
		install(new FactoryModuleBuilder().implement(IAccountService.class, AccountService.class).build(IAccountServiceFactory.class));
		// AccountingConfigurationService is not a singleton here; unlike the instance
		// configuration service further down, each factory call produces a new one.
		install(new FactoryModuleBuilder().implement(IAccountingConfigurationService.class, AccountingConfigurationService.class).build(IAccountingConfigurationServiceFactory.class));

		// AccountEntryService follows the same assisted-factory pattern as the rest of the
		// accounting bindings.
		install(new FactoryModuleBuilder().implement(IAccountEntryService.class, AccountEntryService.class).build(IAccountEntryServiceFactory.class));
		// The accounting import service and the four format importers below are bound separately;
		// choosing a format is left to calling code, not to this module.
		install(new FactoryModuleBuilder().implement(IAccountingImportService.class, AccountingImportService.class).build(IAccountingImportServiceFactory.class));

		// One factory per importer format keeps each importer's constructor arguments independent
		// from the others.
		install(new FactoryModuleBuilder().implement(IAccountingImporterCSV.class, AccountingImporterCSV.class).build(IAccountingImporterCSVFactory.class));
		// AccountingImporterXML is built per call through its own factory interface.
		install(new FactoryModuleBuilder().implement(IAccountingImporterXML.class, AccountingImporterXML.class).build(IAccountingImporterXMLFactory.class));
		// Any dependency AccountingImporterSQL declares outside its assisted parameters must be
		// bound in this injector or another module given to it.
		install(new FactoryModuleBuilder().implement(IAccountingImporterSQL.class, AccountingImporterSQL.class).build(IAccountingImporterSQLFactory.class));
		// Last of the four importer factories; adding a new format means adding a matching
		// implement/build line here.
		install(new FactoryModuleBuilder().implement(IAccountingImporterOM.class, AccountingImporterOM.class).build(IAccountingImporterOMFactory.class));


		// Log services are obtained through factories like everything else, so a class that logs
		// injects ILogServiceFactory rather than ILogService.
		install(new FactoryModuleBuilder().implement(ILogService.class, LogService.class).build(ILogServiceFactory.class));
		// LogInternalService has its own factory, separate from LogService; each call returns a
		// new instance.
		install(new FactoryModuleBuilder().implement(ILogInternalService.class, LogInternalService.class).build(ILogInternalServiceFactory.class));

		// AccountEntryBuilderService is created per factory call with dependencies resolved from
		// the injector.
		install(new FactoryModuleBuilder().implement(IAccountEntryBuilderService.class, AccountEntryBuilderService.class).build(IAccountEntryBuilderServiceFactory.class));


		// BUYER
		install(new FactoryModuleBuilder().implement(IBuyerService.class, BuyerService.class).build(IBuyerServiceFactory.class));
		// Buyer configuration is bound by its own factory, distinct from the buyer service factory
		// on the line above.
		install(new FactoryModuleBuilder().implement(IBuyerConfigurationService.class, BuyerConfigurationService.class).build(IBuyerConfigurationServiceFactory.class));

		// BundleService objects are produced on demand by the generated IBundleServiceFactory
		// implementation.
		install(new FactoryModuleBuilder().implement(IBundleService.class, BundleService.class).build(IBundleServiceFactory.class));
		// The similarity service is bound like the internal services; this module sets no scope on
		// it.
		install(new FactoryModuleBuilder().implement(ISimilarityService.class, SimilarityService.class).build(ISimilarityServiceFactory.class));
		// The factory interface name here is spelled IDBServiceFactory, differing in case from
		// IDbService; code must inject it under exactly that name.
		install(new FactoryModuleBuilder().implement(IDbService.class,DbService.class).build(IDBServiceFactory.class));


		// Both script engine implementations get assisted factories, so each engine object is
		// created per call rather than shared.
		install(new FactoryModuleBuilder().implement(IGatewayScriptEngine.class, GatewayScriptEngine.class).build(IGatewayScriptEngineFactory.class));
		// LocalScriptEngine is reached through ILocalScriptEngineFactory, independently of the
		// gateway engine factory above.
		install(new FactoryModuleBuilder().implement(ILocalScriptEngine.class, LocalScriptEngine.class).build(ILocalScriptEngineFactory.class));
		// Unlike the generated factories, this is a plain linked binding: injecting
		// IScriptEngineFactory yields a ScriptEngineFactory built by its injectable constructor.
		// With no scope given here, a new one is created for each injection unless the class
		// itself carries a scope annotation.
		bind(IScriptEngineFactory.class).to(ScriptEngineFactory.class);

		// ScriptService instances come from their generated factory, and may depend on the engine
		// bindings above, since all bindings are resolved together.
		install(new FactoryModuleBuilder().implement(IScriptService.class, ScriptService.class).build(IScriptServiceFactory.class));

		// Keyword services for third parties and templates are bound as two independent factories.
		install(new FactoryModuleBuilder().implement(IThirdPartKeywordService.class, ThirdPartKeywordService.class).build(IThirdPartKeywordServiceFactory.class));
		// TemplateKeywordService is built per factory call, like ThirdPartKeywordService above it.
		install(new FactoryModuleBuilder().implement(ITemplateKeywordService.class, TemplateKeywordService.class).build(ITemplateKeywordServiceFactory.class));



		// TemplateLoader objects are produced per call; the loader's constructor must match the
		// assisted parameters of ITemplateLoaderFactory.
		install(new FactoryModuleBuilder().implement(ITemplateLoader.class, TemplateLoader.class).build(ITemplateLoaderFactory.class));
		// Type services for documents, third parties and index models each get their own factory,
		// so they can be changed independently.
		install(new FactoryModuleBuilder().implement(IDocumentTypeService.class, DocumentTypeService.class).build(IDocumentTypeServiceFactory.class));
		// ThirdPartTypeService follows the same assisted-factory rule as DocumentTypeService on
		// the previous line.
		install(new FactoryModuleBuilder().implement(IThirdPartTypeService.class, ThirdPartTypeService.class).build(IThirdPartTypeServiceFactory.class));
		// TypeIndexModelService is not shared; each factory call yields a new instance.
		install(new FactoryModuleBuilder().implement(ITypeIndexModelService.class, TypeIndexModelService.class).build(ITypeIndexModelServiceFactory.class));

		// The extractor services begin here; RegexService and its date and decimal variants are
		// separate bindings, so each can be requested on its own.
		install(new FactoryModuleBuilder().implement(IRegexService.class, RegexService.class).build(IRegexServiceFactory.class));
		// RegexDateService gets its own factory rather than being obtained from RegexService's
		// factory.
		install(new FactoryModuleBuilder().implement(IRegexDateService.class, RegexDateService.class).build(IRegexDateServiceFactory.class));
		// RegexDecimalService is likewise produced only through IRegexDecimalServiceFactory.
		install(new FactoryModuleBuilder().implement(IRegexDecimalService.class, RegexDecimalService.class).build(IRegexDecimalServiceFactory.class));
		// BarcodeExtractorService lives in the regex package but is bound through its own factory
		// like the others.
		install(new FactoryModuleBuilder().implement(IBarcodeExtractorService.class, BarcodeExtractorService.class).build(IBarcodeExtractorServiceFactory.class));
		// TextExtractorService instances are built per call with dependencies from this injector.
		install(new FactoryModuleBuilder().implement(ITextExtractorService.class, TextExtractorService.class).build(ITextExtractorServiceFactory.class));
		// ZoneService is created through its generated factory; nothing here shares one instance
		// between extractions.
		install(new FactoryModuleBuilder().implement(IZoneService.class, ZoneService.class).build(IZoneServiceFactory.class));
		// ExtractorService is bound after the specialised extractors, but declaration order has no
		// effect, so it may inject any of their factories.
		install(new FactoryModuleBuilder().implement(IExtractorService.class, ExtractorService.class).build(IExtractorServiceFactory.class));

		// OutputConnectorService objects come from their factory per call, with no scope applied
		// by this module.
		install(new FactoryModuleBuilder().implement(IOutputConnectorService.class, OutputConnectorService.class).build(IOutputConnectorServiceFactory.class));
		// ThumbnailService is reached only via IThumbnailServiceFactory; injecting
		// IThumbnailService directly would fail.
		install(new FactoryModuleBuilder().implement(IThumbnailService.class, ThumbnailService.class).build(IThumbnailServiceFactory.class));

		// The finder bindings from the interpretation workflow follow; each finder has its own
		// factory so callers request only what they use.
		install(new FactoryModuleBuilder().implement(IBuyerFinder.class, BuyerFinder.class).build(IBuyerFinderFactory.class));
		// ScriptedIndexesFinder is built per call; any script-related dependency it declares must
		// resolve within this injector.
		install(new FactoryModuleBuilder().implement(IScriptedIndexesFinder.class, ScriptedIndexesFinder.class).build(IScriptedIndexesFinderFactory.class));
		// ThirdPartFinder is produced by its own generated factory, independent of the buyer
		// finder.
		install(new FactoryModuleBuilder().implement(IThirdPartFinder.class, ThirdPartFinder.class).build(IThirdPartFinderFactory.class));
		// TemplateFinder sits in a different package from the other finders but is bound the same
		// way.
		install(new FactoryModuleBuilder().implement(ITemplateFinder.class, TemplateFinder.class).build(ITemplateFinderFactory.class));

		// ExtractIndexInfo instances come from their factory, one per call.
		install(new FactoryModuleBuilder().implement(IExtractIndexInfo.class, ExtractIndexInfo.class).build(IExtractIndexInfoFactory.class));
		// TemplateIndexFinder is a separate binding from TemplateFinder, each with its own factory
		// interface.
		install(new FactoryModuleBuilder().implement(ITemplateIndexFinder.class, TemplateIndexFinder.class).build(ITemplateIndexFinderFactory.class));
		// SmartSplitter is bound last among the finders; its constructor is validated when the
		// injector is created.
		install(new FactoryModuleBuilder().implement(ISmartSplitter.class, SmartSplitter.class).build(ISmartSplitterFactory.class));

		// TranscodValueService is produced per factory call with injector-supplied dependencies.
		install(new FactoryModuleBuilder().implement(ITranscodValueService.class, TranscodValueService.class).build(ITranscodValueServiceFactory.class));

		// AnalyticalBreakDownService and LedgerTypeService close the accounting bindings, each
		// behind its own factory.
		install(new FactoryModuleBuilder().implement(IAnalyticalBreakDownService.class, AnalyticalBreakDownService.class).build(IAnalyticalBreakDownServiceFactory.class));
		// LedgerTypeService objects are not shared; each factory call creates one.
		install(new FactoryModuleBuilder().implement(ILedgerTypeService.class, LedgerTypeService.class).build(ILedgerTypeServiceFactory.class));



		// The workflow facades are also assisted-factory products, so each facade object is new
		// per call.
		install(new FactoryModuleBuilder().implement(IInvoiceWorkflowFacade.class, InvoiceWorkflowFacade.class).build(IInvoiceWorkflowFacadeFactory.class));
		// GeneralWorkflowFacade is bound independently of the invoice facade; callers pick one by
		// choosing which factory to inject.
		install(new FactoryModuleBuilder().implement(IGeneralWorkflowFacade.class, GeneralWorkflowFacade.class).build(IGeneralWorkflowFacadeFactory.class));

		// InterpretWorkflow instances are created through their factory and can draw on any finder
		// or extractor factory bound above.
		install(new FactoryModuleBuilder().implement(IInterpretWorkflow.class, InterpretWorkflow.class).build(IInterpretWorkflowFactory.class));
		// DocumentWorkflow is created per call like InterpretWorkflow, through a separate factory.
		install(new FactoryModuleBuilder().implement(IDocumentWorkflow.class, DocumentWorkflow.class).build(IDocumentWorkflowFactory.class));


		// Output targets for folders and DMS each have a factory; choosing a target is done by the
		// caller.
		install(new FactoryModuleBuilder().implement(IOutputFolder.class, OutputFolder.class).build(IOutputFolderFactory.class));
		// OutputDMS is built per factory call with its assisted arguments and injected
		// dependencies.
		install(new FactoryModuleBuilder().implement(IOutputDMS.class, OutputDMS.class).build(IOutputDMSFactory.class));

		// OutputData and OutputFile are bound separately so each can be created on its own.
		install(new FactoryModuleBuilder().implement(IOutputData.class, OutputData.class).build(IOutputDataFactory.class));
		// OutputFile instances come only from IOutputFileFactory.
		install(new FactoryModuleBuilder().implement(IOutputFile.class, OutputFile.class).build(IOutputFileFactory.class));

		// MustacheService is produced per call; the Mustache exporter bound earlier may inject
		// this factory.
		install(new FactoryModuleBuilder().implement(IMustacheService.class, MustacheService.class).build(IMustacheServiceFactory.class));


		// The three absorption services for DMS, local folder and direct upload each have their
		// own factory; this module does not choose between them.
		install(new FactoryModuleBuilder().implement(IDMSAbsorptionService.class, DMSAbsorptionService.class).build(IDMSAbsorptionServiceFactory.class));
		// LocalFolderAbsorptionService is built fresh for each factory call.
		install(new FactoryModuleBuilder().implement(ILocalFolderAbsorptionService.class, LocalFolderAbsorptionService.class).build(ILocalFolderAbsorptionServiceFactory.class));
		// DirectUploadAbsorptionService follows the same pattern as the other two absorption
		// services.
		install(new FactoryModuleBuilder().implement(IDirectUploadAbsorptionService.class, DirectUploadAbsorptionService.class).build(IDirectUploadAbsorptionServiceFactory.class));

		// DocumentOCRService is created per call through its generated factory.
		install(new FactoryModuleBuilder().implement(IDocumentOCRService.class, DocumentOCRService.class).build(IDocumentOCRServiceFactory.class));

		// CleanerService objects are produced on demand; this module sets up no schedule or
		// lifecycle for them.
		install(new FactoryModuleBuilder().implement(ICleanerService.class,CleanerService.class).build(ICleanerServiceFactory.class));

		// The importation factory is tied to the FTP implementation, so every IImportationService
		// built by IImportationServiceFactory is an FTPImportationService; supporting another kind
		// would need a change here.
		install(new FactoryModuleBuilder().implement(IImportationService.class,FTPImportationService.class).build(IImportationServiceFactory.class));

		// GatewayService is bound through its own factory, separate from the gateway script engine
		// factory above.
		install(new FactoryModuleBuilder().implement(IGatewayService.class,GatewayService.class).build(IGatewayServiceFactory.class));

		// MessagesI18n is created per factory call, so no message state is shared between
		// instances by this binding.
		install(new FactoryModuleBuilder().implement(IMessagesI18n.class,MessagesI18n.class).build(IMessagesI18nFactory.class));

		// A single InstanceConfigurationService is built while the injector starts and shared by
		// everything that injects IInstanceConfigurationService. The singleton scope applies to
		// the interface key: injecting the concrete InstanceConfigurationService class directly
		// would go through a separate just-in-time binding.
		bind(IInstanceConfigurationService.class).to(InstanceConfigurationService.class).asEagerSingleton();

		// An untargetted binding: it registers the concrete class so Guice checks its constructor
		// and dependencies at injector creation, rather than on first request. Its scope comes
		// from the class's own annotations, since none is given here.
		bind(AccountingExporterServiceFactory.class);
	}

}
