/*
 * Turns an accounting entry bundle into an export file rendered from a text or CSV template, can
 * zip it together with the PDF of each referenced document, and can upload the result over FTP.
 * export first loads the buyer's accounts, analytical breakdown and buyer record. It then has the
 * mustache service render the entries, converts the text to CRLF line endings in the template's
 * encoding, and builds a file name from the template pattern. Next it takes the zip or the
 * plain-file path and, if an FTP option is set, uploads the file. An exception inside that
 * sequence becomes an EXPORT_FAILED result. The result is handed to the caller's handler and
 * returned as an already completed stage, so the work runs on the caller's thread.
 */
package com.drarotro.easycapture.core.services.accounting.exporter.mustache;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ftp.IFTPService;
import com.drarotro.common.services.ftp.IFTPServiceFactory;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.AExportTemplateInformation;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateTxtCSV;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.IAccountService;
import com.drarotro.easycapture.core.services.accounting.IAccountServiceFactory;
import com.drarotro.easycapture.core.services.accounting.IAnalyticalBreakDownServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.ExportedBundle;
import com.drarotro.easycapture.core.services.accounting.exporter.ExportedBundleFile;
import com.drarotro.easycapture.core.services.accounting.exporter.IManageExportBundleResult;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerServiceFactory;
import com.drarotro.easycapture.core.services.mustache.IMustacheService;
import com.drarotro.easycapture.core.services.mustache.IMustacheServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.bson.types.ObjectId;

public class ExportAccountingServiceMustache implements IExportAccountingServiceMustache {
	
	private final DocumentBeanDao documentBeanDao;
	private final IAccountService accountService;
	private final DocumentFileDao documentFileDao;
	private final IBuyerService buyerService;
	private final IFTPServiceFactory ftpServiceFactory;
	private final HostContext hostContext;
	private final IAnalyticalBreakDownServiceFactory analyticalBreakDownServiceFactory;
	/**
	 * Fixed for the instance by assisted injection; it supplies the template text, variables,
	 * encoding, file name pattern, extension, zip option and FTP option.
	 */
	private final AccountingExportTemplateTxtCSV exportTemplate;
	private final IMustacheService mustacheService;
	private final OBLogger obLogger;
	
	@Inject
	public ExportAccountingServiceMustache(
			  DocumentBeanDaoFactory pDocumentBeanDaoFactory
			, IAccountServiceFactory pAccountServiceFactory
			, DocumentFileDaoFactory pDocumentFileDaoFactory
			, IBuyerServiceFactory buyerServiceFactory
			, IFTPServiceFactory ftpServiceFactory
			, IAnalyticalBreakDownServiceFactory analyticalBreakDownServiceFactory
			, IMustacheServiceFactory mustacheServiceFactory
			, @Assisted HostContext pHostContext
			, @Assisted AccountingExportTemplateTxtCSV pExportTemplate) {
		hostContext = pHostContext;
		documentBeanDao = pDocumentBeanDaoFactory.create(pHostContext);
		accountService = pAccountServiceFactory.create(pHostContext);
		documentFileDao = pDocumentFileDaoFactory.create(pHostContext);
		exportTemplate = pExportTemplate;
		this.ftpServiceFactory = ftpServiceFactory;
		buyerService = buyerServiceFactory.create(pHostContext);
		this.analyticalBreakDownServiceFactory = analyticalBreakDownServiceFactory;
		mustacheService = mustacheServiceFactory.create(pHostContext);
		obLogger = new OBLogger(ExportAccountingServiceMustache.class, pHostContext);
	}

	@Override
	public CompletionStage<ExportedBundle> export(AccountEntryBundle pListAccountEntryBundle, String pSessionID, int pStartPieceNumber,OBUser pUser, boolean pSynchroWithEnd, IManageExportBundleResult manageExportBundleResult) {

		// Copies the buyer's accounts into a list for the renderer.
		ArrayList<Account> accounts = Lists.newArrayList(accountService.getAccountsByBuyerID(pListAccountEntryBundle.getBuyerID()));
		AAnalyticalBreakdown analyticalBreakdown = analyticalBreakDownServiceFactory.create(hostContext).getAnalyticalBreakDownByBuyer(pListAccountEntryBundle.getBuyerID());
		ExportedBundle bundleFile;
		Buyer buyer = buyerService.getBuyerByID(pListAccountEntryBundle.getBuyerID());
		InputStream exportedBundleFile;

		try {
			long startMillis = System.currentTimeMillis();
			// The start piece number goes straight to the renderer together with the template, its
			// variable list, the breakdown and the accounts.
			String mustacheTotable = mustacheService.generateAccountEntries(pListAccountEntryBundle, exportTemplate.getTemplate(),exportTemplate.getExportVariableList() ,analyticalBreakdown, accounts, pStartPieceNumber);
			exportedBundleFile = buildBundleExportFile(mustacheTotable, exportTemplate.getEncoding());
			String fileName;
			// With no file name pattern, a random ObjectId hex string becomes the base name.
			if (exportTemplate.getFilename() == null || exportTemplate.getFilename().isEmpty()) {
				fileName = ObjectId.get().toHexString();
			} else {
				fileName = getFormattedString(exportTemplate.getFilename(), pListAccountEntryBundle,buyer);
			}

			// A null extension is treated as empty for the checks below.
			String extension = exportTemplate.getExtension() == null ? "" : exportTemplate.getExtension();

			// Removes an extension the pattern already produced, since the file preparers add it
			// again; e.g. "exp_AC.csv" with extension "csv" becomes "exp_AC", and later
			// "exp_AC.csv" again rather than "exp_AC.csv.csv".
			if (fileName.endsWith("." + extension)) {
				fileName = fileName.substring(0, fileName.length() - (extension.length() + 1));
			}

			ExportedBundleFile exportedBundleFileResult;
			// The zip path packs the rendered file with document PDFs; the plain path returns only
			// the rendered file.
			if (exportTemplate.getCompactExportOption().isZipFile()) {
				exportedBundleFileResult = this.prepareZipCompact(exportedBundleFile, pListAccountEntryBundle, fileName, extension);
			} else {
				exportedBundleFileResult = this.prepareSimpleFile(pListAccountEntryBundle, exportedBundleFile, fileName,extension);
			}
			// After an upload, the result is the plain ExportedBundle built by sendToFTP in place
			// of the file result.
			if (exportTemplate.getFtpOption() != null) {
				bundleFile = this.sendToFTP(exportedBundleFileResult, buyer);
			} else {
				bundleFile = exportedBundleFileResult;
			}
			long endMillis = System.currentTimeMillis();
			// The logged time covers rendering, packaging and any upload.
			obLogger.debug("Time to build mustache: "+(endMillis-startMillis)+" ms");
		} catch (Exception e) {
			// Builds a failed result: the error list defaults to the entries chosen for export and
			// widens to all entries when the bundle's state is already EXPORT_FAILED; in the
			// NOT_EXPORTED state, notExported is filled from the not-exported entries.
			obLogger.error("Failed to export bundle", e);
			List<AccountEntry> exported = new ArrayList<>();
			List<AccountEntry> notExported = new ArrayList<>();
			List<AccountEntry> error = pListAccountEntryBundle.getListAccountEntriesToExport();
			if (pListAccountEntryBundle.getState() == AccountEntryBundle.STATE.EXPORTED) {
				exported = pListAccountEntryBundle.getListAccountEntriesNotExported();
			}
			if (pListAccountEntryBundle.getState() == AccountEntryBundle.STATE.NOT_EXPORTED) {
				notExported = pListAccountEntryBundle.getListAccountEntriesNotExported();
			}
			if (pListAccountEntryBundle.getState() == AccountEntryBundle.STATE.EXPORT_FAILED) {
				error = pListAccountEntryBundle.getListAccountEntries();
			}
			bundleFile = new ExportedBundleFile(pListAccountEntryBundle, AccountEntryBundle.STATE.EXPORT_FAILED, exported, notExported, error, this.exportTemplate);
			// The exception message is kept as the result's error log.
			bundleFile.setErrorLog(e.getMessage());
		}
		
		// The handler sees the result before the already completed stage is returned.
		manageExportBundleResult.manageExportBundle(bundleFile);
		return CompletableFuture.completedFuture(bundleFile);

	}
	
	/**
	 * Uploads the prepared file into a directory whose path is built from the FTP option's
	 * directory pattern, using the same placeholders as the file name. A null FTP service throws,
	 * and export's catch turns that into a failed result. On success the state is EXPORTED and the
	 * entry lists are carried over.
	 */
	private ExportedBundle sendToFTP(ExportedBundleFile exportedBundleFile, Buyer buyer) throws OBException {
		IFTPService ftpService = this.ftpServiceFactory.create(exportTemplate.getFtpOption(), hostContext);
		if (ftpService == null) {
			throw new UnsupportedOperationException("Ftp service is unknown");
		}

		String directoryPath = getFormattedString(this.exportTemplate.getFtpOption().getDirectory(), exportedBundleFile.getBundle(),buyer);

		ftpService.openConnexion();
		// Creates the target directory path on the server before the upload; the true flag is
		// passed as it stands.
		ftpService.createBreadcrumb(directoryPath, true);
		ftpService.uploadFile(exportedBundleFile.getFile(), exportedBundleFile.getFileName());
		ftpService.closeConnexion();

 		return new ExportedBundle(exportedBundleFile.getBundle(), AccountEntryBundle.STATE.EXPORTED, exportedBundleFile.getExported(), exportedBundleFile.getNotExported(), exportedBundleFile.getError(), this.exportTemplate);

	}

	/**
	 * Marks the entries chosen for export as exported. The error list is filled only in the
	 * EXPORT_FAILED state and notExported only in NOT_EXPORTED, both from the bundle's
	 * not-exported entries. The rendered stream is attached unread.
	 */
	private ExportedBundleFile prepareSimpleFile(AccountEntryBundle pBundle, InputStream exportedBundleFile, String pFileName,
			String extension) {
		List<AccountEntry> exported;
		List<AccountEntry> error = new ArrayList<>();
		List<AccountEntry> notExported = new ArrayList<>();
		if (pBundle.getState() == AccountEntryBundle.STATE.EXPORT_FAILED) {
			error = pBundle.getListAccountEntriesNotExported();
		}
		if (pBundle.getState() == AccountEntryBundle.STATE.NOT_EXPORTED) {
			notExported = pBundle.getListAccountEntriesNotExported();
		}
		exported = pBundle.getListAccountEntriesToExport();

		String fullFileName = pFileName;

		// The extension is added only when non-empty, e.g. "exp_AC" with "csv" gives "exp_AC.csv",
		// while an empty extension leaves "exp_AC".
		if (extension != null && !extension.isEmpty()) {
			fullFileName = fullFileName + "." + extension;
		}

		ExportedBundleFile bundleFile;
		bundleFile = new ExportedBundleFile(pBundle, AccountEntryBundle.STATE.EXPORTED, exported, notExported, error, this.exportTemplate);

		bundleFile.setContentType("application/octet-stream");
		bundleFile.setFileName(fullFileName);
		bundleFile.setFile(exportedBundleFile);
		return bundleFile;
	}



	@Override
	public CompletableFuture<AExportTemplateInformation> getAdditionnalInformation(String pBuyerID) {
		return null;
	}

	/**
	 * Converts each line feed to CRLF, e.g. "a\nb" becomes "a\r\nb". The template encoding is used
	 * only when it is non-empty and supported; otherwise the JVM default charset is used.
	 */
	private InputStream buildBundleExportFile(String pfileContent, String encoding) {


		String fileContent = pfileContent.replaceAll("\n", "\r\n");

		if (encoding != null && !encoding.isEmpty() && Charset.isSupported(encoding)) {
			return IOUtils.toInputStream(fileContent, Charset.forName(encoding));
		}
		return IOUtils.toInputStream(fileContent, Charset.defaultCharset());
	}




	/**
	 * Builds the zip archive in memory. The first entry is the rendered file named with the base
	 * name and extension, and it is followed by one "<documentNumber>.pdf" per distinct document
	 * among the entries to export. The result lists all entries to export as exported, with null
	 * notExported and error lists.
	 */
	private ExportedBundleFile prepareZipCompact(InputStream exportedBundleFile, AccountEntryBundle pBundle, String finalName, String fileExtension) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zipOut = new ZipOutputStream(out);
		DocumentBean doc;
		DocumentFile file;
		List<Long> documentNumberExported = new ArrayList<>();
		this.putDocumentEntry(zipOut, exportedBundleFile, finalName + "." + fileExtension);
		if (pBundle.getListAccountEntriesToExport() != null) {
			for (AccountEntry accountEntry : pBundle.getListAccountEntriesToExport()) {
				doc = documentBeanDao.getByIdWithoutRPages(accountEntry.getDocumentBeanId());
				// The document number is recorded even when its file is missing, so several
				// entries of one document add at most one PDF and are looked up only once.
				if (doc != null && !documentNumberExported.contains(doc.getDocumentNumber())) {
					file = documentFileDao.getById(doc.getFileId());
					documentNumberExported.add(doc.getDocumentNumber());
					if (file != null) {
						this.putDocumentEntry(zipOut, file.getContent(), doc.getDocumentNumber() + ".pdf");
					}
				}
			}
		}

		// Closing the stream finishes the archive; toByteArray is called only afterwards, so the
		// bytes hold a complete zip.
		zipOut.closeEntry();
		zipOut.close();

		ExportedBundleFile bundleFile;
		bundleFile = new ExportedBundleFile(pBundle, AccountEntryBundle.STATE.EXPORTED, pBundle.getListAccountEntriesToExport(), null, null, this.exportTemplate);
		bundleFile.setContentType("application/zip");
		bundleFile.setFileName(finalName + ".zip");
		bundleFile.setFile(new ByteArrayInputStream(out.toByteArray()));
		out.close();
		return bundleFile;
	}

	/**
	 * Copies the source stream into a new entry in 1 KB chunks until read reports no more bytes,
	 * then closes the source. The entry is left open; the next putNextEntry or closeEntry ends it.
	 */
	private void putDocumentEntry(ZipOutputStream zipOut, InputStream pFileToExport, String pFileName) throws IOException {
		ZipEntry zipEntry = new ZipEntry(pFileName);
		zipOut.putNextEntry(zipEntry);
		byte[] bytes = new byte[1024];
		int length;
		while ((length = pFileToExport.read(bytes)) > 0) {
			zipOut.write(bytes, 0, length);
		}
		pFileToExport.close();
	}

	/**
	 * Replaces each name between '<' and '>' with its value and copies other characters as they
	 * are. E.g. "EXP_<LEDGER_CODE_VARIABLE>" with ledger code "AC" gives "EXP_AC". An unclosed '<'
	 * drops the rest, so "A<B" gives "A". A null or empty pattern gives "".
	 */
	private String getFormattedString(String pString, AccountEntryBundle pBundle, Buyer pBuyer) {

		if(pString == null || pString.isEmpty())
			return "";

		String idToReplace;
		boolean replace = false;
		StringBuilder finalStringBuilder = new StringBuilder();
		StringBuilder idToReplaceBuilder = new StringBuilder();

		for (int i = 0; i < pString.length(); i++) {

			if (pString.charAt(i) == '<') {
				replace = true;
			} else if (pString.charAt(i) == '>') {
				replace = false;
				idToReplace = idToReplaceBuilder.toString();
				finalStringBuilder.append(GetValueIDForLabel(idToReplace,pBundle,pBuyer));
				idToReplaceBuilder = new StringBuilder();
			} else if (replace) {
				idToReplaceBuilder.append(pString.charAt(i));
			} else {
				finalStringBuilder.append(pString.charAt(i));
			}
		}

		return finalStringBuilder.toString();
	}

	/**
	 * Maps fixed placeholder names to bundle or buyer values, with "" when the ledger, financial
	 * period or buyer is null. Any other name is looked up as a key of the buyer's additional
	 * information, and "" is returned when it is absent.
	 */
	private String GetValueIDForLabel(String id,AccountEntryBundle pBundle, Buyer pBuyer) {
		switch (id) {

		case "BUYER_VARIABLE":
			if(pBuyer != null)
				return pBuyer.getName();
			else
				return "";
		case "ID_BUNDLE_VARIABLE":
			return pBundle.getIdString();
		case "LEDGER_CODE_VARIABLE":
			return pBundle.getLedger() != null ? pBundle.getLedger().getCode() : "";
		case "LEDGER_NAME_VARIABLE":
			return pBundle.getLedger() != null ? pBundle.getLedger().getName() : "";
		case "START_FINANCIAL_PERIOD_VARIABLE":
			return pBundle.getFinancialPeriod() != null ? this.formatDateVariable(pBundle.getFinancialPeriod().getStartDate()) : "";
		case "END_FINANCIAL_PERIOD_VARIABLE":
			return pBundle.getFinancialPeriod() != null ? this.formatDateVariable(pBundle.getFinancialPeriod().getEndDate()) : "";
		case "CREATION_BUNDLE_DATE_VARIABLE":
			return this.formatDateVariable(pBundle.getDateCreation());
		case "EXPORT_BUNDLE_DATE_VARIABLE":
			return this.formatDateVariable(pBundle.getDateExport());
		case "EXPORT_BUNDLE_DATETIME_VARIABLE":
			return this.formatDateTimeVariable(pBundle.getDateExport());
		default:
			if (pBuyer != null && pBuyer.getAdditionalInformations() != null) {
				AdditionalInformation addInfo = pBuyer.getAdditionalInformation(id);
				if (addInfo != null) {
					return addInfo.getValue();
				}
			}
			return "";
		}
	}

	/**
	 * Dates render as eight digits, day then month then four-digit year.
	 */
	private String formatDateVariable(Date pDate) {
		return DateUtil.format(pDate, "ddMMyyyy", true);
	}

	/**
	 * Date-times render as fourteen digits, from the year down to the seconds.
	 */
	private String formatDateTimeVariable(Date pDate) {
		return DateUtil.format(pDate, "yyyyMMddHHmmss", false);
	}

	

}
