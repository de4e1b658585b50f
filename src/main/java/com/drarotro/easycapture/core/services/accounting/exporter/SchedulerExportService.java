/*
 * Runs unattended accounting exports buyer by buyer. For each buyer ID it loads the current
 * bundles and asks the document service which of their documents are blocked. It then prepares
 * each bundle's entries and exports the bundle through the bundle service as the system user. The
 * chain for one buyer is awaited on the calling thread, with a timeout that scales with the bundle
 * count. Failures inside that chain are logged, not rethrown, so the next buyer is still
 * processed.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.accounting.HostConfigurationAccounting;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.ExportStatusResume;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.bundle.IBundleService;
import com.drarotro.easycapture.core.services.accounting.bundle.IBundleServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentService;
import com.drarotro.easycapture.core.services.document.IDocumentServiceFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.types.ObjectId;

public class SchedulerExportService implements ISchedulerExportService {

	private final HostContext hostContext;
	private final IBundleService bundleService;
	private final IDocumentService documentService;
	private final OBLogger obLogger;
	/**
	 * A fresh ObjectId hex string is appended to this prefix for each bundle, so no two exports
	 * share a session ID.
	 */
	private static String SCHEDULER_SESSION_ID = "SCHEDULED_EXPORT_SESSION";
	
	@Inject
	public SchedulerExportService(
			  IBundleServiceFactory pBundleServiceFactory
			, IDocumentServiceFactory pDocumentServiceFactory
			, @Assisted HostContext pHostContext) {
		hostContext = pHostContext;
		bundleService = pBundleServiceFactory.create(hostContext);
		documentService = pDocumentServiceFactory.create(hostContext); 
		obLogger = new OBLogger(SchedulerExportService.class,hostContext);
	}

	@Override
	public void export(List<String> pBuyerIDs) throws OBException {
		if(pBuyerIDs == null || pBuyerIDs.isEmpty()) {
			return;
		}
		
		for(String buyer : pBuyerIDs) {
			exportForBuyer(buyer);
		}	
	}

	private void exportForBuyer(String pBuyer) {
		// Per-bundle timeout in milliseconds; the class default is used when either configuration
		// level is missing.
		long timeOut = (hostContext.getHostConfiguration() != null && hostContext.getHostConfiguration().getHostConfigurationAccouting() != null) 
				? hostContext.getHostConfiguration().getHostConfigurationAccouting().getScheduledExportTimeOut() 
				: HostConfigurationAccounting.DEFAULT_SCHEDULED_EXPORT_TIMEOUT;
		
		  List<AccountEntryBundle> bundles =
		  bundleService.getCurrentBundles(pBuyer,null, null);
		  if(bundles.isEmpty())
			return;
		 		  
		  // Gathers the document bean ID of every entry across all bundles, so the blocking check
		  // takes a single call.
		  String[] beanID = bundles.stream().flatMap(b -> b.getListAccountEntries().stream().map(AccountEntry::getDocumentBeanId)).toArray(String[]::new);
		  try {
			  // Get locked documents
			  documentService.checkAccountingExport(beanID).thenAccept(listResume -> {
				// Filter to keep only document to block
				 List<String> idDocToBlock = listResume.stream().filter(ExportStatusResume::getBlock).map(ExportStatusResume::getIdDocument).collect(Collectors.toList());   
			   // The loop runs inside the callback, so a failing bundle export throws out of the
			   // lambda and skips the remaining bundles; exceptionally then logs it and completes
			   // with null.
			   for(AccountEntryBundle bundle : bundles) {
				   handleBundle(bundle,idDocToBlock,timeOut);
			   }
			   })
			   .exceptionally(e -> { obLogger.error("Error when try to scheduled accounting export :",e);
			  // The total wait is the per-bundle timeout times the bundle count, e.g. 30000 ms
			  // with 4 bundles gives 120000 ms; a timeout lands in the catch below.
			  return null;}).toCompletableFuture().get((timeOut*bundles.size()),TimeUnit.MILLISECONDS);
			} catch (Exception e) {
		    	obLogger.error("Error occurred when try to scheduled accounting export :",e);  	
		  }
	}  

	/**
	 * Hands the blocked document IDs to the bundle to set up its entries to export, then waits up
	 * to one per-bundle timeout for the export; any failure is rethrown unchecked into the
	 * caller's callback.
	 */
	private void handleBundle(AccountEntryBundle bundle, List<String> pIdDocToBlock,long pTimeOut) {
	try {
	  bundle.initializeAccountEntriesToExport(pIdDocToBlock); 
	  bundleService.export(OBUser.getSystemUser(), SCHEDULER_SESSION_ID+ObjectId.get().toHexString(), bundle, 0, true).toCompletableFuture().get(pTimeOut,TimeUnit.MILLISECONDS);
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}
		
	}

}
