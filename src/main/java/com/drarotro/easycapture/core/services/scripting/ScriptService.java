/*
 * Runs user-written JavaScript attached to capture templates: it builds a parameter object from
 * buyer, third-party, template, document bean and index data, puts a generated parameter preamble
 * and a fixed library of helper functions in front of the user code, and hands the text to a
 * script engine created for each call. Work is chained on CompletionStages: DMS comments are
 * fetched first when the code mentions them, then a licence-counted script session is registered,
 * the engine runs, and the session is released while exceptions and script logs are written to the
 * log service. Consistency indexes run in two phases on one shared parameter object: an
 * external-data script fills the current consistency, then the consistency script reads it.
 */
package com.drarotro.easycapture.core.services.scripting;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.LicenceResult;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.document.builder.DocIndexConsistencyExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ConsistencyIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.consistency.ConsistencyValue;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.scripts.AccountEntryExportScriptParameters;
import com.drarotro.easycapture.core.model.scripts.INTERPRETATION_MODE;
import com.drarotro.easycapture.core.model.scripts.ScriptIndexParameters;
import com.drarotro.easycapture.core.model.scripts.ScriptParameters;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Consistency_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Datatable;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.scripting.engine.IScriptEngine;
import com.drarotro.easycapture.core.services.scripting.engine.IScriptEngineFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

/**
 * Every collaborator except the engine factory is created once in the constructor for the host
 * context passed in, so one instance serves a single host.
 */
public class ScriptService implements IScriptService {
    /**
     * Minutes added on top of a script's own millisecond timeout when its session is registered in
     * getSpecialSessionToken.
     */
    protected static final int SCRIPT_SESSION_TIME_OUT = 2;

    private final ILogService logger;
    private final BuyerDAO buyerDAO;
    private final ThirdPartDAO thirdPartDAO;
    private final IAssociatedTemplateService associatedTemplateService;
    private final DocumentBeanDao documentBeanDao;
    private final DocumentTypeDAO documentTypeDAO;
    private final IDMSService dmsService;
    private final IMessagesI18n messagesI18n;
    /**
     * Kept as a factory because the engine is chosen per scripted object in evaluateSourceCode,
     * not once for the whole service.
     */
    private final IScriptEngineFactory scriptEngineFactory;
    private final HostContext hostContext;
    /**
     * Debug-only technical logger for swallowed failures, separate from logger, which writes Log
     * entries through the log service.
     */
    private final OBLogger obLogger;

    @Inject
    public ScriptService(ILogServiceFactory logServiceFactory,
                         BuyerDAOFactory buyerDAOFactory,
                         ThirdPartDAOFactory thirdPartDAOFactory,
                         IMessagesI18nFactory messagesI18nFactory,
                         IAssociatedTemplateServiceFactory associatedTemplateServiceFactory,
                         DocumentBeanDaoFactory documentBeanDaoFactory,
                         DocumentTypeDAOFactory documentTypeDAOFactory,
                         IDMSServiceFactory dmsServiceFactory,
                         IScriptEngineFactory scriptEngineFactory,
                         @Assisted HostContext hostContext) {
        // The constructor creates each collaborator from its factory with the same hostContext.
        obLogger = new OBLogger(getClass(), hostContext);
        this.logger = logServiceFactory.create(hostContext);
        this.buyerDAO = buyerDAOFactory.create(hostContext);
        this.thirdPartDAO = thirdPartDAOFactory.create(hostContext);
        this.associatedTemplateService = associatedTemplateServiceFactory.create(hostContext);
        this.documentBeanDao = documentBeanDaoFactory.create(hostContext);
        this.documentTypeDAO = documentTypeDAOFactory.create(hostContext);
        this.dmsService = dmsServiceFactory.create(hostContext);
        this.scriptEngineFactory = scriptEngineFactory;
        this.messagesI18n = messagesI18nFactory.create(hostContext);
        this.hostContext = hostContext;
    }


    /**
     * Gathers everything one index script needs from IDs alone and always runs at HIGH priority
     * with no precompiled index parameters. If the template cannot be found, no script is selected
     * and the returned stage completes with null.
     */
    @Override
    public CompletionStage<AJSE_Result> evaluateScriptIndex(int pIdUnit,
                                                            String pBuyerID,
                                                            String pThirdPartID,
                                                            String pParentTemplateID,
                                                            String pIndexID,
                                                            String pScriptName,
                                                            List<AIndexInfo> pIndexes,
                                                            String pDocumentBeanID,
                                                            INTERPRETATION_MODE pInterpretationMode,
                                                            OBUser pUser) {
        ScriptIndexParameters parameters = new ScriptIndexParameters();
        IOBScriptedObj scriptToExecute = null;

        // A null or empty buyer or third-party ID skips the lookup and leaves the value null. The
        // template lookup below still runs with those nulls.
        Buyer buyer = pBuyerID != null && !pBuyerID.isEmpty() ? buyerDAO.getByID(pBuyerID) : null;
        ThirdPart thirdPart = pThirdPartID != null && !pThirdPartID.isEmpty() ? thirdPartDAO.getByID(pThirdPartID) : null;
        Template template = associatedTemplateService.loadTemplate(pParentTemplateID, buyer, thirdPart);
        // The document bean is optional in the same way. Without it, none of the bean-derived
        // fields below are set.
        DocumentBean documentBean = pDocumentBeanID != null && !pDocumentBeanID.isEmpty() ? documentBeanDao.getById(pDocumentBeanID) : null;

        parameters.setBuyer(buyer);
        parameters.setThirdPart(thirdPart);
        parameters.setTemplate(template);
        parameters.setIdUnit(pIdUnit);
        parameters.setIndexInfos(pIndexes);
        parameters.setUser(pUser);
        parameters.setInterpretationMode(pInterpretationMode);

        // Takes the first entry for the same unit and index ID that is a consistency index and
        // makes it the current consistency. For example, unit 2 and index "X" pick a
        // ConsistencyIndexInfo with idUnit 2 and id "X" and skip a plain index with the same ID. A
        // null list leaves the current consistency unset.
        Optional<AIndexInfo> info = pIndexes != null ? pIndexes.stream().filter(i -> i.getIdUnit() == pIdUnit && i.getId().equals(pIndexID) && i instanceof ConsistencyIndexInfo).findFirst() : Optional.empty();
        info.ifPresent(aIndexInfo -> parameters.setCurrentConsistency((ConsistencyIndexInfo) aIndexInfo));

        // Copies the bean's state, IDs, creation date, DMS IDs, document number and file name so
        // the script can see them.
        if (documentBean != null) {
            parameters.setDocumentState(documentBean.getState());
            parameters.setBeanID(documentBean.getIdString());
            parameters.setCreationDate(documentBean.getCreation());
            parameters.setIdDMS(documentBean.getIDDMSFirst());
            parameters.setIdDMSList(documentBean.getIDDMS());
            parameters.setIdInvoice(documentBean.getDocumentNumber());
            parameters.setFilename(documentBean.getFilename());
        }

        if (template != null) {
            // Resolves the document type only when the template names a non-empty one. Otherwise
            // the parameter is left unset.
            if (template.getDocumentType() != null && !template.getDocumentType().isEmpty())
                parameters.setDocumentType(documentTypeDAO.getByID(template.getDocumentType()));

            // A null parent extractor means the index is not inside a grouped extractor, so the
            // group index ID is set to null.
            DocIndexGroupedExtractor docIndexGroupedExtractor = template.getParentExtractorByID(pIndexID);
            parameters.setGroupIndexID(docIndexGroupedExtractor != null ? docIndexGroupedExtractor.getId() : null);
            // This may still be null when the template has no script with that index and name.
            // evaluateSourceCode then completes with null.
            scriptToExecute = template.getSriptByIndexIdAndName(pIndexID, pScriptName);
        }

        return evaluateSourceCode(scriptToExecute, parameters, HeavyTaskPriority.HIGH, null);
    }

    /**
     * Turns a script's text result into a new index info for the given unit. An empty result falls
     * back to the transcoder default: with a default of "N/A", a result of "" (which is also what
     * a failed script yields) or null ends up as "N/A". A non-empty result is kept.
     */
    private DocumentIndexInfo<?> handlingResultString(DocIndexScriptExtractor pScriptedIndex, int idUnit, String pResult) {
        DocumentIndexInfo<?> indexInfo = pScriptedIndex.buildIndexInfo();
        indexInfo.getValue().setText(pResult);

        if ((indexInfo.getValue().getText() == null || indexInfo.getValue().getText().isEmpty()) && pScriptedIndex.getValueTranscoder() != null && pScriptedIndex.getValueTranscoder().getDefaultValue() != null)
            indexInfo.getValue().setText(pScriptedIndex.getValueTranscoder().getDefaultValue());
        indexInfo.setIdUnit(idUnit);
        return indexInfo;
    }

    /**
     * Routes by the concrete extractor type. Value scripts go through the string path. Consistency
     * extractors go through the full two-phase consistency path, because no earlier consistency
     * data is passed, so the external-data script always runs. Any other type completes with null.
     */
    @Override
    public CompletionStage<DocumentIndexInfo<?>> setIndexValueFromScript(IOBScriptOrchestratorObj pScriptedIndex,
                                                                         List<AIndexInfo> pContextIndexes,
                                                                         int idUnit,
                                                                         String pGroupIndexID,
                                                                         DocumentBean bean,
                                                                         Template pTemplate,
                                                                         DocumentType pDocumentType,
                                                                         INTERPRETATION_MODE pInterpretationMode,
                                                                         HeavyTaskPriority pPriority,
                                                                         String precompiledIndexParams) {
        ScriptIndexParameters indexParameters = getScriptIndexParameters(pContextIndexes, idUnit, pGroupIndexID, bean, pTemplate, pDocumentType, pInterpretationMode);
        if (pScriptedIndex instanceof DocIndexScriptExtractor scriptExtractor) {
            // The result text is converted only after the script stage finishes, and idUnit is
            // stamped on the resulting index info.
            return evaluateSourceCodeToString(scriptExtractor, indexParameters, pPriority, precompiledIndexParams).thenApply(r -> handlingResultString(scriptExtractor, idUnit, r));
        } else if (pScriptedIndex instanceof DocIndexConsistencyExtractor) {
            // Passing null as the old consistency forces the external-data script to run before
            // the consistency script.
            return evaluateSourceCodeToConsistency((DocIndexConsistencyExtractor) pScriptedIndex, indexParameters, pPriority, precompiledIndexParams, null)
                    .thenApply(r -> {
                        r.setIdUnit(idUnit);
                        return r;
                    });
        }
        // An orchestrator of any other type produces no index.
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Same as the consistency branch of setIndexValueFromScript, except that a non-null
     * oldConsistencyIndexForData is reused as the data. The external-data script is then skipped,
     * and only the consistency script is re-run against values already loaded.
     */
    @Override
    public CompletionStage<DocumentIndexInfo<?>> checkConsistencyWithLockedValues(DocIndexConsistencyExtractor pScriptedIndex,
                                                                                  List<AIndexInfo> pContextIndexes,
                                                                                  int idUnit,
                                                                                  String pGroupIndexID,
                                                                                  DocumentBean bean,
                                                                                  Template pTemplate,
                                                                                  DocumentType pDocumentType,
                                                                                  INTERPRETATION_MODE pInterpretationMode,
                                                                                  HeavyTaskPriority pPriority,
                                                                                  String precompiledIndexParams,
                                                                                  ConsistencyIndexInfo oldConsistencyIndexForData) {
        ScriptIndexParameters indexParameters = getScriptIndexParameters(pContextIndexes, idUnit, pGroupIndexID, bean, pTemplate, pDocumentType, pInterpretationMode);
        // The unit is set after evaluation because the returned info may be the reused old one or
        // a newly built one.
        return evaluateSourceCodeToConsistency(pScriptedIndex, indexParameters, pPriority, precompiledIndexParams, oldConsistencyIndexForData)
                .thenApply(r -> {
                    r.setIdUnit(idUnit);
                    return r;
                });
    }

    /**
     * Builds fresh index parameters with the all-argument constructor. Each call gets its own
     * object, and the consistency phases change that object.
     */
    private static ScriptIndexParameters getScriptIndexParameters(List<AIndexInfo> pContextIndexes, int idUnit, String pGroupIndexID, DocumentBean bean, Template pTemplate, DocumentType pDocumentType, INTERPRETATION_MODE pInterpretationMode) {
        return new ScriptIndexParameters(
                pContextIndexes,
                idUnit,
                pGroupIndexID,
                bean,
                pTemplate,
                pDocumentType,
                pInterpretationMode
        );
    }

    /**
     * Never lets a script failure escape: an exceptional completion is logged at debug level and
     * turned into null. A null, or any result that is not a JSE_Result, becomes "". Because of
     * this, handlingResultString cannot tell a failed script from an empty result.
     */
    @Override
    public CompletionStage<String> evaluateSourceCodeToString(IOBScriptedObj pScriptedIndex, ScriptParameters pParameters, HeavyTaskPriority pPriority, String precompiledIndexParams) {
        return evaluateSourceCode(pScriptedIndex, pParameters, pPriority, precompiledIndexParams)
                .exceptionally(e -> {
                    obLogger.debug("Failed to execute script", e);
                    return null;
                })
                .thenApply(r -> r instanceof JSE_Result ? ((JSE_Result) r).getCalculatedValue() : "");
    }

    /**
     * Either path leaves the data index registered on pParameters before the consistency script
     * runs, so that script can reach it through CURRENT_CONSISTENCY and the index list.
     */
    private CompletionStage<ConsistencyIndexInfo> evaluateSourceCodeToConsistency(DocIndexConsistencyExtractor pScriptedIndex, ScriptParameters pParameters, HeavyTaskPriority pPriority, String precompiledIndexParams, ConsistencyIndexInfo oldConsistencyIndexForData) {
        CompletionStage<ConsistencyIndexInfo> indexInfo;
        if (oldConsistencyIndexForData != null) {
            // With locked values, the old info is reused as is and is not loaded again.
            indexInfo = CompletableFuture.completedFuture(oldConsistencyIndexForData);
            // Registers the old info in the script's index list and as the current consistency, as
            // getConsistencyIndexInfoData does for freshly loaded data.
            pParameters.addIndexToIndexParams(oldConsistencyIndexForData);
            pParameters.setCurrentConsistency(oldConsistencyIndexForData);
        } else {
            indexInfo = getConsistencyIndexInfoData(pScriptedIndex, pParameters, pPriority, precompiledIndexParams);
        }

        return indexInfo
                .thenCompose(i -> evaluateSourceCode(pScriptedIndex.getConsistencyScript(), pParameters, pPriority, precompiledIndexParams))
                .thenApply(r -> {
                    // The info from the data phase is normally the current consistency. A new
                    // empty info is built only if none was set.
                    ConsistencyIndexInfo info = pParameters.getCurrentConsistency() != null ? pParameters.getCurrentConsistency() : (ConsistencyIndexInfo) pScriptedIndex.buildIndexInfo();

                    // A reused old info may have no consistency value yet, so one is created
                    // before the result is stored.
                    if (info.getConsistencyValue() == null)
                        info.setConsistencyValue(new ConsistencyValue());

                    // A result that is not a consistency result, including null from a missing
                    // script, clears any earlier consistency result.
                    info.getConsistencyValue().setConsistencyResult(r instanceof JSE_Consistency_Result ? ((JSE_Consistency_Result) r) : null);
                    return info;
                })
                .exceptionally(e -> {
                    obLogger.debug("Failed to execute consistency index", e);
                    return (ConsistencyIndexInfo) pScriptedIndex.buildIndexInfo();
                });
    }

    private CompletionStage<ConsistencyIndexInfo> getConsistencyIndexInfoData(DocIndexConsistencyExtractor pScriptedIndex, ScriptParameters pParameters, HeavyTaskPriority pPriority, String precompiledIndexParams) {
        // Runs the external-data script. Only a JSE_Datatable result is kept as data, and anything
        // else becomes null data.
        return evaluateSourceCode(pScriptedIndex.getExternalDataScript(), pParameters, pPriority, precompiledIndexParams)
                .thenApply(r -> r instanceof JSE_Datatable ? (JSE_Datatable) r : null)
                .thenApply(r -> {
                    ConsistencyIndexInfo info = (ConsistencyIndexInfo) pScriptedIndex.buildIndexInfo();
                    // Each call builds a new info whose value holds the data table and no
                    // consistency result yet.
                    info.setConsistencyValue(new ConsistencyValue(r, null));

                    // Registration happens here, before the returned stage completes, so the
                    // consistency script chained after it already has the data in its parameters.
                    pParameters.addIndexToIndexParams(info);
                    pParameters.setCurrentConsistency(info);
                    return info;
                });
    }

    /**
     * A null script completes with null. Empty code completes with an empty result carrying the
     * localized "log.script.error.empty" message. A script whose type has no engine gets an empty
     * result with a fixed message. No session is registered and nothing is logged in these cases.
     * Only a script with code and an engine goes through comments, session, build, run and result
     * handling.
     */
    @Override
    public CompletionStage<AJSE_Result> evaluateSourceCode(IOBScriptedObj pScriptedIndex,
                                                           ScriptParameters pParameters,
                                                           HeavyTaskPriority pPriority,
                                                           String precompiledIndexParams) {
        if (pScriptedIndex == null)
            return CompletableFuture.completedFuture(null);


        if (pScriptedIndex.getJavascriptCode() != null && !pScriptedIndex.getJavascriptCode().isEmpty()) {
            final IScriptEngine scriptEngine = scriptEngineFactory.create(pScriptedIndex, hostContext);
            if (scriptEngine == null) {
                AJSE_Result jseResult = pScriptedIndex.builEmptyResult();
                jseResult.setException("There is no Javascript engine implemented for this script");
                return CompletableFuture.completedFuture(jseResult);
            }

            // The host configuration is put on the parameters before the preamble is generated
            // from them.
            pParameters.setHostConfiguration(hostContext.getHostConfiguration());

            // The rest runs asynchronously once the comments arrive. They are stored on the
            // parameters before the script text is built.
            return getDMSCommentsToScriptParameter(pParameters, pScriptedIndex).thenComposeAsync((dmsComments) -> {
                pParameters.setDmsComments(dmsComments);
                // The session is registered just before the run and released in
                // handleScriptEvaluated once the engine's stage completes normally.
                String pScriptSessionToken = getSpecialSessionToken(pScriptedIndex.getTimeout(), pParameters);

                String compiledScript = getEvaluableScript(pScriptedIndex, pParameters, precompiledIndexParams);
                // The ID that log entries for this run are attached to.
                String pTargetId = getTargetID(pParameters);

                return scriptEngine.evaluateSourceCode(pScriptedIndex, compiledScript, pPriority)
                        .thenApply(ajse_result -> handleScriptEvaluated(pScriptedIndex, pScriptSessionToken, ajse_result, pTargetId));
            });
        }

        // Reached when the code is null or empty.
        AJSE_Result jseResult = pScriptedIndex.builEmptyResult();
        jseResult.setException(messagesI18n.getMessage("log.script.error.empty"));
        return CompletableFuture.completedFuture(jseResult);
    }

    /**
     * For account-entry export parameters that carry an entry, logs are attached to that entry's
     * ID. In every other case, including an export with no entry, they go to the bean ID.
     */
    private String getTargetID(ScriptParameters pParameters) {
        if (pParameters instanceof AccountEntryExportScriptParameters) {
            AccountEntryExportScriptParameters aEParameters = (AccountEntryExportScriptParameters) pParameters;
            if (aEParameters.getAccountEntry() != null)
                return aEParameters.getAccountEntry().getIdString();
        }
        return pParameters.getBeanID();
    }

    /**
     * Fetches DMS comments only when the parameters have a non-empty DMS ID and the script text
     * contains "COMMENTS" anywhere, even inside a comment or a longer word. Otherwise it completes
     * at once with an empty list. The bean is read again by its bean ID, and one request is
     * started for each DMS configuration that has an ID, so the requests run concurrently.
     */
    private CompletionStage<List<DMSComment>> getDMSCommentsToScriptParameter(ScriptParameters parameters, IOBScriptedObj docIndexScriptExtractor) {
        if (parameters != null && parameters.getIdDMS() != null && !parameters.getIdDMS().isEmpty() && docIndexScriptExtractor != null && docIndexScriptExtractor.getJavascriptCode() != null && docIndexScriptExtractor.getJavascriptCode().contains("COMMENTS")) {
            DocumentBean documentBean = documentBeanDao.getById(parameters.getBeanID());
            final List<CompletableFuture<List<DMSComment>>> comments = documentBean
                    .getDMSConfigsWithIDDMS()
                    .stream()
                    .map(obpk -> dmsService.getDMSCommentsFromDocument(documentBean, obpk.getValue()))
                    .map(CompletionStage::toCompletableFuture)
                    .collect(Collectors.toList());

            // allOf waits for every request, so the join calls below do not block. If any request
            // fails, this stage and the whole script evaluation fail.
            return CompletableFuture.allOf(comments.toArray(new CompletableFuture[0]))
                    .thenApplyAsync(unused -> {
                        Stream<DMSComment> allcomments = comments.stream()
                                .map(CompletableFuture::join)
                                .flatMap(Collection::stream);

                        // Waiting comments from the bean's outputs are appended after the DMS
                        // comments, when present.
                        if (documentBean.getDocumentOutputs() != null && documentBean.getDocumentOutputs().getWaitingComments() != null) {
                            allcomments = Stream.concat(allcomments, documentBean.getDocumentOutputs().getWaitingComments().stream());
                        }
                        return allcomments.collect(Collectors.toList());
                    });
        }

        return CompletableFuture.completedFuture(Collections.emptyList());
    }

    /**
     * Releases the session token first, whatever the outcome. It writes the script exception and
     * the script's own logs as two separate entries, each prefixed with the script name and
     * attached to targetID. The raw result, which may be null, is then passed to the scripted
     * object for conversion.
     */
    private AJSE_Result handleScriptEvaluated(IOBScriptedObj pScriptedIndex, String pScriptSessionToken, AJSE_Result ajse_result, String targetID) {
        hostContext.getAuthenticationContext().unregistredElement(pScriptSessionToken);

        if (ajse_result != null) {
            if (ajse_result.getException() != null) {
                logger.sendAddLog(new Log(pScriptedIndex.getScriptName() + ": " + ajse_result.getException(), Log.ACTION.EXECUTE, Log.TOPIC.SCRIPT, targetID, "CAPTURE_SYSTEM"));
            }

            // The logs are joined with newlines. For example, logs ["a", "b"] from script "S"
            // become the entry "S: a\nb".
            if (ajse_result.getLogs() != null && !ajse_result.getLogs().isEmpty()) {
                logger.sendAddLog(new Log(pScriptedIndex.getScriptName() + ": " + String.join("\n", ajse_result.getLogs()), Log.ACTION.EXECUTE, Log.TOPIC.SCRIPT, targetID, "CAPTURE_SYSTEM"));
            }
        }

        return pScriptedIndex.convertResult(ajse_result);
    }

    //Registers a script session for the user, valid for the script timeout plus a margin
    private String getSpecialSessionToken(long pTimeOut, ScriptParameters pParameters) {
        // Runs without a user, such as automatic processing, are counted against the system user.
        OBUser user = pParameters.getUser();
        if (user == null)
            user = CaptureUser.getSystemUser();

        // The script timeout is in milliseconds. For example, 30000 ms plus 2 minutes gives a
        // session of 2 minutes 30 seconds.
        Duration timeout = Duration.ofMillis(pTimeOut).plusMinutes(SCRIPT_SESSION_TIME_OUT);
        // The token is obtained from the authentication context for this user.
        String pScriptSessionToken = hostContext.getAuthenticationContext().getTokenAuthentication(user);

        // The token goes to the script only if it exists and the licence check passes. It is
        // returned either way, so handleScriptEvaluated still unregisters a token whose increase
        // was refused.
        if (pScriptSessionToken != null && hostContext.getAuthenticationContext().increaseNbScript(pScriptSessionToken, user, timeout) == LicenceResult.OK)
            pParameters.setSessionToken(pScriptSessionToken);

        return pScriptSessionToken;
    }

    /**
     * The script text is laid out in this order: parameter preamble, helper library, user code as
     * the body of a function, then one call with PARAMETERS. The user code is a function body, so
     * a return statement is legal in it. Its return value is the value of the final call.
     * PARAMETERS and the constants the helpers use are not declared in this class, so the preamble
     * is the only place they can come from.
     */
    private String getEvaluableScript(IOBScriptedObj pIOBScriptedObj, ScriptParameters pParameters, String precompiledIndexParams) {
        return pParameters.buildParameters(precompiledIndexParams)
                .append("\n\n")
                .append(getImplementedMethod())
                .append("var javascriptCode = function(pParameters) {")
                .append(pIOBScriptedObj.getJavascriptCode())
                .append("\n};\n\n")
                .append("javascriptCode(PARAMETERS);")
                .toString();
    }

    /**
     * Helper library shared by every script. Lookups walk their parameter objects with for-in and
     * compare with loose ==, so a numeric ID matches its string form. Article-line helpers keep
     * only entries whose type is "ArticleLineInfo", and the single-line versions also match
     * idUnit. getTextFromIndexInfo prefers a consistency result message over the value text and
     * returns "" when neither exists. getCurrentArticleLines and getCurrentArticleLine use
     * GROUPED_INDEX_ID and ID_UNIT, and the getCurrentConsistency wrappers use
     * CURRENT_CONSISTENCY.
     */
    private String getImplementedMethod() {
        // The consistency helpers return [] or null instead of failing on missing data. Data lines
        // are numbered from 1: getConsistencyDataLineIDUnit with pIDUnit 1 returns datas[0], with
        // pIDUnit equal to datas.length returns the last line, and with 0 or more than the length
        // returns null. getConsistencyColumnDatas skips lines whose column is missing or null, so
        // its result can be shorter than the number of lines.
        return "\nvar getIndexesFromID = function(parameters, id) {\n" +
                "  var indexes = [];\n" +
                "  \n" +
                "  for(var index in parameters) { \n" +
                "    var idx = parameters[index]; \n" +
                "    \n" +
                "    if(idx.id == id)\n" +
                "      indexes.push(idx);\n" +
                "  }\n" +
                "\n" +
                "  return indexes;\n" +
                "};\n" +
                "\n" +
                "var getFirstIndexFromID = function(parameters, id) {\n" +
                "  for(var index in parameters) { \n" +
                "    var idx = parameters[index]; \n" +
                "    \n" +
                "    if(idx.id == id)\n" +
                "      return idx;\n" +
                "  }\n" +
                "\n" +
                "  return null;\n" +
                "};\n" +
                "\n" +
                "var getTextFromIndexInfo = function(pIndexInfo) {\n" +
                "\tif(typeof pIndexInfo !==\"undefined\" && pIndexInfo !== null)\n" +
                "\t{\n" +
                "\t\tif(typeof pIndexInfo.consistencyValue !==\"undefined\" && pIndexInfo.consistencyValue !== null &&" +
                " typeof pIndexInfo.consistencyValue.consistencyResult !==\"undefined\" && pIndexInfo.consistencyValue.consistencyResult !== null &&" +
                " pIndexInfo.consistencyValue.consistencyResult.message !== null)\n" +
                "\t\t\treturn pIndexInfo.consistencyValue.consistencyResult.message;\n" +
                "\t\tif(typeof pIndexInfo.value !==\"undefined\" && pIndexInfo.value !== null && pIndexInfo.value.text !== null)\n" +
                "\t\t\treturn pIndexInfo.value.text;\n" +
                "\t}\n" +
                "\t\n" +
                "\treturn \"\";\n" +
                "};\nvar getArticleLines = function(pParameters, pIDLine) {\n" +
                "  \n" +
                "  var lines = [];\n" +
                "  \n" +
                "  if(pParameters !== null)\n" +
                "  {\n" +
                "    for(var index in pParameters) { \n" +
                "      var idx = pParameters[index]; \n" +
                "      \n" +
                "      if(idx.id == pIDLine && idx.type == \"ArticleLineInfo\")\n" +
                "        lines.push(idx);\n" +
                "    }\n" +
                "  }\n" +
                "\n" +
                "  return lines;\n" +
                "};\n" +
                "\n" +
                "var getArticleLine = function(pParameters, pIDLine, pIdUnit) {\n" +
                "  \n" +
                "  if(pParameters !== null)\n" +
                "  {\n" +
                "    for(var index in pParameters) { \n" +
                "      var idx = pParameters[index]; \n" +
                "      \n" +
                "      if(idx.id == pIDLine && idx.type == \"ArticleLineInfo\" && idx.idUnit == pIdUnit)\n" +
                "        return idx;\n" +
                "    }\n" +
                "  }\n" +
                "\n" +
                "  return null;\n" +
                "};\n" +
                "\n" +
                "var getIndexFromArticleLine = function(pArticleLine, pIDIndex) {\n" +
                "  \n" +
                "  if(pArticleLine !== null)\n" +
                "  {\n" +
                "    return getFirstIndexFromID(pArticleLine.indexInfos, pIDIndex);\n" +
                "  }\n" +
                "\n" +
                "  return null;\n" +
                "};\n" +
                "\n" +
                "var getCurrentArticleLines = function(pParameters) {\n" +
                "  return getArticleLines(pParameters, GROUPED_INDEX_ID);\n" +
                "};\n" +
                "\n" +
                "var getCurrentArticleLine = function(pParameters) {\n" +
                "  return getArticleLine(pParameters, GROUPED_INDEX_ID, ID_UNIT);\n" +
                "};\n" +
                "var getConsistencyAllDatas = function(pCIndex)\n" +
                "{\n" +
                "\tif(pCIndex == null || pCIndex.consistencyValue == null || pCIndex.consistencyValue.externalDatas == null || pCIndex.consistencyValue.externalDatas.values == null)\n" +
                "\t\treturn [];\n" +
                "\t\n" +
                "\treturn pCIndex.consistencyValue.externalDatas.values;\n" +
                "};\n" +
                "\n" +
                "var getConsistencyHeaders = function(pCIndex)\n" +
                "{\n" +
                "\tif(pCIndex == null || pCIndex.consistencyValue == null || pCIndex.consistencyValue.externalDatas == null || pCIndex.consistencyValue.externalDatas.headers == null)\n" +
                "\t\treturn [];\n" +
                "\t\n" +
                "\treturn pCIndex.consistencyValue.externalDatas.headers;\n" +
                "};\n" +
                "\n" +
                "var getConsistencyResult = function(pCIndex)\n" +
                "{\n" +
                "\tif(pCIndex == null || pCIndex.consistencyValue == null || pCIndex.consistencyValue.consistencyResult == null)\n" +
                "\t\treturn null;\n" +
                "\t\n" +
                "\treturn pCIndex.consistencyValue.consistencyResult;\n" +
                "};\n" +
                "\n" +
                "var getConsistencyColumnDatas = function(pCIndex, columnID)\n" +
                "{\n" +
                "\tvar datas = getConsistencyAllDatas(pCIndex);\n" +
                "\tvar columnDatas = [];\n" +
                "\t\n" +
                "\tfor(var i=0; i < datas.length; i++)\n" +
                "\t{\n" +
                "\t\tvar lineValues = datas[i];\n" +
                "\t\t\n" +
                "\t\tif(lineValues != null && lineValues[columnID] != null)\n" +
                "\t\t\tcolumnDatas.push(lineValues[columnID]);\n" +
                "\t}\n" +
                "\t\n" +
                "\treturn columnDatas;\n" +
                "};\n" +
                "\n" +
                "var getConsistencyDataLineIDUnit = function(pCIndex, pIDUnit)\n" +
                "{\n" +
                "\tvar datas = getConsistencyAllDatas(pCIndex);\n" +
                "\t\n" +
                "\tif(pIDUnit > 0 && pIDUnit <= datas.length)\n" +
                "\t\treturn datas[pIDUnit-1];\n" +
                "\t\n" +
                "\treturn null;\n" +
                "}\n" +
                "\n" +
                "var getConsistencyDataIDUnit = function(pCIndex, pIDUnit, columnID)\n" +
                "{\n" +
                "\tvar line = getConsistencyDataLineIDUnit(pCIndex, pIDUnit);\n" +
                "\t\n" +
                "\tif(line != null && line[columnID] != null)\n" +
                "\t\treturn line[columnID];\n" +
                "\t\n" +
                "\treturn null;\n" +
                "}\n" +
                "var getCurrentConsistencyAllDatas = function(){return getConsistencyAllDatas(CURRENT_CONSISTENCY);};\n" +
                "var getCurrentConsistencyHeaders = function(){return getConsistencyHeaders(CURRENT_CONSISTENCY);};\n" +
                "var getCurrentConsistencyResult = function(){return getConsistencyResult(CURRENT_CONSISTENCY);};\n" +
                "var getCurrentConsistencyColumnDatas = function(columnID){return getConsistencyColumnDatas(CURRENT_CONSISTENCY, columnID);};\n" +
                "var getCurrentConsistencyDataLineIDUnit = function(pIDUnit){return getConsistencyDataLineIDUnit(CURRENT_CONSISTENCY, pIDUnit);}\n" +
                "var getCurrentConsistencyDataIDUnit = function(pIDUnit, columnID){return getConsistencyDataIDUnit(CURRENT_CONSISTENCY, pIDUnit, columnID);};";
    }
}
