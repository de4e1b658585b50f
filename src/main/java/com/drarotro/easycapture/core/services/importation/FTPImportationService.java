/*
 * Imports capture templates from an FTP server and lists the templates available there. The
 * listing methods open the connection and move into a per-language folder built from
 * FTP_ACCOUNTING_PATH or FTP_DOCTYPE_PATH. They keep only the files whose name carries the
 * requested offer, then close the connection on success. importFile opens one connection for all
 * requested paths and fetches the active gateways once. It then downloads each file, parses it by
 * its extension and passes the parsed template through a visitor to the matching save step,
 * closing the connection at the end. Doc type imports report progress through the aggregator that
 * importFile resets and starts.
 */
package com.drarotro.easycapture.core.services.importation;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.services.ftp.IFTPService;
import com.drarotro.common.services.ftp.IFTPServiceFactory;
import com.drarotro.common.services.ftp.OBFTPException;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.OBConfigurationKey;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorAggregator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.ftp.FTPDocument;
import com.drarotro.easycapture.core.model.gateway.GatewayList;
import com.drarotro.easycapture.core.model.gateway.IGatewayConnection;
import com.drarotro.easycapture.core.model.importation.IImportationTemplate;
import com.drarotro.easycapture.core.model.importation.ImportationDocType;
import com.drarotro.easycapture.core.model.importation.ImportationLang;
import com.drarotro.easycapture.core.model.importation.accounting.AccountingExportTemplatePath;
import com.drarotro.easycapture.core.model.importation.accounting.AccountingImportTemplatePath;
import com.drarotro.easycapture.core.model.importation.accounting.ImportationATemplate;
import com.drarotro.easycapture.core.model.importation.importPath.AImportPath;
import com.drarotro.easycapture.core.model.importation.importPath.DocTypeImportPath;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateService;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateService;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.document.importexport.IDocumentTypeImportExportService;
import com.drarotro.easycapture.core.services.document.importexport.IDocumentTypeImportExportServiceFactory;
import com.drarotro.easycapture.core.services.gateway.IGatewayService;
import com.drarotro.easycapture.core.services.gateway.IGatewayServiceFactory;
import com.drarotro.easycapture.core.services.general.IAppInformationService;
import com.drarotro.easycapture.core.services.general.IAppInformationServiceFactory;
import com.drarotro.easycapture.core.services.instanceconfiguration.InstanceConfigurationService;
import com.drarotro.easycapture.core.template.DocumentTypeContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;


import org.apache.commons.io.FilenameUtils;

import play.libs.Json;

public class FTPImportationService extends ProgressionIndicatorService<ProgressionIndicatorAggregator> implements IImportationService {
    /**
     * lang.name() fills %1$s, so a constant named EN gives /templates/capture/accounting/EN here
     * and /templates/capture/document_type/EN for doc types.
     */
    private static final String FTP_ACCOUNTING_PATH = "/templates/capture/accounting/%1$s";
    private static final String FTP_DOCTYPE_PATH = "/templates/capture/document_type/%1$s";
    
    /**
     * Remote file names follow the pattern offers~~name.ext, with the offers joined by
     * OFFER_SEPARATOR. For example, basic~pro~~Sales.caip is listed as Sales for both the basic
     * and pro offers.
     */
    public final static String OFFER_SEPARATOR = "~";
    public final static String TYPE_AND_OFFER_SEPARATOR = "~~";

    private final IAccountingImportTemplateService accountingImportTemplateService;
    private final IAccountingExportTemplateService accountingExportTemplateService;
    private final IDocumentTypeImportExportService documentTypeImportExportService;
    private final IGatewayService gatewayService;
    private final IAppInformationService appInformationService;
    private final IFTPService ftpService;
    private final OBLogger logger;

    @Inject
    public FTPImportationService(IAccountingImportTemplateServiceFactory accountingImportTemplateServiceFactory,
                                 IAccountingExportTemplateServiceFactory accountingExportTemplateServiceFactory,
                                 IDocumentTypeImportExportServiceFactory documentTypeImportExportServiceFactory,
                                 IAppInformationServiceFactory appInformationServiceFactory,
                                 IFTPServiceFactory ftpServiceFactory,
                                 InstanceConfigurationService instanceConfigurationService,
                                 IGatewayServiceFactory gatewayService,
                                 @Assisted HostContext pHostContext) {
        // Registers this service's progress under the FtpImportation indicator type, using an
        // aggregator that importFile resets and starts on each call.
        super(pHostContext, ProgressionIndicatorType.FtpImportation, ProgressionIndicatorAggregator.class);

        this.documentTypeImportExportService = documentTypeImportExportServiceFactory.create(pHostContext);
        this.accountingImportTemplateService = accountingImportTemplateServiceFactory.create(pHostContext);
        this.accountingExportTemplateService = accountingExportTemplateServiceFactory.create(pHostContext);
        this.gatewayService = gatewayService.create(pHostContext);
        this.appInformationService = appInformationServiceFactory.create(pHostContext);
        // The credentials are decrypted with the key configured for accounting exports.
        final OBCrypto crypto = OBCrypto.fromSetting(OBConfigurationKey.KEY_CRYPTO_ACCOUNTING_EXPORT);
        this.logger = new OBLogger(FTPImportationService.class);

        // decrypt the stored FTP credentials before creating the FTP service
        final InstanceConfiguration instanceConf = instanceConfigurationService.getConfiguration();
        instanceConf.doUnCrypt(crypto);

        // The FTP service is built from the already decrypted options, so the doUnCrypt call must
        // stay before this line.
        this.ftpService             = ftpServiceFactory.create(instanceConf.getFtpOption(), pHostContext);
    }

    @Override
    public Map<String, Optional<String>> importFile(final AImportPath[] pPath, final OBUser pUser) {
        // Null or empty input returns an empty map without opening the connection or touching the
        // progress indicator.
        if(pPath == null || pPath.length == 0) {
            return Collections.emptyMap();
        }
        final ProgressionIndicatorAggregator pIndicatorAggregator = this.getProgressionIndicator();

        // The reset comes before start so that progress from an earlier call on this service is
        // not mixed into this run.
        pIndicatorAggregator.reset();
        pIndicatorAggregator.start();

        try {
            this.ftpService.openConnexion();
        } catch (OBFTPException e) {
            logger.error("Impossible to open ftp connexion", e);
            // When the connection cannot be opened, every requested path maps to an empty result.
            // Duplicate paths make toMap throw IllegalStateException, both here and below.
            return Arrays.stream(pPath).collect(Collectors.toMap(AImportPath::getPath, p -> Optional.empty()));

        } 
        // Gateways are fetched once for the whole batch. A null list means the imported templates
        // keep whatever gateway targets they already carry.
        GatewayList gl = getActiveGateways();

        // Files are downloaded and imported one after another on the single open connection, in
        // array order.
        Map<String, Optional<String>> result = Arrays.stream(pPath).collect(Collectors.toMap(AImportPath::getPath, p -> importFilePath(p, pUser, gl, pIndicatorAggregator)));
        
        try {
            this.ftpService.closeConnexion();
        } catch (OBFTPException e) {
            // A failure to close is only logged, so the results of imports already done are still
            // returned.
            logger.info("Fail to close FTP connexion on template import", e);
        }
        return result;
    }

    /**
     * Blocks until the gateway service completes. Any failure or interruption is logged and turned
     * into null, which the import steps read as no gateway assignment.
     */
    private GatewayList getActiveGateways() {
        try {
            return this.gatewayService.getActiveGateways().toCompletableFuture().get();
        } catch (ExecutionException | InterruptedException e) {
            logger.warn("Impossible to get gatewayList", e);
        }
        return null;
    }
    
    /**
     * A null path, or a failed download or parse, yields an empty result. Otherwise the visitor
     * picks the save step from the concrete class that the file extension produced.
     */
    private Optional<String> importFilePath(final AImportPath pPath, final OBUser pUser, GatewayList gl, ProgressionIndicatorAggregator indicator) {
        if (pPath == null) {
            return Optional.empty();
        }

        IImportationTemplate importationTemplate = this.downloadImportationFile(pPath.getPath());
        if(importationTemplate != null) {
            return importationTemplate.visit(new IImportationTemplate.Visitor<Optional<String>>() {
                @Override
                public Optional<String> visit(AccountsTemplateImport connector) {
                    // Accounting templates use only the set-default flag of the path, while doc
                    // types receive the whole path so its connector flag can be read.
                    return importAccountingImportTemplate(connector, pPath.isSetDefault(), pUser, gl);
                }

                @Override
                public Optional<String> visit(AccountingExportTemplate connector) {
                    return importAccountingExportTemplate(connector, pPath.isSetDefault(), pUser, gl);
                }

                @Override
                public Optional<String> visit(DocumentTypeContainer connector) {
                    return importDocType(connector, pPath, pUser, gl, indicator);
                }
            });
        }
        return Optional.empty();
    }
    
    /**
     * Downloads the remote file to a temporary file, reads it into a string and deletes the local
     * copy before parsing. The lower-cased extension chooses the JSON target class, so Sales.CAIP
     * parses like Sales.caip. Any exception, including an unknown extension or invalid JSON, is
     * logged and gives null.
     */
    private IImportationTemplate downloadImportationFile(String pPath) {
        try {
            if(pPath == null || pPath.isEmpty()) {
                return null;
            }
            // For /templates/capture/accounting/EN/Sales.caip the base name is Sales and the
            // extension is caip. A path missing either part stops here with null.
            final String baseName = FilenameUtils.getBaseName(pPath);
            final String extension = FilenameUtils.getExtension(pPath).toLowerCase();
            if(baseName == null || baseName.isEmpty() || extension.isEmpty()) {
                return null;
            }
            
            final File file = OBFileUtil.createFileInTempFolder(baseName, extension);

            this.ftpService.downloadFile(file, pPath);

            String fileContent = OBFileUtil.readFileToString(file);

            // The temporary file is deleted before the content is checked and parsed, so it does
            // not outlive a parse failure.
            file.delete();
            IImportationTemplate template;
            if(fileContent == null) {
                return null;
            }
            
            switch (extension) {
                case "caip":
                    template = Json.fromJson(Json.parse(fileContent), AccountsTemplateImport.class);
                    break;
                case "caep":
                    template = Json.fromJson(Json.parse(fileContent), AccountingExportTemplate.class);
                    break;
                case "cdf":
                    template = Json.fromJson(Json.parse(fileContent), DocumentTypeContainer.class);
                    break;
                default:
                    throw new OBException("Unknown file type : " + pPath);
            }
            return template;
        } catch (Exception e) {
            this.logger.error("Impossible to importFile", e);
        }
        return null;
    }
    
    @Override
    public Optional<String> importAccountingImportTemplate(AccountsTemplateImport importTemplate, boolean pDefault, OBUser pUser) {
        return importAccountingImportTemplate(importTemplate, pDefault, pUser, getActiveGateways());
    }

    private Optional<String> importAccountingImportTemplate(AccountsTemplateImport importTemplate, boolean pDefault, OBUser pUser, GatewayList gl) {
        // Any id carried in the downloaded JSON is cleared before saving. The id that is returned
        // is read from the template after the save.
        importTemplate.setId(null);
        importTemplate.setTemplateDefault(pDefault);
        // Only templates that implement IGatewayConnection are pointed at the ids of every active
        // gateway.
        if (gl != null && importTemplate instanceof IGatewayConnection gatewayTemplate) {
            gatewayTemplate.setTargetGateways(gl.getGatewaysID());
        }
        accountingImportTemplateService.save(importTemplate, pUser);
        return Optional.of(importTemplate.getIdString());
    }

    @Override
    public Optional<String> importAccountingExportTemplate(AccountingExportTemplate exportTemplate, boolean pDefault, OBUser pUser) {
        return importAccountingExportTemplate(exportTemplate, pDefault, pUser, getActiveGateways());
    }

    private Optional<String> importAccountingExportTemplate(AccountingExportTemplate exportTemplate, boolean pDefault, OBUser pUser, GatewayList gl) {
        exportTemplate.setId(null);
        exportTemplate.setTemplateDefault(pDefault);

        if(gl != null && exportTemplate instanceof IGatewayConnection gatewayTemplate) {
            gatewayTemplate.setTargetGateways(gl.getGatewaysID());
        }

        accountingExportTemplateService.save(exportTemplate, null, pUser);
        return Optional.of(exportTemplate.getIdString());
    }
    
    /**
     * Imports only when the container holds a document type. If it holds none, or the import
     * throws OBException, the result is empty.
     */
    private Optional<String> importDocType(DocumentTypeContainer documentTypeContainer, AImportPath importPath, OBUser pUser, GatewayList gl, ProgressionIndicatorAggregator progressionIndicatorAggregator) {
        if(documentTypeContainer.getDocumentType() != null) {
            // Connector import is requested only by a DocTypeImportPath whose flag is set. Any
            // other kind of path imports the doc type alone.
            boolean importConnector = importPath instanceof DocTypeImportPath && ((DocTypeImportPath) importPath).isImportConnectors();
            try {
                // Each doc type gets its own indicator, which is added to the aggregator before
                // the import so the aggregator follows its progress.
                ProgressionIndicator progressionIndicator = new ProgressionIndicator();

                progressionIndicatorAggregator.addIndicator(progressionIndicator);

                this.documentTypeImportExportService.importDocumentType(documentTypeContainer, pUser, null, null, progressionIndicator, gl, importConnector);

                // The default doc type changes only after the import returns without an exception,
                // using the id the document type holds at that point.
                if(importPath.isSetDefault()) {
                    appInformationService.changeDefaultDocType(documentTypeContainer.getDocumentType().getIdString());
                }

                return Optional.of(documentTypeContainer.getDocumentType().getIdString());
            } catch (OBException e) {
                logger.error("Impossible to import docType", e);
            }
        }
        return Optional.empty();
    }
    
    @Override
    public List<ImportationATemplate> getAccountingTemplates(String pOffer, ImportationLang lang) {
        try {
            this.ftpService.openConnexion();
            // Only children of the language folder that are FTPDocument instances are kept.
            // Children of any other kind are dropped.
            this.ftpService.changeDirectory(String.format(FTP_ACCOUNTING_PATH, lang.name()), true);
            List<ImportationATemplate> result = buildImportationATemplate(pOffer, this.ftpService.listChildren().stream().filter(f -> f instanceof FTPDocument).map(f -> (FTPDocument)f).toList());
            this.ftpService.closeConnexion();
            return result;
        } catch (OBFTPException e) {
            logger.error("Impossible to getAccountingTemplates", e);
        } 
        return Collections.emptyList();
    }

    @Override
    public List<ImportationDocType> getDocTypes(String pOffer, ImportationLang lang) throws OBFTPException {
        try {
            this.ftpService.openConnexion();
            // Same listing as getAccountingTemplates, but in the doc type folder.
            this.ftpService.changeDirectory(String.format(FTP_DOCTYPE_PATH, lang.name()), true);
            List<ImportationDocType> result = buildImportationDocType(pOffer, this.ftpService.listChildren().stream().filter(f -> f instanceof FTPDocument).map(f -> (FTPDocument)f).toList());
            this.ftpService.closeConnexion();
            return result;
        } catch (OBFTPException e) {
            logger.error("Impossible to getDocTypes", e);
        }
        return Collections.emptyList();
    }
    
    /**
     * Keeps only .cdf files whose offer part names pOffer, using the base name as the label and
     * the breadcrumb name as the import path. Entries are returned only when hasPath holds.
     */
    private List<ImportationDocType> buildImportationDocType(String pOffer, List<FTPDocument> ftpDocuments) {
        if(ftpDocuments.isEmpty()) {
            return Collections.emptyList();
        }
        List<ImportationDocType> result = new ArrayList<>();
        for (FTPDocument ftpDocument : ftpDocuments) {
            // The split limit of 2 keeps everything after the first ~~ in the name part. A name
            // without ~~ gives one piece and is skipped.
            String[] nameCut = ftpDocument.getName().split(FTPImportationService.TYPE_AND_OFFER_SEPARATOR, 2);
            if(nameCut.length != 2 || !containOffer(nameCut[0], pOffer)) {
                continue;
            }
            
            String baseName = FilenameUtils.getBaseName(nameCut[1]);
            String extension = FilenameUtils.getExtension(nameCut[1]);
            
            // This extension test is case-sensitive, unlike the download step, so a file named
            // Sales.CDF is not listed.
            if("cdf".equals(extension)) {
                result.add(new ImportationDocType(baseName, ftpDocument.getNameWithBreadCrumb()));
            }
        }
        return result.stream().filter(ImportationDocType::hasPath).toList();
    }

    /**
     * Groups .caip and .caep files by base name into one ImportationATemplate. For example,
     * basic~~Sales.caip and basic~~Sales.caep become a single Sales entry holding both paths. A
     * file with another extension still creates an entry, and entries are kept only when hasPath
     * holds.
     */
    private List<ImportationATemplate> buildImportationATemplate(String pOffer, List<FTPDocument> ftpDocuments) {
        if(ftpDocuments.isEmpty()) {
            return Collections.emptyList();
        }
        List<ImportationATemplate> result = new ArrayList<>();
        for (FTPDocument ftpDocument : ftpDocuments) {
            String[] nameCut = ftpDocument.getName().split(FTPImportationService.TYPE_AND_OFFER_SEPARATOR, 2);
            if(nameCut.length != 2 || !containOffer(nameCut[0], pOffer)) {
                continue;
            }
            String baseName = FilenameUtils.getBaseName(nameCut[1]);
            String extension = FilenameUtils.getExtension(nameCut[1]);
            
            // The lookup scans the list for an exact base name match. The first file with a given
            // name creates the entry, with both of its paths null.
            Optional<ImportationATemplate> foundT = result.stream().filter(r -> r.getName().equals(baseName)).findFirst();
            
            ImportationATemplate importationATemplate;
            if(foundT.isEmpty()) {
                importationATemplate = new ImportationATemplate(baseName, null, null);
                result.add(importationATemplate);
            } else {
                importationATemplate = foundT.get();
            }
            
            if("caip".equals(extension)) {
                // Import templates are downloaded here, by their name in the listed folder, to read
                // their file import and analytic flags; a failed download leaves the path null.
                importationATemplate.setImportTemplatePath(getImportTemplatePath(ftpDocument));
            }

            if("caep".equals(extension)) {
                importationATemplate.setExportTemplatePath(new AccountingExportTemplatePath(ftpDocument.getNameWithBreadCrumb()));
            }
        }
        return result.stream().filter(ImportationATemplate::hasPath).toList();
    }

    /**
     * Relies on the connection opened by getAccountingTemplates still being open during the
     * listing. Anything that does not parse as an AccountsTemplateImport gives null.
     */
    private AccountingImportTemplatePath getImportTemplatePath(FTPDocument ftpDocument) {
        IImportationTemplate importationTemplate = this.downloadImportationFile(ftpDocument.getName());
        if(importationTemplate instanceof AccountsTemplateImport accountsTemplateImport) {
            return new AccountingImportTemplatePath(ftpDocument.getNameWithBreadCrumb(), accountsTemplateImport.isFileImport(), accountsTemplateImport.allowAnalytic());
        }
        return null;
    }

    /**
     * Splits the offer part on ~ and compares each piece case-insensitively, so basic~pro matches
     * PRO. An empty offer part, or a null offer, never matches.
     */
    private boolean containOffer(String formatOffers, String offer) {
        if(formatOffers == null || formatOffers.isEmpty()) {
            return false;
        }
        
        for (String formatOffer : formatOffers.split(OFFER_SEPARATOR)) {
            if(formatOffer.equalsIgnoreCase(offer)) {
                return true;
            }
        }
        
        return false;
    }
}
