/*
 * Four cluster roles, each pairing a receptionist ServiceKey taken from its module service with a
 * display name. The key is typed ServiceKey<?>, which matches the wildcard parameter
 * AActorClusterManager takes for its receptionist subscription.
 */
package com.drarotro.easycapture.core.actors.heavytask.cluster;

import com.drarotro.module.cluster.service.ClusterService;
import com.drarotro.module.ocr.service.OBOCRService;
import com.drarotro.module.pdf.service.OBPDFUtilsService;
import com.drarotro.module.smartengine.service.OBSmartEngineService;

import org.apache.pekko.actor.typed.receptionist.ServiceKey;

/**
 * Receptionist keys and display names of the cluster modules.
 */
public enum ClusterModules {
	MASTER(ClusterService.CLUSTER_MANAGER, "master"), 
	OCR(OBOCRService.PROCESS_OCR, "module_OCR"), 
	PDF(OBPDFUtilsService.PROCESS_PDF_ACTIONS, "module_PDFUtils"),
	SMART_ENGINE(OBSmartEngineService.PROCESS_SMARTENGINE, "module_SmartEngine");

	/**
	 * Public final fields, set once by the constructor and read directly, with no getters.
	 */
	public final ServiceKey<?> serviceKey;
	public final String displayName;

	private ClusterModules(ServiceKey<?> pServiceKey, String pDisplayName) {
		serviceKey = pServiceKey;
		displayName = pDisplayName;
	}
}
