package com.drarotro.easycapture.core.services.accounting.aimport.importer.csv;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ftp.IFTPService;
import com.drarotro.common.services.ftp.IFTPServiceFactory;
import com.drarotro.common.services.ftp.OBFTPException;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.log.OBMarkerOperation;
import com.drarotro.common.utils.progression.ProgressionError;
import com.drarotro.common.utils.progression.ProgressionIndicatorAccountingImport;
import com.drarotro.common.utils.progression.ProgressionIndicatorAccountingImport.IMPORT_KEY;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.BasicPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.GroupSection;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.GroupSectionDetails;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport.VENTILATION_MODE;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountMappingKey;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV.SOURCE_IMPORT_TYPE;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.DefaultGeneralAccountType;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.FTPImportOption;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.RangeAccountType;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.ftp.FTPDocument;
import com.drarotro.easycapture.core.model.ftp.FTPFolder;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.IAccountServiceFactory;
import com.drarotro.easycapture.core.services.accounting.WrapperThirdPartTemplate;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.AAccountingImporter;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.AccountingImportParameter;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.prepareimport.APreparedImportAccounting;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.prepareimport.PreparedImportAccountingTXTCSV;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;

/**
 * Service used to manage import of accounts and analytical breakdown from .txt or .csv files.
 * The files can be given locally or retrieved through FTP, then each line is turned into an account
 * (saved with "editAccount") or into an analytical breakdown section.
 */
public class AccountingImporterCSV extends AAccountingImporter implements IAccountingImporterCSV {
	
	
	/**
	 * service context
	 */
	private final HostContext hostContext;
	/**
	 * IFTP service Factory
	 */
	private final IFTPServiceFactory ftpServiceFactory;
	/**
	 * AnalyticalBreakdown DAO.
	 */
	private final AnalyticalBreakdownDAO analyticalBreakdownDAO;
	/**
	 * Accounts import template of current Txt/Csv import operation.
	 */
	private final AccountsTemplateImportTxtCSV importTemplate;
	/**
	 * OBLogger for this class
	 */
	private final OBLogger logger;
	
	/**
	 * Constructor used with assisted injection from guice plugin.
	 *
	 * @param thirdPartTypeServiceFactory _factory for third part type service.
	 * @param logServiceFactory           _factory for logService
	 * @param accountServiceFactory       _factory for account service.
	 * @param analyticalBreakdownDAOFactory _factory for ab DAO.
	 * @param messagesI18nFactory         _factory for messageService.
	 * @param hostContext                 _context of this instance.
	 * @param ftpServiceFactory           Factory used to retrieve file through FTP connection
	 * @param pBuyerDAOFactory _factory for BuyerDAO
	 * @param importTemplate              _import template to use.
	 */
	@Inject
	@SuppressWarnings( "checkstyle:HiddenField" )
	public AccountingImporterCSV( final IThirdPartTypeServiceFactory thirdPartTypeServiceFactory,
								  final ILogServiceFactory logServiceFactory,
								  final IAccountServiceFactory accountServiceFactory,
								  final AnalyticalBreakdownDAOFactory analyticalBreakdownDAOFactory,
								  final IMessagesI18nFactory messagesI18nFactory,
								  final IFTPServiceFactory ftpServiceFactory,
								  final BuyerDAOFactory pBuyerDAOFactory,
								  @Assisted final HostContext hostContext,
								  @Assisted final AccountsTemplateImportTxtCSV importTemplate ) {
		super( hostContext, messagesI18nFactory.create( hostContext ), logServiceFactory.create( hostContext ),
						accountServiceFactory.create( hostContext ), thirdPartTypeServiceFactory.create( hostContext ),
						pBuyerDAOFactory );
		
		this.hostContext = hostContext;
		this.importTemplate = importTemplate;
		this.analyticalBreakdownDAO = analyticalBreakdownDAOFactory.create( hostContext );
		this.ftpServiceFactory = ftpServiceFactory;
		this.logger = new OBLogger( AccountingImporterCSV.class, hostContext, OBMarkerOperation.AccountingImport );
	}
	
	@Override
	public void importAccounting( final AccountingImportParameter importParameter, final Buyer pCurrentBuyer ) {
		// A null parameter or buyer ends the import through terminateOnError without reading any
		// file, and terminate() is not reached on this path.
		if ( importParameter == null || pCurrentBuyer == null ) {
			terminateOnError( ProgressionError.INTERNAL_ERROR, null );
		} else {
			try {
				// Each prepared file is imported in turn, one map entry per import type. The map
				// is a HashMap, so Account and Analytical files have no guaranteed order.
				final Map<TXT_IMPORT_TYPE, File> filesToImport = prepareFiles( importParameter, pCurrentBuyer );
				filesToImport.forEach( ( importType, file ) -> internalImportAccounting( importParameter.getUser(),
								pCurrentBuyer, this.progressionIndicator,
								file, importType ) );
			} catch ( final OBException e ) {
				// A preparation failure is only logged. terminate() below still runs, so the
				// operation ends without an error state.
				logger.error( "Cannot import account problem when prepareFiles", e );
			}
			// Runs once after every file has been processed, including when no file was prepared.
			terminate();
		}
	}

	@Override
	public APreparedImportAccounting prepareImportAccounts( AccountingImportParameter importParameter, Buyer pCurrentBuyer ) throws OBException {

		return prepareImportAccountsInternal( importParameter, pCurrentBuyer );
	}

	/**
	 * List the FTP files matching the paths set in the template
	 * @param importParameter the parameter sent by the current import operation
	 * @param pCurrentBuyer the buyer current of current import operation session
	 * @return the matching FTP documents by import type
	 */
	private PreparedImportAccountingTXTCSV prepareImportAccountsInternal( final AccountingImportParameter importParameter, final Buyer pCurrentBuyer ) {
		final Map<TXT_IMPORT_TYPE, List<FTPDocument>> importTypeListMap = new HashMap<>();
		// FTP files are listed only for an FTP source that has an FTP option. Otherwise the
		// prepared result is an empty map.
		if ( importTemplate.getSourceImport() == SOURCE_IMPORT_TYPE.FTP && importTemplate.getFtpOption() != null ) {
			// The buyer id on the parameter is only null-checked; the FTP option is looked up by
			// the current buyer's id.
			if ( importParameter.getBuyerID() != null ) {
				final FTPImportOption ftpImportOption = importTemplate.getFtpImportOption( pCurrentBuyer.getIdString() );
				if ( ftpImportOption != null ) {
					// Both types are always put when an option exists. A blank path gives an empty
					// list rather than a missing key.
					importTypeListMap.put( TXT_IMPORT_TYPE.Analytical, getMatchingFilesFromFTP( ftpImportOption.getFilePathAnalytic() ) );
					importTypeListMap.put( TXT_IMPORT_TYPE.Account, getMatchingFilesFromFTP( ftpImportOption.getFilePathAccount() ) );
				}
			}
		}
		return new PreparedImportAccountingTXTCSV( importTypeListMap );
	}

	/**
	 * Collect the files to import, downloading them from FTP when the template uses FTP.
	 * @param importParameter the parameter sent by the current import operation
	 * @param pCurrentBuyer the buyer current of current import operation session
	 * @return the files to import by import type, or an empty map if there is none.
	 * @throws OBException declared for import failures
	 */
	private Map<TXT_IMPORT_TYPE, File> prepareFiles( final AccountingImportParameter importParameter, final Buyer pCurrentBuyer ) throws OBException {
		final Map<TXT_IMPORT_TYPE, File> filesToImport = new HashMap<>();
		// A local file is used only when it exists and the template source is Local. An FTP
		// template ignores any uploaded file.
		if ( importParameter.getImportFile() != null && importParameter.getImportFile().exists() &&
						importTemplate.getSourceImport() == SOURCE_IMPORT_TYPE.Local ) {
			filesToImport.put( importParameter.getImportType(), importParameter.getImportFile() );
		} else if ( importTemplate.getSourceImport() == SOURCE_IMPORT_TYPE.FTP && importTemplate.getFtpOption() != null ) {
			final Map<TXT_IMPORT_TYPE, String> result;
			// A manual run takes the file names the user picked. A scheduled run, or one with no
			// picked files, lists the FTP again with the template patterns.
			if ( !importParameter.isScheduled() && importParameter.getImportFiles() != null ) {
				result = importParameter.getImportFiles();
			} else {
				result = prepareImportAccountsInternal( importParameter, pCurrentBuyer ).getFilesForScheduledImport();
			}
			// Each remote file is downloaded to its own temporary file, keyed by import type.
			result.forEach( ( importType, remoteName ) -> {
				final File downloaded = getFileFromFTP( remoteName );
				if ( downloaded != null ) {
					filesToImport.put( importType, downloaded );
				}
			} );
		}
		return filesToImport;
	}

	/**
	 * Get a list of files matching the given string
	 * @param fileName the expression used to find matching documents
	 * @return a list of ftp documents
	 */
	private List<FTPDocument> getMatchingFilesFromFTP( final String fileName ) {
		// A null or empty path means nothing to list, and no FTP connection is opened.
		if ( fileName == null || fileName.isEmpty() ) {
			return Collections.emptyList();
		}
		List<FTPDocument> matchingDocuments = Collections.emptyList();
		// One connection covers the whole listing. It is closed in finally, and close errors are
		// swallowed so they cannot hide the listing result.
		final IFTPService service = this.ftpServiceFactory.create( this.importTemplate.getFtpOption(), this.hostContext );
		try {
			service.openConnexion();
			// The path is split into levels. Every level but the last is a folder regex and the
			// last is a file-name regex.
			final List<String> splittedPath = DataUtil.getInterpretableStringFromPath( fileName );
			// The stream is lazy, so the directory changes in goDeepInsideMatchingFolders happen
			// only here. It must be collected before the connection is closed in finally.
			matchingDocuments = getMatchingFilesFromFTP( splittedPath, service ).collect( Collectors.toList() );
		} catch ( final OBFTPException e ) {
			this.logger.error( "Cannot connect ftp to list matching files", e );
		} finally {
			try {
				service.closeConnexion();
			} catch ( final OBFTPException e ) {
				/* Ignore closing exceptions */
			}
		}
		return matchingDocuments;
	}

	/**
	 * Find all matching files
	 * @param splittedPath path already splitted
	 * @param service service used to retreive files
	 * @return a stream of matching files
	 */
	private Stream<FTPDocument> getMatchingFilesFromFTP(final List<String> splittedPath, final IFTPService service ) {
		if ( splittedPath == null || splittedPath.isEmpty() ) {
			return Stream.empty();
		}
		// A single remaining level is matched against files in the current directory. More levels
		// first descend through every matching folder.
		if ( splittedPath.size() == 1 ) {
			return getMatchingFtpDocuments( splittedPath, service );
		} else {
			return goDeepInsideMatchingFolders( splittedPath, service );
		}
	}

	/**
	 * if the path has two or more levels we need to go through all matching folders before retrieve the matching files
	 * @param splittedPath path already splitted
	 * @param service service used to retreive files
	 * @return a stream of matching files
	 */
	private Stream<FTPDocument> goDeepInsideMatchingFolders(final List<String> splittedPath, final IFTPService service ) {
		final String folder = splittedPath.get( 0 );
		// A view of the remaining levels, consumed one level per recursion step.
		final List<String> nextPath = splittedPath.subList( 1, splittedPath.size() );
		final Stream<FTPFolder> matchingFolders = getMatchingFtpFolders( service, folder );
		// Every matching folder is explored. An FTP error on one folder is logged and gives no
		// documents, so the other folders are still searched.
		return matchingFolders.flatMap( f -> {
			Stream<FTPDocument> docs = Stream.empty();
			// We have to be sure no exception is thrown to don't stop folder iterations.
			try {
				// The absolute folder path is built from the breadcrumb and name, so the move does
				// not depend on the directory left by a previous branch.
				service.changeDirectory( f.getBreadCrumbToString() + "/" + f.getName() );
				docs = getMatchingFilesFromFTP( nextPath, service );
			} catch ( final OBFTPException e ) {
				this.logger.error( "Cannot navigate through folder: " +  f.getName(), e );
			}
			return docs;
		} );
	}

	/**
	 * Get all matching folders.
	 * @param service the service used to get folders
	 * @param folder the regex used to find matching folders
	 * @return a stream of matching folders
	 */
	private Stream<FTPFolder> getMatchingFtpFolders(final IFTPService service, final String folder ) {
		try {
			// Pattern.matches needs the whole name to match. For example, "acc.*" matches
			// "acc_2024" but "acc" does not match "acc_2024".
			return ListOperationUtils.filterAndCastList( service.listChildren(), FTPFolder.class ).stream()
							.filter( d -> Pattern.matches( folder, d.getName() ) );
		} catch ( final OBFTPException e ) {
			// A listing failure gives no folders, so that branch yields no files instead of
			// stopping the search.
			this.logger.error( "Cannot list ftp matching elements", e );
			return Stream.empty();
		}
	}

	/**
	 * If it's the correct level, find the matching documents according to the path expression
	 * @param splittedPath path already splitted
	 * @param service service used to retreive files
	 * @return a stream of matching files
	 */
	private Stream<FTPDocument> getMatchingFtpDocuments(final List<String> splittedPath, final IFTPService service ) {
		// Only documents are kept at the last level; folders with matching names are ignored.
		try {
			//Getting documents that matches splitted path
			return ListOperationUtils.filterAndCastList( service.listChildren(), FTPDocument.class ).stream()
							.filter( d -> Pattern.matches( splittedPath.get( 0 ), d.getName() ) );
		} catch ( final OBFTPException e ) {
			this.logger.error( "Cannot list ftp matching elements", e );
			return Stream.empty();
		}
	}

	/**
	 * Download a file from FTP into a temporary file
	 * @param fileName name of the file we want to download
	 * @return the downloaded file
	 */
	private File getFileFromFTP( final String fileName ) {
		File importFileAccount = null;
		final IFTPService service = this.ftpServiceFactory.create( importTemplate.getFtpOption(), this.hostContext );
		try {
			service.openConnexion();
			// The temporary file keeps the remote extension. For example, "dir/plan.csv" gives
			// ".csv", and a name with no extension gives just ".".
			final String extension = "." + FilenameUtils.getExtension( fileName );
			// The temporary name is prefixed with the host domain.
			final String composedFileName = this.hostContext.getDomain() + "_importAccount";
			importFileAccount = OBFileUtil.createFileInTempFolder( composedFileName, extension );
			service.downloadFile( importFileAccount, fileName );
		} catch ( final Exception e ) {
			this.logger.error( "Can not download file to import account : " + fileName, e );
			if ( importFileAccount != null ) {
				importFileAccount.delete();
				importFileAccount = null;
			}
		} finally {
			try {
				service.closeConnexion();
			} catch ( final OBFTPException notUsed ) {
				/* Ignore closing exceptions */
			}
		}
		return importFileAccount;
	}
	
	/**
	 * "Real" import method
	 *
	 * @param pUser             user that make import
	 * @param buyer             buyer who is makes import
	 * @param progressionIndicator ProgressionIndicatorAccountingImport to update the progression
	 * @param importFile           file to import
	 * @param importType 				Type of file to import
	 */
	private void internalImportAccounting( final OBUser pUser, final Buyer buyer,
										   final ProgressionIndicatorAccountingImport progressionIndicator, final File importFile, final TXT_IMPORT_TYPE importType ) {
		// The reader is built from the file itself. A null reader ends the import with an internal
		// error, and the file is left in place.
		final IOBFileReader fileReader = IOBFileReader.createReader( importFile );
		
		if ( fileReader == null ) {
			terminateOnError( ProgressionError.INTERNAL_ERROR, null );
			return;
		} else {
			// A null import type is treated as an account import.
			if ( importType == null || importType == TXT_IMPORT_TYPE.Account ) {
				importAccounts( pUser, buyer, progressionIndicator, fileReader );
			} else {
				// The existing breakdown must be read before the delete below, so its plans or
				// groups can be extended and saved again.
				AAnalyticalBreakdown analyticalBreakdown = this.analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer( buyer.getIdString() );
				//Deleting old one
				this.analyticalBreakdownDAO.deleteAnalyticalBreakDownForBuyer( buyer.getIdString() );
				// If the mode is neither PLAN nor SECTION, the breakdown read above is saved back
				// unchanged after the delete.
				if ( this.importTemplate.getVentilationWay() == VENTILATION_MODE.PLAN ) {
					analyticalBreakdown = importAnalyticalBreakdownByPlan( fileReader, buyer, progressionIndicator, analyticalBreakdown );
				} else if ( this.importTemplate.getVentilationWay() == VENTILATION_MODE.SECTION ) {
					analyticalBreakdown = importAnalyticalBreakdownBySection( fileReader, buyer, progressionIndicator, analyticalBreakdown );
				}
				if ( analyticalBreakdown != null ) {
					this.analyticalBreakdownDAO.save( analyticalBreakdown );
				}
			}
		}
		// The reader is closed before its file is deleted. This happens for local uploads as well
		// as FTP downloads.
		fileReader.close();
		fileReader.deleteFile();
	}

	/**
	 * Import all third parts and general accounts of a specific buyer
	 * @param importFile the file to extract third parts and general accounts information
	 * @param buyer the buyer on context associated to the accounts we want to import
	 * @param progressionIndicator the indicator used to show progression of import operation
	 * @param pUser the current user
	 */
	private void importAccounts( final OBUser pUser, final Buyer buyer, final ProgressionIndicatorAccountingImport progressionIndicator,
								 final IOBFileReader importFile ) {
		// The same separator splits every line.
		final String parsedSeparator = this.importTemplate.getSeparatorAsChar();
		// Line numbers are 1-based and compared with getBeginAt(). For example, a beginAt of 2
		// skips one header line.
		int lineCounter = 1;
		// The maximum is one more than the line count, and the current item is reset because
		// several files can share one indicator.
		progressionIndicator.setMaxItems( importFile.getNBLines() + 1L );
		progressionIndicator.setCurrentItem( 0L );

		importFile.startReadLines();
		// Third party templates are loaded once per file and passed to every editAccount call and
		// to the post-import step.
		final Map<String, List<WrapperThirdPartTemplate>> wrapperThirdPartTemplates =
						this.accountService.getWrapperThirdPartTemplates( buyer.getIdString() );

		// Third part 'starts with' for filter possible suppliers
		final String[] accountRangeThirdPartSupplier =
						this.importTemplate.getRangeOfAccount( RangeAccountType.PERSONAL_ACCOUNT_SUPPLIER_NUMBER_STARTWITH );
		// Third part 'starts with' for filter possible clients
		final String[] accountRangeThirdPartClient =
						this.importTemplate.getRangeOfAccount( RangeAccountType.PERSONAL_ACCOUNT_CLIENT_NUMBER_STARTWITH );
		final String[] accountRangeVAT = this.importTemplate.getRangeOfAccount( RangeAccountType.VAT_ACCOUNT_NUMBER_STARTWITH );
		final String[] accountRangeSimple = this.importTemplate.getRangeOfAccount( RangeAccountType.SIMPLE_ACCOUNT_NUMBER_STARTWITH );

		// Define default accounting third part number for all suppliers and clients.
		final String defaultGeneralThirdPartAccountSupplier =
						this.importTemplate.getDefaultGeneralAccount( DefaultGeneralAccountType.DEFAULT_MAIN_ACCOUNT_SUPPLIER );
		final String defaultGeneralThirdPartAccountClient =
						this.importTemplate.getDefaultGeneralAccount( DefaultGeneralAccountType.DEFAULT_MAIN_ACCOUNT_CLIENT );
		final List<Account> newAccounts = new ArrayList<>();
		while ( importFile.hasNextLine() ) {
			final String[] splittedLine = importFile.nextLineSplitted( parsedSeparator );
			if ( lineCounter >= this.importTemplate.getBeginAt() ) {
				if ( splittedLine != null && splittedLine.length > 0 ) {
					Account account = null;

					// The mapped values are tested with isEmpty() without null checks, so the
					// mapping lookup is relied on to return an empty string for a missing column.
					final String accountNumber = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Account,
													AccountMappingKey.SIMPLE_ACCOUNT_ACCOUNT_NUMBER );
					final String accountThirdPartNumber = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Account,
													AccountMappingKey.PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER );
					final String accountLabel = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Account,
													AccountMappingKey.SIMPLE_ACCOUNT_LABEL );
					final String accountVATRate = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Account,
													AccountMappingKey.VAT_ACCOUNT_RATE );
					final String mixedAccount = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Account,
													AccountMappingKey.MIXED_ACCOUNT_NUMBER );
					final List<AdditionalInformation> additionalInformation =
									this.importTemplate.getAdditionalInformationOfLineByIndex( splittedLine );
					// Precedence is mixed number first, then account number, then third party
					// number alone. Within each branch the order is supplier, client, VAT, simple,
					// and the first match wins. A line that matches nothing creates no account.
					if ( !mixedAccount.isEmpty() ) {
						//THEN : The account number is considered to be a mixed account. So the creation of the account depend on given informations
						if ( this.canFindSuppliers && startWith( mixedAccount, accountRangeThirdPartSupplier ) &&
										!defaultGeneralThirdPartAccountSupplier.isEmpty() &&
										//We don't want to consider the default supplier account that we set as a real third part
										//TODO Refacto this method to include this thing inside a prior test mechanism
										!mixedAccount.equals( defaultGeneralThirdPartAccountSupplier ) ) {
							//THEN : We can find suppliers, and the default supplier is defined, generating general account and third part
							//General account number is set to the default supplier
							//Third part account number is set to mixed Account
							account = new SupplierAccount( null, defaultGeneralThirdPartAccountSupplier, accountLabel,
											buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, additionalInformation,
											true, mixedAccount, null,
											false, 0.0 );
						} else if ( this.canFindClient && startWith( mixedAccount, accountRangeThirdPartClient ) &&
										!defaultGeneralThirdPartAccountClient.isEmpty() &&
										//Same as with suppliers. We want to prevent adding default client as a real client.
										//TODO Refacto this method to include this thing inside a prior test mechanism
										!mixedAccount.equals( defaultGeneralThirdPartAccountClient ) ) {
							//THEN : We can find clients, and a default client is defined, generating a simple general account with third part
							//General account number is set to the default client
							//Third part account number is set to mixed Account
							account = new ClientAccount( null, defaultGeneralThirdPartAccountClient, accountLabel,
											buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, additionalInformation,
											true, mixedAccount, null,
											false, 0.0 );
						} else if ( startWith( mixedAccount, accountRangeVAT ) ) {
							//THEN : It is a VAT Account
							account = new VATAccount( null, mixedAccount, accountLabel,
											buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, additionalInformation, true,
											DataUtil.parseStringAmountToDoubleOrDefault( accountVATRate, 0D ), null, false );
						} else if ( startWith( mixedAccount, accountRangeSimple ) ||
										accountRangeSimple == null ) {
							//THEN : It is a simple account
							account = new SimpleAccount( null, mixedAccount, accountLabel,
											buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, additionalInformation,
											true, null, true, false );
						}
					} else if ( !accountNumber.isEmpty() ) {
						//THEN : The account number is defined and can have specific rules, so we define the type of account by rules defined in the template
						if ( this.canFindSuppliers && !accountThirdPartNumber.isEmpty() &&
										( startWith( accountNumber, accountRangeThirdPartSupplier ) ||
														accountRangeThirdPartSupplier == null ) ) {
							//If we don't have any supplier third part start with defined but we have some account as "BA *" but
							//in reality we want BAA BAB BAC... so we want to detect them as general supplier too
							account = new SupplierAccount( null, accountNumber, accountLabel, buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE,
											additionalInformation, true, accountThirdPartNumber,
											null, false, 0. );
						} else if ( this.canFindClient && !accountThirdPartNumber.isEmpty() &&
										( startWith( accountNumber, accountRangeThirdPartClient ) ||
														accountRangeThirdPartClient == null ) ) {
							//If we don't have any client third part start with defined but we have some account as "PA *" but
							//in reality we want PAA PAB PAC... so we want to detect them as general client too
							account = new ClientAccount( null, accountNumber, accountLabel, buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE,
											additionalInformation, true, accountThirdPartNumber,
										null, false, 0. );
						} else if ( startWith( accountNumber, accountRangeVAT ) || ( !accountVATRate.isEmpty() && accountRangeVAT == null ) ) {
							//THEN : It is a VAT Account
							//if we don't have any rules, we use detected VAT as rules.
							account = new VATAccount( null, accountNumber, accountLabel, buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE,
											additionalInformation, true, DataUtil.parseStringAmountToDoubleOrDefault( accountVATRate, 0D ),
											null, false );
						} else if (
										//Same as above, is no account has been generated yet
										( startWith( accountNumber, accountRangeSimple ) )
														||
														//If no VAT or it is the only information we have
														( ( accountVATRate.isEmpty() && accountThirdPartNumber.isEmpty() ) &&
																		// AND no rules used to define the simple account
																		accountRangeSimple == null ) ) {
							//THEN : It is a simple account
							account = new SimpleAccount( null, accountNumber, accountLabel, buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE,
											additionalInformation, true, null, true, false );
						}
					} else if ( !accountThirdPartNumber.isEmpty() ) {
						//THEN : Creating a general account with third part informations
						if ( this.canFindSuppliers && startWith( accountThirdPartNumber, accountRangeThirdPartSupplier ) &&
										!defaultGeneralThirdPartAccountSupplier.isEmpty() ) {
							//THEN : We can find suppliers, and the default supplier is defined, generating general account and third part
							//General account number is set to the default supplier
							//Third part account number is set to the third part number of the line
							account = new SupplierAccount( null, defaultGeneralThirdPartAccountSupplier, accountLabel,
											buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, additionalInformation,
											true, accountThirdPartNumber, null,
											false, 0.0 );
						} else if ( this.canFindClient && startWith( accountThirdPartNumber, accountRangeThirdPartClient ) &&
										!defaultGeneralThirdPartAccountClient.isEmpty() ) {
							//THEN : We can find clients, and a default client is defined, generating a simple general account with third part
							//General account number is set to the default client
							//Third part account number is set to the third part number of the line
							account = new ClientAccount( null, defaultGeneralThirdPartAccountClient, accountLabel,
											buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, additionalInformation,
											true, accountThirdPartNumber, null,
											false, 0.0 );
						}
					}
					// Only lines that produced an account are saved, counted in the results and
					// passed to the post-import step. Every read line still advances the progress.
					if ( account != null ) {
						this.accountService.editAccount( pUser, account, true, true, wrapperThirdPartTemplates );
						newAccounts.add( account );
						progressionIndicator.incrementResult( account );
					}
				}
			}
			// The counter counts skipped and empty lines too, so beginAt refers to physical lines.
			lineCounter++;
			progressionIndicator.incrementCurrent();
		}
		
		//post importation
		postImportAccounts( pUser, buyer, newAccounts, wrapperThirdPartTemplates );
	}

	/**
	 * TODO Review this method to put it on a common lib
	 *
	 * @param source     the string to compare
	 * @param compators the array to seek to compare with source
	 * @return true if the source starts with one of possible compators
	 */
	private boolean startWith( final String source, final String[] compators ) {
		// A null prefix array matches nothing, which is why callers test for a null range
		// separately. An empty prefix string matches every source.
		if ( compators == null || source == null ) {
			return false;
		}
		for ( final String compator : compators ) {
			if ( source.startsWith( compator ) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Do not prevent some errors when importing analytical breakdown by plan
	 *
	 * @param importFile           file to import
	 * @param pBuyer               buyer linked to this analytical breakdown
	 * @param progressionIndicator indicator to inform front of progression
	 * @param analyticalBreakdown AAnalyticalBreakDown to update if exists, create if not.
	 * @return the builded analytical breakdown
	 */
	private AAnalyticalBreakdown importAnalyticalBreakdownByPlan( final IOBFileReader importFile,
																  final Buyer pBuyer,
																  final ProgressionIndicatorAccountingImport progressionIndicator,
																  final AAnalyticalBreakdown analyticalBreakdown ) {
		// Try to get existing plan or create a new one.
		final VentilationByPlan ventilation;
		// An existing plan-based breakdown is extended. Any other kind is replaced by a new one,
		// so its content is lost.
		if ( analyticalBreakdown instanceof VentilationByPlan ) {
			ventilation = (VentilationByPlan) analyticalBreakdown;
		} else {
			ventilation = new VentilationByPlan( pBuyer.getIdString() );
		}
		final String parsedSeparator = this.importTemplate.getSeparatorAsChar();
		
		progressionIndicator.setMaxItems( importFile.getNBLines() + 1L );
		progressionIndicator.setCurrentItem( 0L );
		
		importFile.startReadLines();
		
		int lineCounter = 1;
		while ( importFile.hasNextLine() ) {
			final String[] splittedLine = importFile.nextLineSplitted( parsedSeparator );
			if ( lineCounter >= this.importTemplate.getBeginAt() ) {
				if ( splittedLine != null && splittedLine.length > 0 ) {
					final String sectionName = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Analytical,
													AccountMappingKey.ANALYTICAL_SECTION_NAME );
					final String sectionCode = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Analytical,
													AccountMappingKey.ANALYTICAL_SECTION_CODE );
					final String planName = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Analytical,
													AccountMappingKey.ANALYTICAL_PLAN_NAME );
					final String planCode = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Analytical,
													AccountMappingKey.ANALYTICAL_PLAN_CODE );
					//Create plan if not exists
					if ( !sectionCode.isEmpty() && !planCode.isEmpty() ) {
						BasicPlan plan = ventilation
										.addPlan( new BasicPlan( new ArrayList<>(), planCode, planName, false ) );
						// The section goes into the plan returned by addPlan, not into the
						// instance passed to it. A null result skips the row.
						if ( plan != null ) {
							plan.addSection( new Section( sectionName, sectionCode ) );
							progressionIndicator.incrementResult( IMPORT_KEY.AB_SECTIONS );
						}
					}
				}
			}
			lineCounter++;
			progressionIndicator.incrementCurrent();
		}
		return ventilation;
	}

	/**
	 * Do not prevent some errors when importing analytical breakdown by section.
	 *
	 * @param importFile           file to import
	 * @param pBuyer               the buyer linked to imported analytic breakdown (this buyer can have already an existing ventilation)
	 * @param progressionIndicator indicator to inform front of progression
	 * @param analyticalBreakdown AAnalyticalBreakDown to update if exists, create if not.
	 * @return the builded Ventilation by section contains inside imported data.
	 */
	private AAnalyticalBreakdown importAnalyticalBreakdownBySection( final IOBFileReader importFile, final Buyer pBuyer,
																	 final ProgressionIndicatorAccountingImport progressionIndicator,
																	 final AAnalyticalBreakdown analyticalBreakdown ) {
		// Try to get existing ventilation or create a new one.
		final VentilationBySection ventilation;
		// An existing section-based breakdown is extended. Any other kind is replaced by a new
		// one, so its content is lost.
		if ( analyticalBreakdown instanceof VentilationBySection ) {
			ventilation = (VentilationBySection) analyticalBreakdown;
		} else {
			ventilation = new VentilationBySection( pBuyer.getIdString() );
		}
		
		final String parsedSeparator = this.importTemplate.getSeparatorAsChar();
		int lineCounter = 1;
		
		progressionIndicator.setMaxItems( importFile.getNBLines() + 1L );
		progressionIndicator.setCurrentItem( 0L );
		
		importFile.startReadLines();
		while ( importFile.hasNextLine() ) {
			final String[] splittedLine = importFile.nextLineSplitted( parsedSeparator );
			if ( lineCounter >= this.importTemplate.getBeginAt() ) {
				if ( splittedLine != null && splittedLine.length > 0 ) {
					final String sectionName = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Analytical,
													AccountMappingKey.ANALYTICAL_SECTION_NAME );
					final String sectionCode = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Analytical,
													AccountMappingKey.ANALYTICAL_SECTION_CODE );
					final String sectionGroup = this.importTemplate
									.pickValueOfArrayFromMapping( splittedLine, TXT_IMPORT_TYPE.Analytical,
													AccountMappingKey.ANALYTICAL_SECTION_GROUP_NAME );
					
					//Create group section if not exists
					if ( !sectionCode.isEmpty() && !sectionGroup.isEmpty() ) {
						final GroupSection groupSection =
										ventilation.addGroupSection( new GroupSection( new GroupSectionDetails( sectionGroup ) ) );
						// The section goes into the group returned by addGroupSection. A null
						// result skips the row.
						if ( groupSection != null ) {
							groupSection.addSection( new Section( sectionName, sectionCode ) );
							progressionIndicator.incrementResult( IMPORT_KEY.AB_SECTIONS );
						}
					}
				}
			}
			lineCounter++;
			progressionIndicator.incrementCurrent();
		}
		return ventilation;
	}
}
