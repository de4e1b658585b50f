/*
 * Defines an index whose value comes from running a JavaScript snippet, carrying the script, a
 * timeout, a lock flag, an engine choice and target gateway IDs. It copies these settings from
 * another script index, applies update messages by key, and builds an empty index-info holder
 * typed after its index type. It also reports which of a given set of index IDs its script text
 * mentions, and wraps a compiled script with the timeout into a gateway message. When plugged with
 * the gateway engine it targets every gateway in the supplied list, and export empties those
 * targets.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.AValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.type.DisplayState;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.NumericIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.TextIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.gateway.GatewayList;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayBodyScript;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScript;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;
import com.drarotro.easycapture.core.services.scripting.IOBScriptOrchestratorObj;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Stored in BSON under the "type" key with discriminator value "DocIndexScriptExtractor".
 */
@BsonDiscriminator(key = "type", value = DocIndexScriptExtractor.TYPE)
public class DocIndexScriptExtractor extends SimpleDocIndexExtractor implements IOBScriptedObj, IOBScriptOrchestratorObj {
    /**
     * Type name used by the shorter constructors and as the BSON discriminator.
     */
    public static final String TYPE = "DocIndexScriptExtractor";

    /**
     * Script source. When it is null or empty, scriptEmpty is true and no dependencies are
     * reported.
     */
    private String javascriptCode;
    /**
     * Held as a nullable Long; getTimeout reports null as 0.
     */
    private Long timeout;
    /**
     * IDs of the gateways the script targets. Replaced on plugging when the engine is GATEWAY, and
     * emptied on export.
     */
    private List<String> targetGateways;
    private boolean allowLock = true;
    /**
     * May be null. getEngine then substitutes the default engine, while getJSEngine returns the
     * field as is.
     */
    private OBJSEngine engine;

    public DocIndexScriptExtractor(String pType, String id, String docIndexName, boolean isActivated, boolean isMandatory, DocIndexType docIndexType, String javascriptCode, AValueTranscoder valueTranscoder, List<ARuleIndexExpression> ruleIndexExpressionList, DisplayState displayState, Long timeout, boolean allowLock, List<String> targetGateways, OBJSEngine engine) {
        // isCaptured is passed as false, so a new script index is left out of a group's
        // captured-index lists until that flag changes.
        super(id, docIndexName, isActivated, isMandatory, docIndexType, false, valueTranscoder, ruleIndexExpressionList, pType, displayState);
        this.javascriptCode = javascriptCode;
        this.allowLock = allowLock;
        // A null or non-positive timeout becomes 60 * 1000 = 60000. For example, 0 or -5 give
        // 60000, while 1500 stays 1500.
        this.timeout = (timeout != null && timeout > 0) ? timeout : 60 * 1000L;
        this.targetGateways = targetGateways;
        this.engine = engine;
    }

    public DocIndexScriptExtractor(String id, String docIndexName, boolean isActivated, boolean isMandatory, DocIndexType docIndexType, String javascriptCode, AValueTranscoder valueTranscoder, List<ARuleIndexExpression> ruleIndexExpressionList, DisplayState displayState, Long timeout, boolean allowLock, List<String> targetGateways, OBJSEngine engine) {
        this(TYPE, id, docIndexName, isActivated, isMandatory, docIndexType, javascriptCode, valueTranscoder, ruleIndexExpressionList, displayState, timeout, allowLock, targetGateways, engine);
    }

    /**
     * Leaves every script field unset except allowLock, which keeps its default of true, so the
     * timeout reads as 0.
     */
    public DocIndexScriptExtractor(String type) {
        super(type);
    }

    public DocIndexScriptExtractor() {
        this(TYPE);
    }

    /**
     * Left empty, so calling it on a script index changes nothing.
     */
    @Override
    public void resetCustomizedIndexZone() {
    }

    /**
     * Also empty, so the clean pass a group forwards to its children does nothing for this child.
     */
    @Override
    public void cleanInfos() {

    }

    @Override
    public void updateFromOtherExtractor(DocIndexExtractor other) {
        // Other types are ignored, and the base fields are left untouched too.
        if (!(other instanceof DocIndexScriptExtractor)) {
            return;
        }
        super.updateFromOtherExtractor(other);
        // Fields are copied by reference, so both extractors then share the same targetGateways
        // list.
        this.javascriptCode = ((DocIndexScriptExtractor) other).javascriptCode;
        this.allowLock = ((DocIndexScriptExtractor) other).allowLock;
        this.targetGateways = ((DocIndexScriptExtractor) other).targetGateways;
        this.timeout = ((DocIndexScriptExtractor) other).timeout;
        this.engine = ((DocIndexScriptExtractor) other).engine;
    }

    @Override
    public String getJavascriptCode() {
        return javascriptCode;
    }

    public void setJavascriptCode(String javascriptCode) {
        this.javascriptCode = javascriptCode;
    }

    @Override
    public DocumentIndexInfo<?> buildIndexInfo() {
        // Builds an empty info with page -1, source NONE and fresh, empty marker and value
        // sources.
        return buildIndexInfo(-1, OBIndexInfoSource.NONE, new DetectionUnitSource(), new DetectionUnitSource());
    }

    /**
     * Unlike the constructor, this setter stores null or non-positive values unchanged.
     */
    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    @Override
    public long getTimeout() {
        if (timeout == null) return 0;
        return timeout;
    }

    public List<String> getTargetGateways() {
        return targetGateways;
    }

    public void setTargetGateways(List<String> targetGateways) {
        this.targetGateways = targetGateways;
    }

    @Override
    @BsonIgnore
    @JsonIgnore
    public List<String> getIdsGateway() {
        return targetGateways;
    }

    @Override
    @BsonIgnore
    @JsonIgnore
    public OBJSEngine getJSEngine() {
        return engine;
    }

    public OBJSEngine getEngine() {
        // Falls back to OBJSEngine.getDefault() when no engine is set, without storing that
        // default.
        return engine == null ? OBJSEngine.getDefault() : engine;
    }

    public void setEngine(OBJSEngine engine) {
        this.engine = engine;
    }

    /**
     * Primitive overload; the value is boxed into the Long field.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public DocumentIndexInfo buildIndexInfo(int numPage, OBIndexInfoSource pSource, DetectionUnitSource pMarker, DetectionUnitSource pValue) {
        // Chooses the info class from the index type. Any type other than NUMERIC, VARCHAR, TEXT,
        // DECIMAL or DATE yields null.
        switch (this.getDocIndexType()) {
            case NUMERIC:
                return new NumericIndexInfo(this.getId(), 1, this.getDocIndexName(), numPage, pMarker, pValue, this.getDocIndexType(), false, pSource);
            case VARCHAR:
                return new VarcharIndexInfo(this.getId(), 1, this.getDocIndexName(), numPage, pMarker, pValue, this.getDocIndexType(), false, pSource);
            case TEXT:
                return new TextIndexInfo(this.getId(), 1, this.getDocIndexName(), numPage, pMarker, pValue, this.getDocIndexType(), false, pSource);
            case DECIMAL:
                return new DecimalIndexInfo(this.getId(), 1, this.getDocIndexName(), numPage, pMarker, pValue, this.getDocIndexType(), false, pSource);
            case DATE:
                return new DateIndexInfo(this.getId(), 1, this.getDocIndexName(), numPage, pMarker, pValue, this.getDocIndexType(), false, pSource);
            default:
                return null;
        }
    }


    @Override
    @JsonIgnore
    @BsonIgnore
    public String getScriptName() {
        // For example, an index named Total gives "Index :Total".
        return "Index :" + getDocIndexName();
    }

    @Override
    public boolean getAllowLock() {
        return allowLock;
    }

    public void setAllowLock(boolean allowLock) {
        this.allowLock = allowLock;
    }

    @Override
    protected boolean updateMe(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
        // Base keys are tried first. Then each known key is matched together with its expected
        // value class. Each branch returns false when the value is already set, so the result
        // tells whether anything changed.
        if (super.updateMe(pMessage, parent)) return true;
        else if (pMessage.isAbout(IndexUpdateMessageKey.UPDATE_SCRIPT, String.class)) {
            if (Objects.equals(javascriptCode, pMessage.value)) return false;
            javascriptCode = (String) pMessage.value;
            return true;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.UPDATE_SCRIPT_TIMEOUT, Integer.class)) {
            // The timeout arrives as an Integer and is widened to Long, so Objects.equals compares
            // like types. For example, 30000 equals a stored 30000L.
            Long pValueLong = Long.valueOf((Integer) pMessage.value);
            if (Objects.equals(timeout, pValueLong)) return false;
            timeout = pValueLong;
            return true;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_ALLOW_LOCK, Boolean.class)) {
            if (Objects.equals(allowLock, pMessage.value)) return false;
            this.allowLock = (Boolean) pMessage.value;
            return true;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_JS_ENGINE, OBJSEngine.class)) {
            if (Objects.equals(engine, pMessage.value)) return false;
            engine = (OBJSEngine) pMessage.value;
            return true;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.REMOVE_TARGET_GATEWAY, String.class)) {
            // False when there is no list or the gateway was not in it.
            return targetGateways != null && targetGateways.removeIf(r -> Objects.equals(r, pMessage.value));
        } else if (pMessage.isAbout(IndexUpdateMessageKey.ADD_TARGET_GATEWAY, String.class)) {
            if (targetGateways == null) targetGateways = new ArrayList<>();
            String strValue = (String) pMessage.value;
            // Any existing copy is removed first, so adding an ID that is already present moves it
            // to the end instead of duplicating it.
            targetGateways.removeIf(t -> Objects.equals(t, strValue));
            return targetGateways.add(strValue);
        } else return false;
    }

    @Override
    public List<String> getScriptDependenciesIndex(List<String> pDependencyToSearch) {
        if (javascriptCode == null || javascriptCode.isEmpty())
            return Collections.emptyList();
        if (pDependencyToSearch == null || pDependencyToSearch.isEmpty())
            return Collections.emptyList();
        // Matches by plain substring. For script text containing "idx_total", both "idx_total" and
        // "idx_tot" are returned. This extractor's own ID is never returned.
        return pDependencyToSearch.stream().filter(d -> javascriptCode.contains(d)).filter(d -> !d.equals(this.getId())).collect(Collectors.toList());
    }

    @Override
    public boolean scriptEmpty() {
        return javascriptCode == null || javascriptCode.isEmpty();
    }

    @Override
    public AJSE_Result builEmptyResult() {
        return new JSE_Result();
    }

    @Override
    public AJSE_Result convertResult(AJSE_Result ajseResult) {
        // A null engine result is replaced by a fresh empty JSE_Result.
        if (ajseResult == null) return builEmptyResult();
        return ajseResult;
    }

    @Override
    public GatewayMessage getGatewayMessage(String pCompiledScript) {
        // Uses the value from getTimeout, so an unset timeout is sent as 0.
        return new GatewayMessageScript(new GatewayBodyScript(pCompiledScript, getTimeout()));
    }

    @Override
    public void plugExtractorWithEnvironment(GatewayList gl, String dmsConfigID) {
        super.plugExtractorWithEnvironment(gl, dmsConfigID);
        // Compares the raw field, so a null engine keeps the current targets. With GATEWAY and a
        // non-null list, the targets become every gateway ID in gl.
        if (this.engine == OBJSEngine.GATEWAY && gl != null)
            this.targetGateways = gl.getGatewaysID();
    }

    @Override
    public void cleanForExport() {
        super.cleanForExport();
        // After the base export cleanup, the target gateways are replaced with an empty list.
        setTargetGateways(Collections.emptyList());
    }
}
