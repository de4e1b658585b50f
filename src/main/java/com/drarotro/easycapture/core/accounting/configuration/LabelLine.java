/*
 * Produces a label string either by running the label text as a script or by filling its <ID>
 * placeholders from ScriptLabelParameters. As an IOBScriptedObj, the object gives a script service
 * its own label as source code, along with its timeout, target gateways, engine, result handling
 * and gateway message. Each placeholder resolves to a buyer or third-party name, the invoice id,
 * the current date, or the text of a detected index. Index text is filtered by the template's
 * grouped extractor and by the current index unit.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayBodyScript;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScript;
import com.drarotro.easycapture.core.model.scripts.ScriptLabelParameters;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;
import com.drarotro.easycapture.core.services.scripting.IScriptService;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.joda.time.DateTime;

public class LabelLine implements IOBScriptedObj {
    private String label;
    private boolean isScripted = false;
    private long timeout;
    private List<String> targetGateways;
    /**
     * May stay null; getEngine then substitutes OBJSEngine.getDefault(), while getJSEngine returns
     * the field as is.
     */
    private OBJSEngine engine;

    public LabelLine(String pLabel,boolean pIsScripted,Long timeout,List<String> pTargetGateways,OBJSEngine engine){
        isScripted = pIsScripted;
        label = pLabel;
        targetGateways = pTargetGateways;
        // A null, zero or negative timeout becomes 60000, so a constructed line always has a
        // positive timeout; setTimeout does not apply this rule.
        this.timeout = (timeout != null && timeout > 0)?timeout:60000;
        this.engine = engine;
    }

    /**
     * Goes through the main constructor, so the copy gets the default engine in place of a null
     * one and 60000 in place of a non-positive timeout; the gateway list is the same list object,
     * not a copy.
     */
    public LabelLine(LabelLine l){
        this(l.getLabel(),l.getIsScripted(),l.getTimeout(),l.getIdsGateway(),l.getEngine());
    }

    /**
     * Leaves label null and timeout 0 until the setters are called.
     */
    public LabelLine(){

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getIsScripted() {
        return isScripted;
    }

    public void setIsScripted(boolean scripted) {
        isScripted = scripted;
    }

    /**
     * A scripted label with a service is evaluated and the caller blocks on the returned future.
     * Every other case, including a scripted label with a null service, goes through placeholder
     * substitution of the label text. An empty string comes back only when the wait is interrupted
     * or the script fails.
     */
    public String generateLabel(ScriptLabelParameters parameters, IScriptService pScriptService){
            if(isScripted && pScriptService != null)
                try {
                    // Passing this lets the service read the label as source, plus the timeout,
                    // gateways and engine; the result is cast to String.
                    return (String) pScriptService.evaluateSourceCodeToString(this,parameters,HeavyTaskPriority.HIGH,null).toCompletableFuture().get();
                } catch (InterruptedException | ExecutionException e) {
                    OBLogger logger = new OBLogger(this.getClass());
                    logger.error("Error on scripted label",e);
                }
                else
                     return generateNonScriptLabel(parameters);
        return "";
    }

    // Replaces each <ID> placeholder in the label with its value.
    private String generateNonScriptLabel(ScriptLabelParameters parameters) {
        // Characters between '<' and '>' form the id, and all others are copied; e.g.
        // "INV-<ID_INVOICE_VARIABLE>" with invoice 42 gives "INV-42". A '<' inside a placeholder
        // is dropped, a '>' outside one looks up an empty id, and text after an unclosed '<' is
        // lost.
        StringBuilder finalString = new StringBuilder();
        StringBuilder idToReplace = new StringBuilder();
        boolean replace = false;
        for(int i = 0;i<label.length();i++){
            if(label.charAt(i) == '<')
                replace = true;
            else if(label.charAt(i) == '>'){
                replace = false;
                finalString.append(getValueIDForLabel(idToReplace.toString(),parameters));
                // Reset so the next placeholder starts from an empty id.
                idToReplace = new StringBuilder();
            }
            else if(replace)
                idToReplace.append(label.charAt(i));
            else
                finalString.append(label.charAt(i));
        }
        return finalString.toString();
    }

    private String getValueIDForLabel(String id, ScriptLabelParameters parameters) {
        // Four fixed ids are answered directly; any other id is treated as an index id.
        switch (id){
            case "BUYER_VARIABLE":
                // A missing buyer or third party yields an empty string rather than a failure.
                return (parameters.getBuyer() != null)?parameters.getBuyer().getName():"";
            case "THIRDPART_VARIABLE":
                return (parameters.getThirdPart() != null)?parameters.getThirdPart().getName():"";
            case "ID_INVOICE_VARIABLE":
                return Long.toString(parameters.getIdInvoice());
            case "CURRENT_DATE_VARIABLE":
                // Eight digits, day then month then four-digit year, taken from the clock at call
                // time.
                return DateTime.now().toString("ddMMyyyy");
            default:
                return getOtherValueIdForLabel(id,parameters);
        }
    }

    /**
     * Returns the text of the first matching index info, or "" when the infos or template are
     * missing or nothing matches. When id belongs to a grouped extractor, only infos of the
     * current index unit are searched, and only if the current index shares that same extractor;
     * article lines are then searched for a child with the id. An ungrouped id matches any
     * DocumentIndexInfo whose own id equals it.
     */
    private String getOtherValueIdForLabel(String id, ScriptLabelParameters parameters) {
        int idUnit = parameters.getCurrentIndexIDUnit();
        if(parameters.getIndexInfos() != null && parameters.getTemplate() != null) {
            DocIndexGroupedExtractor parent = parameters.getTemplate().getParentExtractorByID(id);
            // Same-object comparison: true only when the id and the current index resolve to one
            // extractor instance.
            boolean canUseChildrenGroup = parent != null && parent == parameters.getTemplate().getParentExtractorByID(parameters.getCurrentIndexID());
            for (AIndexInfo info : parameters.getIndexInfos()) {
                if (parent == null || info.getIdUnit() == idUnit) {
                    DocumentIndexInfo infoF = null;
                    if (canUseChildrenGroup && info instanceof ArticleLineInfo)
                        infoF = ((ArticleLineInfo) info).getIndexDocumentIndexInfoByID(id);
                    else if ((parent == null || canUseChildrenGroup) && info.getId().equals(id) && info instanceof DocumentIndexInfo)
                        infoF = (DocumentIndexInfo) info;
                    // An info with no value does not stop the search; later infos are still tried.
                    if (infoF != null && infoF.getValue() != null)
                        return infoF.getValue().getText();
                }
            }
            return "";
        }
        return "";
    }

    /**
     * The label text itself is the script source; the annotations keep this duplicate of label out
     * of JSON and BSON output.
     */
    @BsonIgnore
    @JsonIgnore
    @Override
    public String getJavascriptCode() {
        return label;
    }

    @JsonIgnore
    @BsonIgnore
    @Override
    public String getScriptName() {
        // Fixed name, spaces included, for every label.
        return " Label ";
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    @BsonIgnore
    @JsonIgnore
    @Override
    public List<String> getIdsGateway() {
        return targetGateways;
    }

    @BsonIgnore
    @JsonIgnore
    @Override
    public OBJSEngine getJSEngine() {
        return engine;
    }


    @Override
    public AJSE_Result builEmptyResult() {
        return new JSE_Result();
    }

    @Override
    public AJSE_Result convertResult(AJSE_Result ajseResult) {
        if(ajseResult == null)
            return builEmptyResult();
        else
            return ajseResult;
    }


    @Override
    public GatewayMessage getGatewayMessage(String pCompiledScript) {
        // Wraps the compiled script with this line's timeout.
        return new GatewayMessageScript(new GatewayBodyScript(pCompiledScript,getTimeout()));
    }

    public OBJSEngine getEngine() {
        // Falls back to the default engine when none was set.
        return (engine == null)?OBJSEngine.getDefault():engine;
    }

    public void setEngine(OBJSEngine engine) {
        this.engine = engine;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public List<String> getTargetGateways() {
        return targetGateways;
    }

    public void setTargetGateways(List<String> targetGateways) {
        this.targetGateways = targetGateways;
    }
}
