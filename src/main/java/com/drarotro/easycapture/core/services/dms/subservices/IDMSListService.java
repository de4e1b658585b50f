/*
 * Declares DMS list operations: reading lists per DMS config, loading the lists of a DMS type,
 * fetching one list by ID, synchronising lists and exposing capture items.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.general.CaptureItem;
import com.drarotro.easycapture.core.model.output.dms.list.DMSList;
import com.drarotro.easycapture.core.model.output.dms.list.DMSListMappingItem;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;
import java.util.concurrent.CompletionStage;

public interface IDMSListService {

    /**
     * Answers synchronously, unlike the type and single-list loaders.
     */
    List<DMSList> getDMSLists(String dmsConfigID, boolean forceCloud);

    CompletionStage<DMSType> loadDMSTypeLists(String dmsConfigID, DMSType t);

    CompletionStage<DMSList> getDMSList(String pDMSConfigID, String pListID);

    /**
     * Both synchronise overloads may throw OBAlreadyProcessingException; one is keyed by DMS
     * config and mapping items, the other by capture type.
     */
    void synchronizeList(String pDMSConfigID, List<DMSListMappingItem> pListMappingItem, boolean pForceRefresh, OBUser pUser, String pRunId) throws OBAlreadyProcessingException;

    void synchronizeList(CaptureItem.CaptureType pType, boolean pForceRefresh, OBUser pOBUser, String pRunID) throws OBAlreadyProcessingException;

    List<CaptureItem> getCaptureItems();
}
