/*
 * Defines an accounting export template whose work is done by a stored JavaScript script that is
 * sent to gateways. The script text is exposed as the code to run, and a label built from the
 * template name names it. getGatewayMessage wraps the compiled script and the timeout into a
 * gateway message. A timeout of 60000 applies when none is given, and the full constructor also
 * applies it when the value given is not positive. No field needs encryption and no document type
 * is referenced, so the crypt hooks do nothing and removeDocumentType reports no change.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.IGatewayConnection;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayBodyScript;
import com.drarotro.easycapture.core.model.gateway.request.script.GatewayMessageScript;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingExportScheduledOption;
import com.drarotro.easycapture.core.model.scripts.result.AJSE_Result;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type", value = AccountingExportTemplateScript.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class AccountingExportTemplateScript extends AccountingExportTemplate implements IOBScriptedObj, IGatewayConnection {

    /**
     * Used both as the BSON discriminator value and as the type passed to the base class, so the
     * two stay matched.
     */
    public static final String TYPE = "AccountingExportTemplateScript";

    private String script;

    /**
     * A Long so it can stay null after the no-argument constructor, in which case getTimeout
     * substitutes 60000.
     */
    private Long timeout;

    private List<String> targetGateways;

    public AccountingExportTemplateScript(ObjectId id, String name, boolean pCrypted, String script, Long timeout, List<String> targetGateways, SchedulingOption<AccountingExportScheduledOption> pSchedulingOption) {
        // Script templates are never created as the default template through this constructor.
        super(id, name, false, TYPE, pCrypted, pSchedulingOption);
        this.script = script;
        this.targetGateways = targetGateways;
        // falls back to 60 s when no positive timeout is given
        this.timeout = timeout != null && timeout > 0 ? timeout : 60000L;
    }

    /**
     * Used for deserialization. Here timeout stays null until it is set, and getTimeout then
     * falls back to 60 s.
     */
    public AccountingExportTemplateScript() {
        super(TYPE);
    }

    /**
     * With both hooks empty, crypt and unCrypt in the base class only switch the crypted flag.
     */
    @Override
    public void doCrypt(OBCrypto obCrypto) {
        // nothing to do
    }

    @Override
    public void doUnCrypt(OBCrypto obCrypto) {
        // nothing to do
    }

    @Override
    public boolean removeDocumentType(String pDocumentTypeID) {
        return false;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    //<editor-fold desc="IOBScriptedObj implementation">
    @BsonIgnore
    @JsonIgnore
    @Override
    public String getJavascriptCode() {
        return this.script;
    }

    @BsonIgnore
    @JsonIgnore
    @Override
    public String getScriptName() {
        // For a template named Invoices this gives "[Invoices] Export account entry".
        return "[" + this.getName() + "] Export account entry";
    }

    @Override
    public long getTimeout() {
        // Only null is replaced here, so a zero or negative value stored through setTimeout is
        // returned unchanged.
        return timeout != null ? timeout : 60000L;
    }
//</editor-fold>

    //<editor-fold desc="IGatewayConnection implementation">
    @BsonIgnore
    @JsonIgnore
    @Override
    public List<String> getIdsGateway() {
        return this.targetGateways;
    }

    @BsonIgnore
    @JsonIgnore
    @Override
    public OBJSEngine getJSEngine() {
        return OBJSEngine.getDefault();
    }

    @Override
    public AJSE_Result builEmptyResult() {
        return new JSE_Result();
    }

    @Override
    public AJSE_Result convertResult(AJSE_Result ajseResult) {

        if (ajseResult == null) {
            // Because of this, callers of convertResult never receive null.
            return builEmptyResult();
        }

        return ajseResult;
    }

    @Override
    public GatewayMessage getGatewayMessage(String pCompiledScript) {
        // Goes through getTimeout so that the 60000 default also applies when the field is null.
        return new GatewayMessageScript(new GatewayBodyScript(pCompiledScript, getTimeout()));
    }
//</editor-fold>

    public void setTimeout(long timeout) {
        // Unlike the full constructor, this stores any value, including zero or negatives.
        this.timeout = timeout;
    }

    @Override
    public List<String> getTargetGateways() {
        return targetGateways;
    }

    @Override
    public void setTargetGateways(List<String> targetGateways) {
        this.targetGateways = targetGateways;
    }

}
