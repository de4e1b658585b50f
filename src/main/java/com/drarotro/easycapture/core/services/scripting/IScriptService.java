/*
 * Declares the asynchronous scripting operations used for document indexes, each of which
 * completes later through a CompletionStage. One method evaluates a script index identified by
 * document, row, template and type names. Two compute or check an index value from dependency
 * values against an already loaded document, template and document type. Two run given source code
 * for a scripted object, yielding either an AJSE_Result or a string. Four of the five take a
 * HeavyTaskPriority.
 */
package com.drarotro.easycapture.core.services.scripting;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.document.builder.DocIndexConsistencyExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ConsistencyIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.scripts.INTERPRETATION_MODE;
import com.drarotro.easycapture.core.model.scripts.ScriptParameters;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;
import java.util.concurrent.CompletionStage;

public interface IScriptService {

    CompletionStage<AJSE_Result> evaluateScriptIndex(int documentId, String flatDetectionRowId, String templateName,
            String pApiToken, String documentTypeName, String source, List<AIndexInfo> dependenciesValue,
            String indexFilter, INTERPRETATION_MODE interpretationMode, OBUser obUser);

    CompletionStage<DocumentIndexInfo<?>> setIndexValueFromScript(IOBScriptOrchestratorObj pOrchestratorObj,
            List<AIndexInfo> pDependencies, int pDocumentId, String pRecordId, DocumentBean pDocumentBean,
            Template pTemplate, DocumentType pDocumentType, INTERPRETATION_MODE pMode, HeavyTaskPriority pPriority,
            String modifiedByUserLogin);

    /**
     * Takes the same arguments as setIndexValueFromScript, except that a
     * DocIndexConsistencyExtractor replaces the orchestrator object and the ConsistencyIndexInfo
     * to check is added at the end.
     */
    CompletionStage<DocumentIndexInfo<?>> checkConsistencyWithLockedValues(DocIndexConsistencyExtractor pDocExtractor,
            List<AIndexInfo> pDependencies, int pDocumentId, String pRecordId, DocumentBean pDocumentBean,
            Template pTemplate, DocumentType pDocumentType, INTERPRETATION_MODE pMode, HeavyTaskPriority pPriority,
            String modifiedByUserLogin, ConsistencyIndexInfo pDocumentIndexInfo);

    /**
     * Shares its parameters with evaluateSourceCode below and differs only in completing with a
     * String instead of an AJSE_Result.
     */
    CompletionStage<String> evaluateSourceCodeToString(IOBScriptedObj pScriptedIndex, ScriptParameters pScriptParameters,
            HeavyTaskPriority pPriority, String pSourceCode);

    CompletionStage<AJSE_Result> evaluateSourceCode(IOBScriptedObj pScriptedIndex, ScriptParameters pScriptParameters,
            HeavyTaskPriority pPriority, String pSourceCode);
}
