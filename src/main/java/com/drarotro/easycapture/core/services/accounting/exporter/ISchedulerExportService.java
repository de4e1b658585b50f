/*
 * Contract for running scheduled accounting exports for a list of buyer IDs.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.drarotro.easycapture.core.model.exceptions.OBException;

import java.util.List;

public interface ISchedulerExportService {

	void export(List<String> buyerIDs) throws OBException;

}
